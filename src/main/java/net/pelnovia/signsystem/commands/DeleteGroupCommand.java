/*
 * Handles /deletegroup. A player holding signsystem.deletegroup removes an upper-cased group from
 * the "Groups" list and clears its "Group.<name>" section, then saves the SignUtils config. Only
 * these two entries are changed here; SIGN<n> entries and MaintenanceGroups that name the group
 * are not touched.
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

public class DeleteGroupCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();
        Utils utils = signSystem.getUtils();
        FileUtils fileUtils = signSystem.getFileUtils();
        if (sender instanceof Player) {
            YamlConfiguration cfg = signUtils.getConfig();
            String prefix = utils.getPrefix();
            Player p = (Player) sender;
            if (p.hasPermission("signsystem.deletegroup")) {
                if (args.length >= 1) {
                    String group = args[0].toUpperCase();
                    List<String> list = cfg.getStringList("Groups");
                    if (list.contains(group)) {
                        list.remove(group);

                        // Setting a path to null removes it from a Bukkit configuration, which
                        // drops both NeedsPermissionToJoin and Permission at once.
                        cfg.set("Group." + group, null);

                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDeleted").replace("%group%", group));
                    } else {
                        p.sendMessage(prefix + fileUtils.getConfigString("Messages.GroupDoesNotExist").replace("%group%", group));
                    }
                    // Runs on both branches, so an unknown group still rewrites the unchanged list
                    // and saves the file.
                    cfg.set("Groups", list);
                    signUtils.saveFile();
                } else {
                    p.sendMessage(prefix + "§a/deletegroup «Name» §8|\u00a0§7Delete a group");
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
