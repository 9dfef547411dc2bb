package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BreakAndMoveListenerTest extends ServerTestBase {

    @Test
    void breakingARegisteredSignRemovesItOnlyInCreative() {
        lobby();
        run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT, "sign Steve 2 65 0 north [sign]|lobby|Lobby2|127.0.0.1:" + PORT);
        // Steve has not switched to creative yet, so breaking SIGN0 prints no deletion and its
        // entry stays.
        assertFalse(run("break Steve 0 65 0").contains("deleted"));
        assertNotNull(signs().get("SIGN0"));
        assertTrue(run("mode Steve CREATIVE", "break Steve 2 65 0").contains("[Steve] §8┃ §3SignSystem §7× §cThe sign was deleted§7!"));
        assertNull(signs().get("SIGN1"));
        // The Signs counter stays at 2 after SIGN1 is deleted, so deletion does not lower it.
        assertEquals(2, signs().getInt("Signs"));
    }

    @Test
    void walkingIntoASignPushesBackOnlyInSurvivalWithBlockVelocity() throws Exception {
        lobby();
        run("sign Steve 0 65 2 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT);
        assertEquals("[Steve] velocity 0.0 0.25 -1.25\n", run("move Steve 0 64 2"));
        assertEquals("", run("move Steve 0 64 0", "mode Steve CREATIVE", "move Steve 0 64 2"));
        // The restart brings a new server with no players, so Steve must join again before moving.
        restartWith("  BlockVelocity: false\n");
        assertFalse(run("join Steve", "move Steve 0 64 2").contains("velocity"));
    }
}
