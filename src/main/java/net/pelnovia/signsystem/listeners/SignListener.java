/*
 * Turns signs whose first line is "[sign]" into join signs for other servers. On creation it
 * stores the block position, address, port, name and group under SIGN<n> keys in the SignUtils
 * config, then pings the server to fill in the sign text. A right-click pings again and, if the
 * permission, maintenance and capacity checks pass, sends a BungeeCord "Connect" plugin message.
 * The shared `clicked` list acts as a per-player cooldown: it is filled after a click and emptied
 * by a scheduled task or on join. Movement next to a stored sign pushes players back, and a
 * creative-mode break removes the stored entry.
 */
package net.pelnovia.signsystem.listeners;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.pelnovia.signsystem.SignSystem;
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
	 * UUIDs of players still in their click cooldown. An entry is added only when it is not
	 * already present, so each player appears at most once. It is cleared after Settings.Delay
	 * seconds if the player is online, or else on their next join.
	 */
	public ArrayList<UUID> clicked = new ArrayList<>();

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		final Player p = e.getPlayer();
		Block b = e.getBlock();
		// The "[sign]" tag is matched case-insensitively. Without the tag or the createsign
		// permission the event passes through untouched and no message is sent.
		if (e.getLine(0).equalsIgnoreCase("[sign]") && p.hasPermission("signsystem.createsign")) {
			// Refuses to register a block that already has a stored entry, so one block never gets
			// two SIGN<n> entries.
			if (!SignSystem.getInstance().getSignUtils().isSignLocation(b)) {
				// The group is uppercased before the lookup, and List.contains is case-sensitive,
				// so only uppercase entries in Groups can match.
				String group = e.getLine(1).toUpperCase();
				if (SignSystem.getInstance().getSignUtils().getConfig().getStringList("Groups").contains(group)) {
					String serverName = e.getLine(2).toUpperCase();
					String[] address = e.getLine(3).split(":");
					
					// "Signs" holds the next free index, and every key here is written under that
					// same index before it is raised. For example, with Signs=3 the fields go to
					// SIGN3.X … SIGN3.Group, and Signs then becomes 4.
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".X", b.getLocation().getBlockX());
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".Y", b.getLocation().getBlockY());
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".Z", b.getLocation().getBlockZ());
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".World", b.getLocation().getWorld().getName());
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".Address", address[0]);
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".Port", Integer.parseInt(address[1]));
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".ServerName", serverName);
					SignSystem.getInstance().getSignUtils().getConfig().set("SIGN" + SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + ".Group", group);
					SignSystem.getInstance().getSignUtils().getConfig().set("Signs", SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") + 1);
					
					// Saving before the ping means the entry is persisted even when the server
					// turns out to be offline.
					SignSystem.getInstance().getSignUtils().saveFile();
					// Signs minus one points back at the entry just written, so the ping uses
					// the stored address and port.
					int signInt = SignSystem.getInstance().getSignUtils().getConfig().getInt("Signs") - 1;
					final PingServer server = new PingServer(SignSystem.getInstance().getSignUtils().getConfig().getString("SIGN" + signInt + ".Address"), SignSystem.getInstance().getSignUtils().getConfig().getInt("SIGN" + signInt + ".Port"));
					
					// Only the text shown on the sign is shortened, because the full name was
					// already stored. For example, with group LOBBY, LOBBY1 is displayed as "1".
					if (SignSystem.getInstance().getFileUtils().getConfig().getBoolean("Settings.RemoveGroupNameFromServerName")) {
						if (serverName.contains(group)) serverName = serverName.replace(group, "");
					}
					if (server.isOnline()) {
						if (SignSystem.getInstance().getFileUtils().getConfig().getBoolean("Settings.UpdateBlock")) {
							// The clay data value is 5 while slots are free and 1 once online
							// reaches or exceeds max; the offline branch below uses 14.
							int data = 5;
							if (server.getOnline() >= server.getMax()) data = 1;
							// A wall sign colours the block it hangs on, found via getBlockFaced.
							// A standing sign colours the block directly beneath it.
							if (b.getType().equals(Material.WALL_SIGN)) {
								Block block = SignSystem.getInstance().getSignUtils().getBlockFaced(b);
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) data);
							} else {
								Block block = b.getLocation().subtract(0, 1, 0).getBlock();
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) data);
							}
						}
						
						// Each line comes from the Sign.Started template of the current frame in
						// AnimationManager.animationCount, with placeholders filled from the ping.
						// The MOTD's &-codes are translated to colour codes.
						e.setLine(0, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line1")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(1, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line2")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(2, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line3")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
						
						e.setLine(3, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Started." + AnimationManager.animationCount + ".Line4")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%onlinePlayers%", server.getOnline() + "")
						.replace("%maxPlayers%", server.getMax() + "")
						.replace("%serverName%", serverName)
						.replace("%group%", group)
						.replace("%motd%", ChatColor.translateAlternateColorCodes('&', server.getMotd())));
					} else {
						if (SignSystem.getInstance().getFileUtils().getConfig().getBoolean("Settings.UpdateBlock")) {
							if (b.getType().equals(Material.WALL_SIGN)) {
								Block block = SignSystem.getInstance().getSignUtils().getBlockFaced(b);
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) 14);
							} else {
								Block block = b.getLocation().subtract(0, 1, 0).getBlock();
								block.setType(Material.STAINED_CLAY);
								block.setData((byte) 14);
							}
						}
						
						// The offline branch uses the Sign.Loading templates, which only get
						// status, name and group filled in. Player counts and the MOTD are not
						// available here.
						e.setLine(0, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line1")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(1, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line2")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(2, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line3")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
						
						e.setLine(3, SignSystem.getInstance().getFileUtils().getConfigString("Sign.Loading." + AnimationManager.animationCount + ".Line4")
						.replace("%serverStatus%", SignSystem.getInstance().getUtils().getServerStatus(group, server))
						.replace("%serverName%", serverName)
						.replace("%group%", group));
					}
					// Closed only after every getter above has been read.
					server.close();
					p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.SignCreated"));
				} else {
					p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
				}
			} else {
				p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.SignAlreadyExists"));
			}
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		// Only right-clicks on a block are handled, so left-clicks and air clicks never start a
		// cooldown.
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			Block block = e.getClickedBlock();
			if (block.getState() instanceof Sign) {
				if (SignSystem.getInstance().getSignUtils().isSignLocation(block)) {
					// The delay is in seconds and is converted to ticks when the removal task is
					// scheduled.
					int delay = SignSystem.getInstance().getFileUtils().getConfig().getInt("Settings.Delay");
					// Maps the clicked block back to its SIGN<n> index, so the address, port,
					// group and name are read from the same entry.
					int id = SignSystem.getInstance().getSignUtils().getSignID(block);
					PingServer server = new PingServer(SignSystem.getInstance().getSignUtils().getConfig().getString("SIGN" + id + ".Address"), SignSystem.getInstance().getSignUtils().getConfig().getInt("SIGN" + id + ".Port"));
					// The server is pinged before this check, so a player in cooldown still
					// triggers a ping but gets only the delay message.
					if (!clicked.contains(p.getUniqueId())) {
						if (server.isOnline()) {
							String group = SignSystem.getInstance().getSignUtils().getConfig().getString("SIGN" + id + ".Group");
							// The permission node comes from Group.<group>.Permission in the
							// SignUtils config. It is checked only when NeedsPermissionToJoin is
							// true for that group.
							if (SignSystem.getInstance().getSignUtils().getConfig().getBoolean("Group." + group + ".NeedsPermissionToJoin") && !p.hasPermission(SignSystem.getInstance().getSignUtils().getConfig().getString("Group." + group + ".Permission"))) {
								p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.NoPermissionToJoinServer"));
							} else if (SignSystem.getInstance().getSignUtils().getConfig().getStringList("MaintenanceGroups").contains(group) && !p.hasPermission("signsystem.bypassmaintenance")) {
								p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.ServerIsInMaintenance").replace("%group%", group));
							} else {
								boolean canConnect = false;
								// A server counts as full when online is at or above max; for
								// example, 20/20 is full. The bypassfull permission overrides
								// this.
								if (server.getOnline() < server.getMax() || p.hasPermission("signsystem.bypassfull")) {
									canConnect = true;
								}
								if (canConnect) {
									String serverName = SignSystem.getInstance().getSignUtils().getConfig().getString("SIGN" + id + ".ServerName");
									// The payload is two UTF strings, "Connect" followed by the
									// stored server name. Sent on the BungeeCord channel, it asks
									// the proxy to move the player to that server.
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									DataOutputStream out = new DataOutputStream(bytes);
									try {
										out.writeUTF("Connect");
										out.writeUTF(serverName);
									} catch (IndexOutOfBoundsException ex) {
										ex.printStackTrace();
									} catch (IOException ex) {
										ex.printStackTrace();
									}
									p.sendPluginMessage(SignSystem.getPlugin(SignSystem.class), "BungeeCord", bytes.toByteArray());
									p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.ConnectingToServer").replace("%serverName%", serverName));
								} else {
									p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.ServerFull"));
								}
							}
						} else {
							p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.ServerOffline"));
						}
						// The cooldown starts after every handled click, including denials for
						// permission, maintenance, a full server or an offline server, not only
						// after a connect.
						this.clicked.add(p.getUniqueId());
						Bukkit.getScheduler().runTaskLater(SignSystem.getPlugin(SignSystem.class), new Runnable() {
							@Override
							public void run() {
								// If the player has logged off, the entry is kept here; onJoin
								// removes it when they return.
								if (p != null && p.isOnline()) {
									clicked.remove(p.getUniqueId());
								}
							}
						}, delay * 20);
					} else {
						// Repeats the configured delay in seconds, not the time still remaining.
						p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.DelayNotComplete").replace("%delay%", String.valueOf(delay)));
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		// Three blocks are checked: the one at the player's feet, the one above it and the one
		// below it. A stored sign in any of them triggers the push.
		Block b = p.getLocation().getBlock();
		Block above = p.getLocation().clone().add(0, 1, 0).getBlock();
		Block below = p.getLocation().clone().subtract(0, 1, 0).getBlock();
		// Creative and spectator players are never pushed.
		if (p.getGameMode().equals(GameMode.SURVIVAL) || p.getGameMode().equals(GameMode.ADVENTURE)) {
			if (SignSystem.getInstance().getSignUtils().isSignLocation(b) || SignSystem.getInstance().getSignUtils().isSignLocation(above) || SignSystem.getInstance().getSignUtils().isSignLocation(below)) {
				if (SignSystem.getInstance().getFileUtils().getConfig().getBoolean("Settings.BlockVelocity")) {
					// Reverses the look direction at half strength and sets an upward Y of 0.25. A
					// player facing a sign is therefore knocked back and slightly up on every move
					// event while near it.
					p.setVelocity(p.getLocation().getDirection().multiply(-0.5).setY(0.25));
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		Block b = e.getBlock();
		// Only creative-mode breaks unregister a sign. A survival break of a stored sign leaves
		// its SIGN<n> entry in the config, and the event is never cancelled here.
		if (p.getGameMode().equals(GameMode.CREATIVE)) {
			if (SignSystem.getInstance().getSignUtils().isSignLocation(b)) {
				// The stored entry is looked up by block and removed by index through SignUtils.
				SignSystem.getInstance().getSignUtils().removeSign(SignSystem.getInstance().getSignUtils().getSignID(b));
				p.sendMessage(SignSystem.getInstance().getUtils().getPrefix() + SignSystem.getInstance().getFileUtils().getConfigString("Messages.SignDeleted"));
			}
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Clears a cooldown left over when the player logged off before the scheduled removal ran,
		// which skips offline players.
		if (this.clicked.contains(p.getUniqueId())) {
			this.clicked.remove(p.getUniqueId());
		}
	}
}
