/*
 * Checks that the repeating update redraws a registered sign and recolours its block as the pinged
 * server fills up, goes offline, comes back or enters maintenance. It also checks that the loading
 * frame of an offline sign moves forward, and that a server that never answers does not slow down
 * reading the world.
 */
package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SignUpdateTimerTest extends ServerTestBase {

    /**
     * The wait gives the timer time to run at least once before the sign at 0 65 0 and its block
     * at 0 65 1 are read.
     */
    private String afterUpdates() {
        return run("wait 25", "show 0 65 0", "show 0 65 1");
    }

    @Test
    void updatesRedrawTheSignAndBlockWhenTheServerFillsGoesOfflineOrIntoMaintenance() {
        lobby();
        run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT, "server " + PORT + " 20 20 Full");
        // At 20/20 the server is full, so the name turns gold and the block orange.
        assertEquals("OAK_WALL_SIGN: LOBBY 1 | [§6Lobby§r] | Full | 20/20\nORANGE_TERRACOTTA\n", afterUpdates());

        run("server " + PORT + " off");
        String offline = afterUpdates();
        // Offline shows an empty third line and loading dots on the fourth, with a red block.
        assertTrue(offline.startsWith("OAK_WALL_SIGN: LOBBY 1 | [§cOffline§r] |  | •"), offline);
        assertTrue(offline.endsWith("\nRED_TERRACOTTA\n"), offline);

        run("server " + PORT + " 3 20 Back");
        assertEquals("OAK_WALL_SIGN: LOBBY 1 | [§aLobby§r] | Back | 3/20\nLIME_TERRACOTTA\n", afterUpdates());

        run("Steve /togglemaintenance lobby");
        // Maintenance leaves the count at 3/20 but clears the MOTD line and turns the block red.
        assertEquals("OAK_WALL_SIGN: LOBBY 1 | [§cMaintenance§r] |  | 3/20\nRED_TERRACOTTA\n", afterUpdates());
    }

    @Test
    void theLoadingFrameMovesOn() throws Exception {
        lobby();
        run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + closedPort());
        // Only changes in the dot count are recorded, so a frame that stays put for several
        // samples appears once.
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            String shown = run("wait 5", "show 0 65 0");
            int count = shown.length() - shown.replace("•", "").length();
            if (dots.isEmpty() || dots.get(dots.size() - 1) != count) {
                dots.add(count);
            }
        }
        boolean grew = false;
        // The test passes if any recorded change adds exactly one dot, for example a sequence of 3
        // then 4.
        for (int i = 1; i < dots.size(); i++) {
            grew |= dots.get(i) == dots.get(i - 1) + 1;
        }
        assertTrue(grew, dots.toString());
    }

    @Test
    void aServerThatDoesNotAnswerHoldsUpNoTick() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            lobby();
            run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + silent.getLocalPort());
            long slowest = 0;
            // Each show must finish in under 250 ms, half of the ping timeout, so no update blocks
            // while it pings the silent socket.
            for (int i = 0; i < 30; i++) {
                long start = System.nanoTime();
                run("show 0 65 0");
                slowest = Math.max(slowest, (System.nanoTime() - start) / 1_000_000);
            }
            assertTrue(slowest < 250, slowest + " ms");
        }
    }
}
