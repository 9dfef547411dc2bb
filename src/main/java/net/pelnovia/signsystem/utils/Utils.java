/*
 * Shared helpers: console messages with the plugin prefix, the status word shown on a sign,
 * colouring of the block behind or under a sign, the server version token and a per-player
 * cooldown map.
 */
package net.pelnovia.signsystem.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

import net.pelnovia.signsystem.SignSystem;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class Utils {
	
	private String prefix;
	/**
	 * Handed out as the live map by getSignCooldowns; this class never reads or writes it.
	 */
	private HashMap<UUID, Long> signCooldowns = new HashMap<UUID, Long>();
	
	public void sendConsole(String msg) {
		Bukkit.getConsoleSender().sendMessage(prefix+msg);
	}
	
	/**
	 * Starts from Offline; for an online server, maintenance membership beats the player count,
	 * and a count at or above max reads Full. Example: 20 of 20 players outside maintenance gives
	 * Sign.Status.Full.
	 */
	public String getServerStatus(String group, PingServer server) {
		FileUtils fileUtils = SignSystem.getInstance().getFileUtils();
		String status = fileUtils.getConfigString("Sign.Status.Offline");
		
		if(server.isOnline()) {
			if(SignSystem.getInstance().getSignUtils().getConfig().getStringList("MaintenanceGroups").contains(group)) {
				status = fileUtils.getConfigString("Sign.Status.Maintenance");
			}else {
				if(server.getOnline() >= server.getMax()) {
					status = fileUtils.getConfigString("Sign.Status.Full");
				}else {
					status = fileUtils.getConfigString("Sign.Status.Online");
				}
			}
		}
		
		return status;
	}
	
	// data uses the legacy clay colour values: 1 = orange, 5 = lime, 14 = red
	public void setData(Block block, int data) {
		try {
			// From 1.13 to 1.16 the whole material becomes terracotta in a later main-thread task;
			// any data value other than 1, 5 or 14 changes nothing.
			if(getVersion().startsWith("v1_13") || getVersion().startsWith("v1_14") 
					|| getVersion().startsWith("v1_15") || getVersion().startsWith("v1_16")) {
				Bukkit.getScheduler().runTask(SignSystem.getPlugin(SignSystem.class), new Runnable() {

					@Override
					public void run() {
						switch(data) {
						case 1:
							block.setType(Material.getMaterial("ORANGE_TERRACOTTA"));
							break;
						case 5:
							block.setType(Material.getMaterial("LIME_TERRACOTTA"));
							break;
						case 14:
							block.setType(Material.getMaterial("RED_TERRACOTTA"));
							break;
						default:
							break;
						}
					}
					
				});
			}else {
				// Older versions set stained clay, then call setData(byte) through reflection; any
				// reflection failure is only printed.
				block.setType(Material.getMaterial("STAINED_CLAY"));
				Method method = Block.class.getDeclaredMethod("setData", byte.class);
				method.invoke(block, (byte) data);
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public String getVersion() {
		// Takes the fourth dot-separated part of the server class's package:
		// org.bukkit.craftbukkit.v1_8_R3 gives v1_8_R3.
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public HashMap<UUID, Long> getSignCooldowns() {
		return this.signCooldowns;
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
