package net.pelnovia.signsystem.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Pings a Minecraft server once, when it is built, with the legacy server-list ping that every
 * server from 1.4 on answers. An address that is unreachable, refuses or answers with something
 * unreadable counts as offline. The timeouts are short because a new sign is pinged on the server
 * thread.
 */
public class PingServer {

    /**
     * Used twice: as the connect timeout and as the timeout on each later read, so a server that
     * accepts but never answers is given up after about 500 ms.
     */
    private static final int TIMEOUT_MILLIS = 500;

    private Socket socket;
    private boolean online;
    private int onlinePlayers;
    private int maxPlayers;
    private String motd = "";

    public PingServer(String address, int port) {
        try {
            // Created before connecting so that close in finally always has a socket, even when
            // connect fails.
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            OutputStream out = socket.getOutputStream();
            // The legacy ping request; the 0x01 asks for the newer reply that starts with §1 and
            // carries six fields.
            out.write(new byte[] {(byte) 0xFE, 0x01});
            out.flush();

            // The reply is 0xFF, its length in chars and the chars in UTF-16BE:
            // §1 \0 protocol \0 version \0 motd \0 online \0 max
            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (in.readUnsignedByte() != 0xFF) {
                return;
            }
            // The length counts chars, not bytes, and each readChar takes two bytes big-endian,
            // which matches UTF-16BE.
            char[] chars = new char[in.readUnsignedShort()];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = in.readChar();
            }
            // The limit -1 keeps trailing empty fields, so an empty max still counts as a field
            // and fails in parseInt rather than shortening the array.
            String[] fields = new String(chars).split("\0", -1);
            if (fields.length != 6 || !fields[0].equals("\u00A71")) {
                return;
            }
            // The motd is set before the counts are parsed, so a bad count leaves it filled while
            // the server stays offline.
            motd = fields[3];
            onlinePlayers = Integer.parseInt(fields[4]);
            maxPlayers = Integer.parseInt(fields[5]);
            // Set last, so any earlier return or exception leaves the server offline.
            online = true;
        } catch (IOException | RuntimeException e) {
            // unreachable, refused, timed out or unreadable: offline
        } finally {
            // The socket is closed after every ping, so a later close only repeats it.
            close();
        }
    }

    public boolean isOnline() {
        return online;
    }

    public int getOnline() {
        return onlinePlayers;
    }

    public int getMax() {
        return maxPlayers;
    }

    public String getMotd() {
        return motd;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed or never connected
        }
    }
}
