/*
 * Turns a newly written sign whose first line is "[sign]" into a registered server sign. The
 * written lines are checked in order: permission, an unused location, a known group, then a
 * host:port address. The sign is stored under the next index from the "Signs" counter in the sign
 * store, and that file is saved. The server is then pinged once, and the sign's four lines are
 * replaced with the Started or Loading templates for the current animation frame.
 */
package net.pelnovia.signsystem.listeners;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.FileUtils;
import net.pelnovia.signsystem.utils.PingServer;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class SignChangeListener implements Listener {

    @EventHandler
    public void onSignChange(SignChangeEvent e) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        YamlConfiguration cfg = signUtils.getConfig();
        YamlConfiguration fileCfg = fileUtils.getConfig();

        Player p = e.getPlayer();
        Block b = e.getBlock();
        String prefix = utils.getPrefix();
        // The tag is matched ignoring case, and without the permission the sign stays as plain
        // text with no message.
        if (!e.getLine(0).equalsIgnoreCase("[sign]") || !p.hasPermission("signsystem.createsign"))
            return;
        if (signUtils.isSignLocation(b)) {
            p.sendMessage(prefix + fileUtils.getConfigString("Messages.SignAlreadyExists"));
            return;
        }
        // The group is uppercased before lookup, so the names listed under Groups must be written
        // in upper case to match.
        String group = e.getLine(1).toUpperCase();
        if(!cfg.getStringList("Groups").contains(group)) {
            p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
            return;
        }
        String serverName = e.getLine(2);
        String addressString = e.getLine(3);
        // Line 4 must be host:port; a sign without the colon or with a port that is not a number
        // is left as it was written.
        String[] address = addressString.split(":");
        // The port must be one to five digits. For example, "host:25565" passes, while "host" or
        // "host:abc" does not.
        if (address.length < 2 || !address[1].matches("\\d{1,5}"))
            return;
        int animationCount = signSystem.getAnimationManager().getAnimationCount();
        // The "Signs" counter is the next free index: with Signs at 3, keys SIGN3.X through
        // SIGN3.Group are written, and then the counter becomes 4.
        cfg.set("SIGN" + cfg.getInt("Signs") + ".X", b.getLocation().getBlockX());
        cfg.set("SIGN" + cfg.getInt("Signs") + ".Y", b.getLocation().getBlockY());
        cfg.set("SIGN" + cfg.getInt("Signs") + ".Z", b.getLocation().getBlockZ());
        cfg.set("SIGN" + cfg.getInt("Signs") + ".World", b.getLocation().getWorld().getName());
        cfg.set("SIGN" + cfg.getInt("Signs") + ".Address", address[0]);
        cfg.set("SIGN" + cfg.getInt("Signs") + ".Port", Integer.parseInt(address[1]));
        cfg.set("SIGN" + cfg.getInt("Signs") + ".ServerName", serverName);
        cfg.set("SIGN" + cfg.getInt("Signs") + ".Group", group);
        cfg.set("Signs", cfg.getInt("Signs") + 1);
        signUtils.saveFile();
        // Subtracting one from the incremented counter recovers the index just written, 3 in the
        // example above.
        int signInt = cfg.getInt("Signs") - 1;
        // This ping runs on the event's thread, and the event waits for it before the lines are
        // set.
        PingServer server = new PingServer(cfg.getString("SIGN" + signInt + ".Address"), cfg.getInt("SIGN" + signInt + ".Port"));
        String serverStatus = utils.getServerStatus(group, server);
        // Only the display copy is uppercased; the stored ServerName keeps the case it was written
        // in. With the setting on, "Lobby-1" in group LOBBY shows as "-1".
        serverName = serverName.toUpperCase();
        if(fileCfg.getBoolean("Settings.RemoveGroupNameFromServerName")) {
            if(serverName.contains(group)) {
                serverName = serverName.replace(group, "");
            }
        }
        if(server.isOnline()) {
            int online = server.getOnline();
            int max = server.getMax();
            String motd = ChatColor.translateAlternateColorCodes('&', server.getMotd());
            if(fileCfg.getBoolean("Settings.UpdateBlock")) {
                // The data value is 5 while there is room and 1 once online reaches max.
                int data = 5;
                if(online >= max) {
                    data = 1;
                }
                // Wall signs colour the block they face through getBlockFaced, and standing signs
                // colour the block beneath them.
                if(b.getType().name().endsWith("WALL_SIGN")) {
                    utils.setData(signUtils.getBlockFaced(b), data);
                } else {
                    utils.setData(b.getLocation().subtract(0, 1, 0).getBlock(), data);
                }
            }
            // The template key uses the current animation frame, for example Sign.Started.0.Line1.
            // Each placeholder is replaced in turn from the ping result.
            e.setLine(0, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line1").replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online)).replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName).replace("%group%", group).replace("%motd%", motd));
            e.setLine(1, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line2").replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online)).replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName).replace("%group%", group).replace("%motd%", motd));
            e.setLine(2, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line3").replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online)).replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName).replace("%group%", group).replace("%motd%", motd));
            e.setLine(3, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line4").replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online)).replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName).replace("%group%", group).replace("%motd%", motd));
        } else {
            if(fileCfg.getBoolean("Settings.UpdateBlock")) {
                if(b.getType().name().endsWith("WALL_SIGN")) {
                    utils.setData(signUtils.getBlockFaced(b), 14);
                } else {
                    utils.setData(b.getLocation().subtract(0, 1, 0).getBlock(), 14);
                }
            }
            // The Loading templates fill in only status, server name and group, since an offline
            // ping has no player counts or MOTD.
            e.setLine(0, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line1").replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
            e.setLine(1, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line2").replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
            e.setLine(2, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line3").replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
            e.setLine(3, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line4").replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
        }
        // The created message is sent whether the ping succeeded or not, because the sign is
        // already saved at this point.
        p.sendMessage(prefix + fileUtils.getConfigString("Messages.SignCreated"));
    }
}
