/*
 * Keeps the registry of server signs in signs.yml and redraws those signs from server pings. Each
 * sign is a section SIGNn holding World, X, Y, Z, Address, Port, Group and ServerName, for each n
 * from 0 up to but not including the Signs counter. A removed sign leaves a gap whose World is
 * null, and every loop here skips it. updateAllSigns reads addresses on the main thread, builds
 * PingServer objects on the calling thread, then writes lines and status blocks in a main-thread
 * task. Other code finds signs by block through isSignLocation and getSignID and edits the shared
 * YAML through getConfig, which persists only after saveFile.
 */
package net.pelnovia.signsystem.utils;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import net.pelnovia.signsystem.SignSystem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;

public class SignUtils {
	
	/**
	 * Relative to the server's working directory; the constructor creates it with mkdir, which
	 * does not create missing parent folders.
	 */
	private File directory = new File("plugins/SignSystem/");
	private File file = new File(directory, "signs.yml");
	/**
	 * Loaded once in the constructor and held in memory, so reads here see edits made through
	 * getConfig even before they are saved.
	 */
	private YamlConfiguration cfg;
	
	/**
	 * Creates the folder and an empty file when absent, then loads it; while the file lacks them,
	 * the defaults make Signs read 0 and the group lists read empty. An IOException from creating
	 * the file is only printed, and loading goes on.
	 */
	public SignUtils() {
		if(!directory.exists()) {
			directory.mkdir();
		}
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cfg = YamlConfiguration.loadConfiguration(file);
		cfg.addDefault("Signs", 0);
		cfg.addDefault("Groups", new ArrayList<String>());
		cfg.addDefault("MaintenanceGroups", new ArrayList<String>());
		
		saveFile();
	}
	
