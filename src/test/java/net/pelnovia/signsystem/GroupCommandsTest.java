/*
 * Covers /creategroup, /deletegroup and /togglemaintenance, plus the refusals all four commands
 * share. Each case runs a command as a player or as the console, then compares the chat output
 * with the lists and sections it leaves in signs.yml. Steve joins with "*" wherever a command must
 * succeed.
 */
package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class GroupCommandsTest extends ServerTestBase {

    @Test
    void createGroupStoresItUpperCaseWithItsPermission() {
        run("join Steve *");
        // The group name and the permission are both stored in upper case, so "vip vip.join"
        // becomes VIP with VIP.JOIN.
        assertTrue(run("Steve /creategroup vip vip.join").contains("§eThe group §aVIP §ewas created§7!"));
        YamlConfiguration signs = signs();
        assertEquals(Collections.singletonList("VIP"), signs.getStringList("Groups"));
        assertTrue(signs.getBoolean("Group.VIP.NeedsPermissionToJoin"));
        assertEquals("VIP.JOIN", signs.getString("Group.VIP.Permission"));

        // "Vip" matches the stored VIP, so the check for an existing group ignores case and
        // nothing is added.
        assertTrue(run("Steve /creategroup Vip").contains("§cThe group §aVIP §cdoes already exist§7!"));
        assertEquals(1, signs().getStringList("Groups").size());
        // Running the command with no arguments prints its usage line instead of creating
        // anything.
        assertTrue(run("Steve /creategroup").contains("«Name» («Permission») §8| §7Create a group"));
    }

    @Test
    void everyCommandRefusesTheConsoleAndPlayersWithoutItsPermission() {
        run("join Alex");
        // Each command is tried twice: from the console, which is not a player, and by Alex, who
        // joined without any permission.
        for (String command : Arrays.asList("/creategroup lobby", "/deletegroup lobby", "/togglemaintenance lobby", "/createsign lobby L 127.0.0.1 1")) {
            assertTrue(run("console " + command).contains("§cOnly players can perform this command§7!"), command);
            assertTrue(run("Alex " + command).contains("[Alex] §8┃ §3SignSystem §7× §cYou don't have permission"), command);
        }
        // Both refusals stopped every command before it did anything, so even the creategroup call
        // left no group behind.
        assertTrue(signs().getStringList("Groups").isEmpty());
    }

    @Test
    void deleteGroupRemovesTheGroupAndItsSection() {
        run("join Steve *", "Steve /creategroup vip vip.join");
        // Deleting removes the name from the Groups list and also drops the whole Group.VIP
        // section with its permission data.
        assertTrue(run("Steve /deletegroup vip").contains("§cThe group §aVIP §cwas deleted§7!"));
        assertTrue(signs().getStringList("Groups").isEmpty());
        assertNull(signs().get("Group.VIP"));
        assertTrue(run("Steve /deletegroup vip").contains("§cThe group §aVIP §cdoes not exist§7!"));
    }

    @Test
    void toggleMaintenanceSwitchesItOnAndOff() {
        run("join Steve *", "Steve /creategroup lobby");
        assertTrue(run("Steve /togglemaintenance lobby").contains("§eThe group §aLOBBY §eis now in maintenance§7!"));
        assertEquals(Collections.singletonList("LOBBY"), signs().getStringList("MaintenanceGroups"));
        // The second toggle uses "LOBBY" in upper case and still finds the group, which takes
        // maintenance off again.
        assertTrue(run("Steve /togglemaintenance LOBBY").contains("§cThe group §aLOBBY §cis not in maintenance any more§7!"));
        assertTrue(signs().getStringList("MaintenanceGroups").isEmpty());
        // An unknown group is refused and leaves the maintenance list unchanged.
        assertTrue(run("Steve /togglemaintenance games").contains("§cThe group §aGAMES §cdoes not exist§7!"));
        assertTrue(signs().getStringList("MaintenanceGroups").isEmpty());
    }
}
