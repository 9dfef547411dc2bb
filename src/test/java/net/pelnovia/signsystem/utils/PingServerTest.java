package net.pelnovia.signsystem.utils;

import static net.pelnovia.signsystem.ServerTestBase.closedPort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import standin.minecraft.server.v1_16_R3.GameServer;

class PingServerTest {

    @Test
    void readsTheMotdAndPlayerCountsOfAServer() throws Exception {
        int port = closedPort();
        try (GameServer gameServer = new GameServer(port)) {
            gameServer.setStatus(7, 50, "A &aLobby");
            PingServer ping = new PingServer("127.0.0.1", port);
            assertTrue(ping.isOnline());
            // The MOTD comes back exactly as set, with "&a" left untranslated.
            assertEquals("A &aLobby", ping.getMotd());
            assertEquals(7, ping.getOnline());
            assertEquals(50, ping.getMax());
        }
    }

    @Test
    void aClosedPortIsOffline() throws Exception {
        assertFalse(new PingServer("127.0.0.1", closedPort()).isOnline());
    }

    /** Answers each connection with reply, or with nothing when reply is null, and holds it open for a second. */
    private static void answerWith(ServerSocket socket, byte[] reply) {
        // Each call accepts a single connection, so a test calls it once for every ping.
        Thread thread = new Thread(() -> {
            try (Socket client = socket.accept()) {
                OutputStream out = client.getOutputStream();
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
                // The connection stays open for a second, so a client that gives up sooner has
                // stopped on its own timeout.
                Thread.sleep(1000);
            } catch (IOException | InterruptedException e) {
                // the test has ended
            }
        });
        // As a daemon, the thread cannot keep the JVM running after the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    void anUnreadableOrSilentReplyIsOffline() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The reply is 0xFF, a length of 2 and the chars "hi". That gives one field instead of
            // the six PingServer needs, so the ping is offline.
            answerWith(socket, new byte[] {(byte) 0xFF, 0, 2, 0, 'h', 0, 'i'});
            assertFalse(new PingServer("127.0.0.1", socket.getLocalPort()).isOnline());
            answerWith(socket, null);
            long start = System.currentTimeMillis();
            assertFalse(new PingServer("127.0.0.1", socket.getLocalPort()).isOnline());
            // The silent peer holds the connection for 1000 ms, so finishing sooner shows that
            // PingServer's 500 ms read timeout ended the ping.
            assertTrue(System.currentTimeMillis() - start < 1000);
        }
    }
}