	public void saveFile() {
		try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run off the main thread: it blocks on get() for a task that only the main thread can
	 * run, so calling it there would wait forever. Sign text comes from the plugin config under
	 * Sign.Started, Sign.Maintenance or Sign.Loading, keyed by the current animation frame.
	 */
	public void updateAllSigns() {
		SignSystem signSystem = SignSystem.getInstance();
		
		Utils utils = signSystem.getUtils();
		FileUtils fileUtils = signSystem.getFileUtils();
		int animationCount = signSystem.getAnimationManager().getAnimationCount();
		
		YamlConfiguration config = fileUtils.getConfig();
		
		// A server that does not answer holds its ping until the timeouts, so the servers are pinged
		// here on the timer thread. Their addresses are read on the main thread, where commands
		// change the signs, and a sign made after that read is drawn from the next update on.
		Map<Integer, PingServer> servers = new HashMap<Integer, PingServer>();
		try {
			// Only addresses and ports are copied out of cfg here, so nothing off the main thread
			// reads cfg afterwards.
			Bukkit.getScheduler().callSyncMethod(signSystem, () -> {
				Map<Integer, SimpleEntry<String, Integer>> targets = new HashMap<Integer, SimpleEntry<String, Integer>>();
				for(int i = 0; i < cfg.getInt("Signs"); i++) {
					if(cfg.get("SIGN"+i+".World") != null) {
						targets.put(i, new SimpleEntry<String, Integer>(cfg.getString("SIGN"+i+".Address"), cfg.getInt("SIGN"+i+".Port")));
					}
				}
				return targets;
			}).get().forEach((i, target) -> servers.put(i, new PingServer(target.getKey(), target.getValue())));
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			// Cancelled when the plugin is disabled while the timer waits for the main thread.
			return;
		}
		
		// Block and sign changes go back to the main thread; this task only reads the servers map,
		// which is not changed after this point.
		Bukkit.getScheduler().runTask(signSystem, () -> {
			for(int i = 0; i < cfg.getInt("Signs"); i++) {
				if(cfg.get("SIGN"+i+".World") != null && servers.containsKey(i)) {
					Location loc = new Location(Bukkit.getWorld(cfg.getString("SIGN"+i+".World")), 
							cfg.getInt("SIGN"+i+".X"), cfg.getInt("SIGN"+i+".Y"), cfg.getInt("SIGN"+i+".Z"));
					
					// Matches any material whose name holds SIGN, wall or standing, of any wood; a
					// sign block that was broken or replaced is skipped, and its entry stays in
					// the file.
					if(loc.getBlock().getType().name().contains("SIGN")) {
						Sign s = (Sign) Bukkit.getWorld(cfg.getString("SIGN"+i+".World")).getBlockAt(loc).getState();
						
						String group = cfg.getString("SIGN"+i+".Group");
						String serverName = cfg.getString("SIGN"+i+".ServerName").toUpperCase();
						PingServer server = servers.get(i);

						String serverStatus = utils.getServerStatus(group, server);
						
						// The removal is case-sensitive against the upper-cased name and drops
						// every occurrence: with group LOBBY, LOBBY1 becomes 1, while group Lobby
						// leaves it unchanged.
						if(config.getBoolean("Settings.RemoveGroupNameFromServerName") && serverName.contains(group)) {
							serverName = serverName.replace(group, "");
						}
						
						if(server.isOnline()) {
							int online = server.getOnline();
							int max = server.getMax();
							boolean maintenance = cfg.getStringList("MaintenanceGroups").contains(group);
							String motd = ChatColor.translateAlternateColorCodes('&', server.getMotd());
							
							if(config.getBoolean("Settings.UpdateBlock")) {
								// Lime by default, orange when full, red for maintenance;
								// maintenance is checked last, so it wins. Example: 20 of 20
								// players gives 1, and the same server in a maintenance group
								// gives 14.
								int data = 5;
								if(online >= max) {
									data = 1;
								}
								if(maintenance) {
									data = 14;
								}
								// A wall sign colours the block it hangs on, and a standing sign
								// colours the block beneath it.
								if(s.getType().name().endsWith("WALL_SIGN")) {
									utils.setData(getBlockFaced(s.getBlock()), data);
								}else {
									utils.setData(s.getLocation().subtract(0, 1, 0).getBlock(), data);
								}
							}
							
							// Maintenance comes from the MaintenanceGroups list in signs.yml and
							// replaces the started templates even when the server is full.
							if(maintenance) {
								s.setLine(0, fileUtils.getConfigString("Sign.Maintenance."+animationCount+".Line1")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(1, fileUtils.getConfigString("Sign.Maintenance."+animationCount+".Line2")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(2, fileUtils.getConfigString("Sign.Maintenance."+animationCount+".Line3")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(3, fileUtils.getConfigString("Sign.Maintenance."+animationCount+".Line4")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
							}else {
								s.setLine(0, fileUtils.getConfigString("Sign.Started."+animationCount+".Line1")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(1, fileUtils.getConfigString("Sign.Started."+animationCount+".Line2")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(2, fileUtils.getConfigString("Sign.Started."+animationCount+".Line3")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
								s.setLine(3, fileUtils.getConfigString("Sign.Started."+animationCount+".Line4")
										.replace("%serverStatus%", serverStatus).replace("%onlinePlayers%", String.valueOf(online))
										.replace("%maxPlayers%", String.valueOf(max)).replace("%serverName%", serverName)
										.replace("%group%", group).replace("%motd%", motd));
							}
						}else {
							// A server that is not online always gets the red value.
							if(config.getBoolean("Settings.UpdateBlock")) {
								if(s.getType().name().endsWith("WALL_SIGN")) {
									utils.setData(getBlockFaced(s.getBlock()), 14);
								}else {
									utils.setData(s.getLocation().subtract(0, 1, 0).getBlock(), 14);
								}
							}
							
							// Only status, server name and group are filled in here; player counts
							// and motd placeholders are left as written.
							s.setLine(0, fileUtils.getConfigString("Sign.Loading."+animationCount+".Line1")
									.replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
							s.setLine(1, fileUtils.getConfigString("Sign.Loading."+animationCount+".Line2")
									.replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
							s.setLine(2, fileUtils.getConfigString("Sign.Loading."+animationCount+".Line3")
									.replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
							s.setLine(3, fileUtils.getConfigString("Sign.Loading."+animationCount+".Line4")
									.replace("%serverStatus%", serverStatus).replace("%serverName%", serverName).replace("%group%", group));
						}
						// true forces this state onto the block even if its type changed after
						// getState was read.
						s.update(true);
					}
				}
			}
		});
	}
	
	/**
	 * Linear scan over every id; Location.equals compares the world and the coordinates, and a
	 * block location has whole-number coordinates, so a block matches the entry stored for it.
	 */
	public boolean isSignLocation(Block b) {
		for(int i = 0; i < cfg.getInt("Signs"); i++) {
			if(cfg.get("SIGN"+i+".World") != null) {
				Location loc = new Location(Bukkit.getWorld(cfg.getString("SIGN"+i+".World")), 
						cfg.getInt("SIGN"+i+".X"), cfg.getInt("SIGN"+i+".Y"), cfg.getInt("SIGN"+i+".Z"));
				
				if(b.getLocation().equals(loc)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Repeats the scan from isSignLocation and returns the first id whose location matches; when
	 * nothing matches, it returns 0.
	 */
	public int getSignID(Block b) {
		if(isSignLocation(b)) {
			for(int i = 0; i < cfg.getInt("Signs"); i++) {
				if(cfg.get("SIGN"+i+".World") != null) {
					Location loc = new Location(Bukkit.getWorld(cfg.getString("SIGN"+i+".World")), 
							cfg.getInt("SIGN"+i+".X"), cfg.getInt("SIGN"+i+".Y"), cfg.getInt("SIGN"+i+".Z"));
					
					if(b.getLocation().equals(loc)) {
						return i;
					}
				}
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Clears the whole SIGNn section and saves it; the Signs counter is not lowered, so the id
	 * becomes a gap that the loops skip.
	 */
	public void removeSign(int id) {
		cfg.set("SIGN"+id, null);
		saveFile();
	}
	
	// Returns the block a wall sign is attached to
	public Block getBlockFaced(Block b) {
		// Takes the text between the first = and the next comma of the block data string as a
		// BlockFace name and steps to the opposite side: for
		// oak_wall_sign[facing=north,waterlogged=false] that is NORTH, so the block to the SOUTH
		// is returned.
		if(!SignSystem.getInstance().getUtils().getVersion().startsWith("v1_8")) {
			return b.getRelative(BlockFace.valueOf(b.getState().getBlockData().getAsString().split("=")[1].split(",")[0].toUpperCase()).getOppositeFace());
		}else {
			// In 1.8 a wall sign's facing is a data byte from 2 to 5; any other value returns the
			// sign block itself.
			switch(b.getData()) {
			case 2:
				return b.getRelative(BlockFace.SOUTH);
			case 3:
				return b.getRelative(BlockFace.NORTH);
			case 4:
				return b.getRelative(BlockFace.EAST);
			case 5:
				return b.getRelative(BlockFace.WEST);
			default:
				return b;
			}
		}
	}
	
	public YamlConfiguration getConfig() {
		return cfg;
	}
}
