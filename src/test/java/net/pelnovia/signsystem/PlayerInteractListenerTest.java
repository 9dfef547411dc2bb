/*
 * Checks what a click on a registered sign leads to. That may be a BungeeCord Connect message
 * after the connect delay, a cooldown, or a refusal because the server is offline, full or in
 * maintenance, or the group needs a join permission. The bypass permissions let a player past a
 * full or maintenance server. A server that never answers must not stall the click.
 */
package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class PlayerInteractListenerTest extends ServerTestBase {

    private static final String CONNECT = "BungeeCord: Connect Lobby1";

    @Test
    void clickConnectsAfterTheConnectDelayThenWaitsOutTheCooldown() throws Exception {
        // ConnectDelay is set before lobby(), because the restart clears players and groups.
        restartWith("  ConnectDelay: 1\n");
        lobby();
        run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT);
        // The first wait is shorter than the delay, so the "Connecting" notice is out but the
        // Connect message is not.
        String clicked = run("click Steve 0 65 0", "wait 10");
        assertTrue(clicked.contains("[Steve] §8┃ §3SignSystem §7× §eConnecting to §aLobby1§7..."), clicked);
        assertFalse(clicked.contains(CONNECT), clicked);
        // The further wait lets the delay run out, and the Connect message for Lobby1 follows.
        assertTrue(run("wait 15").contains("[Steve] " + CONNECT));
        // A click soon after is still inside the cooldown, so the player gets a wait notice and no
        // second Connect.
        String again = run("click Steve 0 65 0", "wait 25");
        assertTrue(again.contains("§cPlease wait §a"), again);
        assertFalse(again.contains(CONNECT), again);
    }

    @Test
    void offlineServersAndGroupsWithAJoinPermissionRefuse() throws Exception {
        lobby();
        run("Steve /creategroup vip vip.join", "join Alex", "join Bob", "join Vera vip.join",
                "sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + closedPort(),
                "sign Steve 2 65 0 north [sign]|vip|Vip1|127.0.0.1:" + PORT);
        assertTrue(run("click Alex 0 65 0", "wait 5").contains("[Alex] §8┃ §3SignSystem §7× §cThis server is currently offline§7!"));
        // Bob has no permission and is refused. Vera joined with vip.join and is sent on.
        assertTrue(run("click Bob 2 65 0", "wait 2").contains("[Bob] §8┃ §3SignSystem §7× §cYou do not have permission to join this server§7!"));
        assertTrue(run("click Vera 2 65 0", "wait 2").contains("[Vera] BungeeCord: Connect Vip1"));
    }

    @Test
    void fullAndMaintenanceRefuseAllButTheirBypassPermissions() {
        lobby();
        // The server now reports 20 of 20 players, so the sign counts as full. Only Dora holds
        // signsystem.bypassfull.
        run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + PORT, "server " + PORT + " 20 20 Hello",
                "join Carl", "join Dora signsystem.bypassfull", "join Eve", "join Finn signsystem.bypassmaintenance");
        String full = run("click Carl 0 65 0", "click Dora 0 65 0", "wait 2");
        assertTrue(full.contains("[Carl] §8┃ §3SignSystem §7× §cThe server is full§7."), full);
        assertTrue(full.contains("[Dora] " + CONNECT) && !full.contains("[Carl] " + CONNECT), full);

        // The count goes back to 3/20 so that only maintenance can stop Eve, while Finn holds
        // signsystem.bypassmaintenance.
        run("server " + PORT + " 3 20 Hello", "Steve /togglemaintenance lobby");
        String maintenance = run("click Eve 0 65 0", "click Finn 0 65 0", "wait 2");
        assertTrue(maintenance.contains("[Eve] §8┃ §3SignSystem §7× §cThis server is currently in maintenance§7!"), maintenance);
        assertTrue(maintenance.contains("[Finn] " + CONNECT) && !maintenance.contains("[Eve] " + CONNECT), maintenance);
    }

    @Test
    void aServerThatDoesNotAnswerHoldsUpNoTickAndCountsAsOffline() throws Exception {
        // The socket takes connections but never replies, so a ping to it can only end by timing
        // out.
        try (ServerSocket silent = new ServerSocket(0)) {
            lobby();
            run("sign Steve 0 65 0 north [sign]|lobby|Lobby1|127.0.0.1:" + silent.getLocalPort());
            long start = System.nanoTime();
            run("click Steve 0 65 0");
            long millis = (System.nanoTime() - start) / 1_000_000;
            // The click has to return well under the ping's timeout, which means the ping does not
            // run inside the click.
            assertTrue(millis < 250, millis + " ms");
            // After the ping has timed out, the server counts as offline and the click is refused.
            assertTrue(run("wait 25").contains("[Steve] §8┃ §3SignSystem §7× §cThis server is currently offline§7!"));
        }
    }
}
