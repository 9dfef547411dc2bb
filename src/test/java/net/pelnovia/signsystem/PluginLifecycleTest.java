/*
 * Starts the plugin through ServerTestBase and checks what enabling leaves behind: the setup.yml
 * defaults, signs.yml, the four command executors, the BungeeCord channel and a running timer
 * thread. Then it stops the server and checks that the timer thread ends.
 */
package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTestBase {

    /**
     * A java.util.Timer names its thread "Timer-" plus a number by default, so such a thread shows
     * that a timer is alive.
     */
    private static boolean timerRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Timer-"));
    }

    @Test
    void enableWritesSetupRegistersCommandsAndChannelAndDisableStopsTheTimer() throws InterruptedException {
        // With no lines to run, run() returns what was printed while the server started, including
        // the enable message.
        assertTrue(run().contains("§8┃ §3SignSystem §7× §eThe plugin was enabled§7!"));
        YamlConfiguration setup = YamlConfiguration.loadConfiguration(new File(FOLDER, "setup.yml"));
        assertEquals(10, setup.getInt("Settings.UpdateDelayInTicks"));
        assertEquals("&8┃ &3SignSystem &7× ", setup.getString("Messages.Prefix"));
        assertEquals("•••••••••", setup.getString("Sign.Loading.9.Line4"));
        assertTrue(new File(FOLDER, "signs.yml").exists());
        for (String command : new String[] {"createsign", "creategroup", "deletegroup", "togglemaintenance"}) {
            assertNotNull(Bukkit.getServer().getPluginCommand(command).getExecutor(), command);
        }
        assertTrue(Bukkit.getMessenger().isOutgoingChannelRegistered(SignSystem.getInstance(), "BungeeCord"));
        assertTrue(timerRunning());

        assertTrue(run("stop").contains("§cThe plugin is was disabled§7!"));
        // The timer thread may end only after stop returns, so the test polls for up to 100 × 10
        // ms, about one second.
        for (int i = 0; i < 100 && timerRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(timerRunning());
    }
}
