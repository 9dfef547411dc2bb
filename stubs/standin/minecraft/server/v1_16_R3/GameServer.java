// Stand-in game server (stubs/), not a Minecraft server: it only answers the legacy server-list
// ping on 127.0.0.1, with a MOTD and player counts that the console can change while it runs.
package standin.minecraft.server.v1_16_R3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer implements AutoCloseable {

    private final ServerSocket socket;
    private volatile String motd = "";
    private volatile int online;
    private volatile int max;

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "Game server " + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void setStatus(int online, int max, String motd) {
        this.online = online;
        this.max = max;
        this.motd = motd;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(1000);
                answer(client);
            } catch (IOException e) {
                // a client that went away, or the socket closed by close()
            }
        }
    }

    /** Reads 0xFE 0x01 and writes 0xFF, the length in chars and §1\0protocol\0version\0motd\0online\0max in UTF-16BE. */
    private void answer(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        // Only FE 01 is answered; a real server also answers a lone FE.
        if (in.readUnsignedByte() != 0xFE || in.readUnsignedByte() != 0x01) {
            return;
        }
        String reply = "\u00A71\0" + "127\0" + "1.16.5\0" + motd + "\0" + online + "\0" + max;
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeByte(0xFF);
        out.writeShort(reply.length());
        out.writeChars(reply);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
