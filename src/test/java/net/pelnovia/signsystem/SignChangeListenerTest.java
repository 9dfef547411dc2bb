/*
 * Checks that writing the sign tag on a sign registers it and draws it, which needs a player with
 * permission. It also checks the colour of the block behind a wall sign or under a standing sign.
 * Signs with other text, or written by a player without permission, keep the text as written.
 */
package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignChangeListenerTest extends ServerTestBase {

    @Test
    void writingTheSignTagRegistersAndDrawsTheSign() {
        lobby();
        // The tag is written as "[SIGN]" here and as "[sign]" elsewhere, and both register, so
        // case does not matter.
        assertTrue(run("sign Steve 0 65 0 north [SIGN]|lobby|Lobby1|127.0.0.1:" + PORT).contains("§eThe sign was created§7!"));
        assertEquals("127.0.0.1:" + PORT + " Lobby1 LOBBY", signs().getString("SIGN0.Address") + ":" + signs().getInt("SIGN0.Port") + " "
                + signs().getString("SIGN0.ServerName") + " " + signs().getString("SIGN0.Group"));
        // At 3 of 20 players the sign shows green, and the block behind it at 0 65 1 is lime.
        assertEquals("OAK_WALL_SIGN: LOBBY 1 | [§aLobby§r] | Hello | 3/20\nLIME_TERRACOTTA\n", run("wait 2", "show 0 65 0", "show 0 65 1"));
    }

    @Test
    void anOfflineServerShowsLoadingAndReddensTheBlockUnderAStandingSign() throws Exception {
        lobby();
        // A standing sign has no block behind it, so the block coloured is the one below, at 0 64
        // 0.
        run("sign Steve 0 65 0 standing [sign]|lobby|Lobby1|127.0.0.1:" + closedPort());
        String shown = run("wait 2", "show 0 65 0", "show 0 64 0");
        assertTrue(shown.startsWith("OAK_SIGN: LOBBY 1 | [§cOffline§r] |  | •"), shown);
        assertTrue(shown.endsWith("\nRED_TERRACOTTA\n"), shown);
    }

    @Test
    void otherSignsAndPlayersWithoutPermissionStayPlain() {
        lobby();
        // The first sign lacks the tag, and Alex has no permission, so both signs keep their text
        // and SIGN0 is never saved.
        run("join Alex", "sign Steve 0 65 0 north hello|lobby|Lobby1|127.0.0.1:" + PORT, "sign Alex 2 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT);
        assertEquals("OAK_WALL_SIGN: hello | lobby | Lobby1 | 127.0.0.1:" + PORT + "\nOAK_WALL_SIGN: [sign] | lobby | Lobby1 | 127.0.0.1:" + PORT + "\n",
                run("wait 2", "show 0 65 0", "show 2 65 0"));
        assertNull(signs().get("SIGN0"));
    }
}
