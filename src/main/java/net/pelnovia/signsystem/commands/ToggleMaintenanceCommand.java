/*
 * Handles /togglemaintenance. A player holding signsystem.maintenance adds an existing group to
 * the "MaintenanceGroups" list of the SignUtils config, or removes it if it is already listed, and
 * then saves. Names are upper-cased first, matching how CreateGroupCommand stores them. Unlike the
 * create and delete commands, the file is saved only when the group exists.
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

public class ToggleMaintenanceCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        if (sender instanceof Player) {
            YamlConfiguration cfg = signUtils.getConfig();
            String prefix = utils.getPrefix();
            Player p = (Player) sender;
            if (p.hasPermission("signsystem.maintenance")) {
                if (args.length >= 1) {
                    String group = args[0].toUpperCase();
                    // The group must appear in "Groups"; its presence in the maintenance list is
                    // checked separately below.
                    if (cfg.getStringList("Groups").contains(group)) {
                        List<String> list = cfg.getStringList("MaintenanceGroups");
                        // The state flips on each call. For example, with MaintenanceGroups
                        // [LOBBY], "/togglemaintenance lobby" removes LOBBY and a second call adds
                        // it back.
                        if (list.contains(group)) {
                            list.remove(group);
                        } else {
                            list.add(group);
                        }

                        cfg.set("MaintenanceGroups", list);
                        signUtils.saveFile();

                        // The reply is chosen from the list after the toggle: a group now listed
                        // gets MaintenanceActivated and one just removed gets
                        // MaintenanceDeactivated.
                        p.sendMessage(prefix + fileUtils.getConfigString(list.contains(group) ? "Messages.MaintenanceActivated" : "Messages.MaintenanceDeactivated").replace("%group%", group));
                    } else {
                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
                    }
                } else {
                    p.sendMessage(prefix + "§a/togglemaintenance «Group» §8| §7Toggle maintenance for a group");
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
