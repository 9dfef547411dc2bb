package net.pelnovia.signsystem.listeners;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.pelnovia.signsystem.main.Main;
import net.pelnovia.signsystem.utils.AnimationManager;
import net.pelnovia.signsystem.utils.PingServer;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class SignListener implements Listener {
	
	/**
	 * This holds the UUIDs of players still waiting out the click delay on server signs.
	 */
	public ArrayList<UUID> clicked = new ArrayList<>();

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		final Player p = e.getPlayer();
		Block b = e.getBlock();
		// The first line is matched without regard to case. Both the tag and the create permission
		// are needed, otherwise the sign stays plain text.
		if (e.getLine(0).equalsIgnoreCase("[sign]") && p.hasPermission("signsystem.createsign")) {
			if (!SignUtils.isSignLocation(b)) {
				String group = e.getLine(1).toUpperCase();
				// Groups are compared in upper case, so entries in the Groups list must be upper
				// case to match.
				if (SignUtils.cfg.getStringList("Groups").contains(group)) {
					String serverName = e.getLine(2).toUpperCase();
					String[] address = e.getLine(3).split(":");
					
					// Each key is written under the index held in "Signs" before it is raised, so
					// the counter must stay last. With Signs at 3, all fields go under SIGN3 and
					// Signs becomes 4.
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".X", b.getLocation().getBlockX());
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".Y", b.getLocation().getBlockY());
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".Z", b.getLocation().getBlockZ());
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".World", b.getLocation().getWorld().getName());
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".Address", address[0]);
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".Port", Integer.parseInt(address[1]));
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".ServerName", serverName);
					SignUtils.cfg.set("SIGN" + SignUtils.cfg.getInt("Signs") + ".Group", group);
					SignUtils.cfg.set("Signs", SignUtils.cfg.getInt("Signs") + 1);
					
					SignUtils.saveFile();
					// The file is reloaded and Signs minus one points back at the entry just
					// written, so the ping uses the stored address and port.
					SignUtils.cfg = YamlConfiguration.loadConfiguration(SignUtils.file);
					int signInt = SignUtils.cfg.getInt("Signs") - 1;
					final PingServer server = new PingServer(SignUtils.cfg.getString("SIGN" + signInt + ".Address"), SignUtils.cfg.getInt("SIGN" + signInt + ".Port"));
					
					if (Utils.cfg.getBoolean("Settings.RemoveGroupNameFromServerName")) {
						// This changes only the text shown on the sign. ServerName was already
						// stored in full. With group LOBBY and server LOBBY1, the sign shows "1".
						if (serverName.contains(group)) serverName = serverName.replace(group, "");
					}
					if (server.isOnline()) {
						if (Utils.cfg.getBoolean("Settings.UpdateBlock")) {
							// The clay data value is 5 while the server has free slots and 1 once
							// online reaches max. An offline server gets 14 below.
							int data = 5;
							if (server.getOnline() >= server.getMax()) data = 1;
							// A wall sign colours the block it is attached to. Any other sign
							// colours the block underneath it.
							if (b.getType().equals(Material.WALL_SIGN)) {
								Block block = SignUtils.getBlockFaced(b);
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) data);
							} else {
								Block block = b.getLocation().subtract(0, 1, 0).getBlock();
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) data);
							}
						}
						
						// Every line reads the template of the current animation frame, so the new
						// sign matches signs already running.
						e.setLine(0, Utils.getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line1")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(1, Utils.getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line2")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(2, Utils.getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line3")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(3, Utils.getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line4")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
					} else {
						if (Utils.cfg.getBoolean("Settings.UpdateBlock")) {
							if (b.getType().equals(Material.WALL_SIGN)) {
								Block block = SignUtils.getBlockFaced(b);
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) 14);
							} else {
								Block block = b.getLocation().subtract(0, 1, 0).getBlock();
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) 14);
							}
						}
						
						e.setLine(0, Utils.getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line1")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(1, Utils.getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line2")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(2, Utils.getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line3")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(3, Utils.getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line4")
						.replace("%serverStatus%", Utils.getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
					}
					// The ping connection is closed on both the online and the offline path.
					server.close();
					p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.SignCreated"));
				} else {
					p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
				}
			} else {
				p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.SignAlreadyExists"));
			}
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			Block block = e.getClickedBlock();
			if (block.getState() instanceof Sign) {
				if (SignUtils.isSignLocation(block)) {
					int delay = Utils.cfg.getInt("Settings.Delay");
					int id = SignUtils.getSignID(block);
					PingServer server = new PingServer(SignUtils.cfg.getString("SIGN" + id + ".Address"), SignUtils.cfg.getInt("SIGN" + id + ".Port"));
					// A player is refused while their UUID is still in the list. The UUID is added
					// after every click that gets past this check, including clicks on offline,
					// full or restricted servers.
					if (!clicked.contains(p.getUniqueId())) {
						if (server.isOnline()) {
							String group = SignUtils.cfg.getString("SIGN" + id + ".Group");
							// Permission is checked before maintenance, so a player failing both
							// only sees the permission message.
							if (SignUtils.cfg.getBoolean("Group." + group + ".NeedsPermissionToJoin") && !p.hasPermission(SignUtils.cfg.getString("Group." + group + ".Permission"))) {
								p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.NoPermissionToJoinServer"));
							} else if (SignUtils.cfg.getStringList("MaintenanceGroups").contains(group) && !p.hasPermission("signsystem.bypassmaintenance")) {
								p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.ServerIsInMaintenance").replace("%group%", group));
							} else {
								boolean canConnect = false;
								// Players with the bypass permission can connect even when online
								// has reached max.
								if (server.getOnline() < server.getMax() || p.hasPermission("signsystem.bypassfull")) {
									canConnect = true;
								}
								if (canConnect) {
									String serverName = SignUtils.cfg.getString("SIGN" + id + ".ServerName");
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									DataOutputStream out = new DataOutputStream(bytes);
									try {
										// BungeeCord expects the subchannel name "Connect" first
										// and then the target server name. This order must not
										// change.
										out.writeUTF("Connect");
										out.writeUTF(serverName);
									} catch (IndexOutOfBoundsException ex) {
										ex.printStackTrace();
									} catch (IOException ex) {
										ex.printStackTrace();
									}
									p.sendPluginMessage(Main.getPlugin(Main.class), "BungeeCord", bytes.toByteArray());
									p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.ConnectingToServer").replace("%serverName%", serverName));
								} else {
									p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.ServerFull"));
								}
							}
						} else {
							p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.ServerOffline"));
						}
						this.clicked.add(p.getUniqueId());
						// The delay is in seconds and the scheduler counts ticks, at 20 per
						// second. A delay of 3 gives 60 ticks.
						Bukkit.getScheduler().runTaskLater(Main.getPlugin(Main.class), new Runnable() {
							@Override
							public void run() {
								// The entry is removed only if the player is online when the task
								// runs.
								if (p != null && p.isOnline()) {
									clicked.remove(p.getUniqueId());
								}
							}
						}, delay * 20);
					} else {
						p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.DelayNotComplete").replace("%delay%", String.valueOf(delay)));
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		Block b = p.getLocation().getBlock();
		Block above = p.getLocation().clone().add(0, 1, 0).getBlock();
		Block below = p.getLocation().clone().subtract(0, 1, 0).getBlock();
		// Only survival and adventure players are pushed back. Creative and spectator players can
		// move freely near signs.
		if (p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)) {
			// The block at the player's feet and the blocks one above and one below are all
			// checked.
			if (SignUtils.isSignLocation(b) || SignUtils.isSignLocation(above) || SignUtils.isSignLocation(below)) {
				if (Utils.cfg.getBoolean("Settings.BlockVelocity")) {
					// The push is half the look direction reversed, with a fixed upward lift of
					// 0.25.
					p.setVelocity(p.getLocation().getDirection().multiply(-0.5).setY(0.25));
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		Block b = e.getBlock();
		// Only a creative-mode break removes the sign's entry. Breaks in other modes leave it
		// registered.
		if (p.getGameMode().equals(GameMode.CREATIVE)) {
			if (SignUtils.isSignLocation(b)) {
				SignUtils.removeSign(SignUtils.getSignID(b));
				p.sendMessage(Utils.PREFIX + Utils.getConfigString("Messages.SignDeleted"));
			}
		}
	}
	
	@EventHandler
	public void onQuit(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// This clears any delay entry left for the player when they join.
		if (this.clicked.contains(p.getUniqueId())) {
			this.clicked.remove(p.getUniqueId());
		}
	}
}
