/*
 * Handles /createsign «Group» «ServerName» «IP» «Port». The player must look at a sign that is not
 * registered yet and name an existing group. The command stores the sign's location and target
 * server under the next "SIGN<n>" key of the SignUtils config, increments "Signs" and saves. It
 * then pings the server once and fills all four sign lines from the "Sign.Started" or
 * "Sign.Loading" templates for the current animation frame. When Settings.UpdateBlock is on, it
 * also sets data on the block behind or below the sign.
 */
package net.pelnovia.signsystem.commands;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.FileUtils;
import net.pelnovia.signsystem.utils.PingServer;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CreateSignCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        if (sender instanceof Player) {
            YamlConfiguration cfg = signUtils.getConfig();
            YamlConfiguration fileCfg = fileUtils.getConfig();
            String prefix = utils.getPrefix();
            Player p = (Player) sender;
            if (p.hasPermission("signsystem.createsign")) {
                // Requires at least four arguments and a port of one to five digits.
                // Integer.parseInt below therefore cannot throw, and it accepts 0 to 99999.
                if (args.length >= 4 && args[3].matches("\\d{1,5}")) {
                    // A null set means only air is treated as transparent, so this is the first
                    // non-air block within 100 blocks of the player's view.
                    Block b = p.getTargetBlock(null, 100);
                    if (b.getState() instanceof Sign) {
                        // Stops the same block from being registered under a second SIGN index.
                        if (!signUtils.isSignLocation(b)) {
                            String group = args[0].toUpperCase();
                            if (cfg.getStringList("Groups").contains(group)) {

                                // A BlockState snapshot. The setLine calls below change only this
                                // copy until update() writes it back.
                                Sign s = (Sign) b.getState();
                                String serverName = args[1];
                                // Read once, so all four lines come from the same frame even if
                                // the timer thread advances the counter meanwhile.
                                int animationCount = signSystem.getAnimationManager().getAnimationCount();

                                // Every key below reads "Signs" before it is incremented, so they
                                // all land under one index. For example, with Signs = 3 all eight
                                // values go under SIGN3 and Signs becomes 4. A missing counter
                                // reads as 0 and starts at SIGN0.
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".X", b.getLocation().getBlockX());
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".Y", b.getLocation().getBlockY());
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".Z", b.getLocation().getBlockZ());
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".World", b.getLocation().getWorld().getName());
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".Address", args[2]);
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".Port", Integer.parseInt(args[3]));
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".ServerName", serverName);
                                cfg.set("SIGN" + cfg.getInt("Signs") + ".Group", group);
                                cfg.set("Signs", cfg.getInt("Signs") + 1);
                                signUtils.saveFile();

                                // Recovers the index just written (4 - 1 = 3 in the example) and
                                // reads the address and port back from the config.
                                int signInt = cfg.getInt("Signs") - 1;
                                PingServer server = new PingServer(cfg.getString("SIGN" + signInt + ".Address"), cfg.getInt("SIGN" + signInt + ".Port"));
                                String serverStatus = utils.getServerStatus(group, server);
                                // The stored ServerName keeps its original case; only the
                                // displayed name is upper-cased.
                                serverName = serverName.toUpperCase();

                                // Removes every occurrence of the group name. For example, group
                                // LOBBY and server "lobby-1" display as "-1".
                                if (fileCfg.getBoolean("Settings.RemoveGroupNameFromServerName") && serverName.contains(group)) {
                                    serverName = serverName.replace(group, "");
                                }

                                if (server.isOnline()) {
                                    int online = server.getOnline();
                                    int max = server.getMax();
                                    // Converts '&' colour codes in the MOTD into the section-sign
                                    // form that signs display.
                                    String motd = ChatColor.translateAlternateColorCodes('&', server.getMotd());
                                    if (fileCfg.getBoolean("Settings.UpdateBlock")) {
                                        // Data 5 while there is room and 1 once online reaches
                                        // max. For example, 20 of 20 players selects 1.
                                        int data = 5;
                                        if (online >= max) {
                                            data = 1;
                                        }
                                        // A wall sign updates the block that
                                        // signUtils.getBlockFaced returns; a standing sign updates
                                        // the block directly below it.
                                        if (b.getType().name().endsWith("WALL_SIGN")) {
                                            utils.setData(signUtils.getBlockFaced(b), data);
                                        } else {
                                            utils.setData(b.getLocation().subtract(0, 1, 0).getBlock(), data);
                                        }
                                    }

                                    // The template path is "Sign.Started.<frame>.LineN", and six
                                    // placeholders are filled from the ping result and the names.
                                    s.setLine(0, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line1")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%onlinePlayers%", String.valueOf(online))
                                            .replace("%maxPlayers%", String.valueOf(max))
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group)
                                            .replace("%motd%", motd));
                                    s.setLine(1, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line2")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%onlinePlayers%", String.valueOf(online))
                                            .replace("%maxPlayers%", String.valueOf(max))
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group)
                                            .replace("%motd%", motd));
                                    s.setLine(2, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line3")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%onlinePlayers%", String.valueOf(online))
                                            .replace("%maxPlayers%", String.valueOf(max))
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group)
                                            .replace("%motd%", motd));
                                    s.setLine(3, fileUtils.getConfigString("Sign.Started." + animationCount + ".Line4")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%onlinePlayers%", String.valueOf(online))
                                            .replace("%maxPlayers%", String.valueOf(max))
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group)
                                            .replace("%motd%", motd));
                                } else {
                                    if (fileCfg.getBoolean("Settings.UpdateBlock")) {
                                        if (b.getType().name().endsWith("WALL_SIGN")) {
                                            utils.setData(signUtils.getBlockFaced(b), 14);
                                        } else {
                                            utils.setData(b.getLocation().subtract(0, 1, 0).getBlock(), 14);
                                        }
                                    }
                                    // Only %serverStatus%, %serverName% and %group% are filled
                                    // here, so any other placeholder in a Loading template stays
                                    // as literal text.
                                    s.setLine(0, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line1")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group));
                                    s.setLine(1, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line2")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group));
                                    s.setLine(2, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line3")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group));
                                    s.setLine(3, fileUtils.getConfigString("Sign.Loading." + animationCount + ".Line4")
                                            .replace("%serverStatus%", serverStatus)
                                            .replace("%serverName%", serverName)
                                            .replace("%group%", group));
                                }
                                // Writes the edited snapshot back to the world; force = true
                                // applies it even if the block's type has changed since
                                // getState().
                                s.update(true);
                                p.sendMessage(prefix + fileUtils.getConfigString("Messages.SignCreated"));
                            } else {
                                p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
                            }
                        } else {
                            p.sendMessage(prefix + fileUtils.getConfigString("Messages.SignAlreadyExists"));
                        }
                    } else {
                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.PleaseLookAtASign"));
                    }
                } else {
                    p.sendMessage(prefix + "§a/createsign «Group» «ServerName» «IP» «Port» §8| §7Create a sign");
                }
            } else {
                p.sendMessage(prefix + fileUtils.getConfigString("Messages.NoPerm"));
            }
        } else {
            utils.sendConsole(fileUtils.getConfigString("Messages.NotPlayer"));
        }
        return true;
    }

}
