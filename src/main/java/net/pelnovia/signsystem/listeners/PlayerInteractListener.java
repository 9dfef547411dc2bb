/*
 * Handles right-clicks on registered server signs and sends the player to the target server
 * through a BungeeCord plugin message. A per-player cooldown map from Utils gates each click. The
 * sign's address is then pinged off the main thread. Back on the main thread, the result runs
 * through checks in order: online, group permission, maintenance, then capacity. Only after all of
 * them pass is the Connect message scheduled after the configured delay.
 */
package net.pelnovia.signsystem.listeners;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.UUID;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.FileUtils;
import net.pelnovia.signsystem.utils.PingServer;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractListener implements Listener {

    @SuppressWarnings("deprecation")
	@EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        // cfg is the sign store (per-sign address, port, group and server name, plus group
        // settings). fileCfg is the plugin's general config for settings and messages.
        YamlConfiguration cfg = signUtils.getConfig();
        YamlConfiguration fileCfg = fileUtils.getConfig();

        Player p = e.getPlayer();
        UUID uuid = p.getUniqueId();
        // One timestamp serves both the cooldown comparison and the new expiry, so both use the
        // same instant.
        long current = System.currentTimeMillis();
        String prefix = utils.getPrefix();
        
        if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block block = e.getClickedBlock();
            if(block.getState() instanceof Sign) {
                if(signUtils.isSignLocation(block)) {
                	// A stored expiry that is not later than now counts as expired, so the entry
                	// is simply overwritten below.
                	if(utils.getSignCooldowns().containsKey(uuid) && (utils.getSignCooldowns().get(uuid) > current)) {
                        // Integer division truncates the remaining time: 2500 ms left shows as 2,
                        // and anything under 1000 ms shows as 0.
                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.DelayNotComplete").replace("%delay%", String.valueOf((utils.getSignCooldowns().get(uuid) - current) / 1000)));
                    } else {
                        int id = signUtils.getSignID(block);
                        // The address and port are read here, before the asynchronous task starts,
                        // and captured by the lambda.
                        String address = cfg.getString("SIGN" + id + ".Address");
                        int port = cfg.getInt("SIGN" + id + ".Port");
                        // A server that does not answer holds the ping until the timeouts, so it
                        // runs off the main thread, and what it finds is acted on back there.
                        Bukkit.getScheduler().runTaskAsynchronously(signSystem, () -> {
                            PingServer server = new PingServer(address, port);
                            // The ping result is handled in a synchronous task so that permission
                            // checks, messages and scheduling happen on the main thread.
                            Bukkit.getScheduler().runTask(signSystem, () -> {
                                if(server.isOnline()) {
                                    String group = cfg.getString("SIGN" + id + ".Group");
                                    // A group that needs permission is checked against its own
                                    // configured permission node before maintenance or capacity.
                                    if(cfg.getBoolean("Group." + group + ".NeedsPermissionToJoin") && !p.hasPermission(cfg.getString("Group." + group + ".Permission"))) {
                                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.NoPermissionToJoinServer"));
                                    } else if(cfg.getStringList("MaintenanceGroups").contains(group) && !p.hasPermission("signsystem.bypassmaintenance")) {
                                         p.sendMessage(prefix + fileUtils.getConfigString("Messages.ServerIsInMaintenance").replace("%group%", group));
                                    } else {
                                        boolean canConnect = false;
                                        // Joining needs a free slot, so online must be strictly
                                        // below max. For example, 20 of 20 is full unless the
                                        // player has the bypass permission.
                                        if(server.getOnline() < server.getMax() || p.hasPermission("signsystem.bypassfull")) {
                                            canConnect = true;
                                        }
                                        if(canConnect) {
                                            final String serverName = cfg.getString("SIGN" + id + ".ServerName");
                                            // The delay is in ticks at 20 per second: ConnectDelay
                                            // 2 waits 40 ticks, and 0 runs on the next tick.
                                            Bukkit.getScheduler().runTaskLater(signSystem, new Runnable() {
                                                @Override
                                                public void run() {
                                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                                                    try {
                                                        // BungeeCord reads a subchannel name followed by its
                                                        // argument. Each writeUTF adds a two-byte length
                                                        // before the string, so the order Connect then
                                                        // server name matters.
                                                        dataOutputStream.writeUTF("Connect");
                                                        dataOutputStream.writeUTF(serverName);
                                                    } catch(Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    p.sendPluginMessage(signSystem, "BungeeCord", byteArrayOutputStream.toByteArray());
                                                }
                                            }, (fileCfg.getInt("Settings.ConnectDelay") * 20));
                                            // This message goes out immediately, so the player
                                            // sees it for the whole ConnectDelay before the
                                            // transfer is sent.
                                            p.sendMessage(prefix + fileUtils.getConfigString("Messages.ConnectingToServer").replace("%serverName%", serverName));
                                        } else {
                                            p.sendMessage(prefix + fileUtils.getConfigString("Messages.ServerFull"));
                                        }
                                    }
                                } else {
                                    p.sendMessage(prefix + fileUtils.getConfigString("Messages.ServerOffline"));
                                }
                            });
                        });
                        // The cooldown is set with every attempt, as its ping starts, so offline,
                        // full or denied count too, but not while a cooldown is still running;
                        // InteractDelayInSeconds 3 sets expiry to now plus 3000 ms.
                        utils.getSignCooldowns().put(uuid, current+1000 * fileUtils.getConfig().getInt("Settings.InteractDelayInSeconds"));
                    }
                }
            }
        }
    }
}
