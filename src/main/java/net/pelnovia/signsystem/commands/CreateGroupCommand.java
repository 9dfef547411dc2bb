/*
 * Handles /creategroup. A player holding signsystem.creategroup adds an upper-cased group name to
 * the "Groups" list of the SignUtils config. A second argument marks the group as needing a
 * permission to join. Senders that are not players get the NotPlayer message on the console
 * instead.
 */
package net.pelnovia.signsystem.commands;

import java.util.List;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.FileUtils;
import net.pelnovia.signsystem.utils.SignUtils;
import net.pelnovia.signsystem.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CreateGroupCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        if (sender instanceof Player) {
            YamlConfiguration cfg = signUtils.getConfig();
            String prefix = utils.getPrefix();
            Player p = (Player) sender;
            if (p.hasPermission("signsystem.creategroup")) {
                if (args.length >= 1) {
                    // Upper-casing makes "lobby" and "LOBBY" the same group, and CreateSignCommand
                    // and ToggleMaintenanceCommand upper-case their input the same way before
                    // looking it up.
                    String group = args[0].toUpperCase();
                    List<String> list = cfg.getStringList("Groups");
                    if (!list.contains(group)) {
                        list.add(group);

                        // For example, "/creategroup lobby vip.join" stores
                        // Group.LOBBY.NeedsPermissionToJoin = true and Group.LOBBY.Permission =
                        // "VIP.JOIN".
                        if (args.length >= 2) {
                            cfg.set("Group." + group + ".NeedsPermissionToJoin", true);
                            cfg.set("Group." + group + ".Permission", args[1].toUpperCase());
                        }

                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupCreated").replace("%group%", group));
                    } else {
                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDoesAlreadyExist").replace("%group%", group));
                    }
                    // Runs on both branches, so a duplicate name still writes back the unchanged
                    // list and saves the file.
                    cfg.set("Groups", list);
                    signUtils.saveFile();
                } else {
                    p.sendMessage(prefix + "§a/creatgroup «Name» («Permission») §8| §7Create a group");
                }
            } else {
                p.sendMessage(prefix + fileUtils.getConfigString("Messages.NoPerm"));
            }
        } else {
            utils.sendConsole(fileUtils.getConfigString("Messages.NotPlayer"));
        }
        // Always returns true, so Bukkit never prints a usage text from the plugin description;
        // the usage message above is used instead.
        return true;
    }

}
