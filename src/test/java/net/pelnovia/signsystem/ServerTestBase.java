package net.pelnovia.signsystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.minecraft.server.v1_16_R3.StandInServer;

/** Starts the stand-in server, which enables the plugin from plugin.yml, in a fresh plugins/ folder. */
public abstract class ServerTestBase {

    /** Where the tests' stand-in game server listens. */
    static final int PORT = 25599;
    /**
     * Relative to the working directory.
     */
    static final File FOLDER = new File("plugins/SignSystem");

    private ByteArrayOutputStream output;
    private int read;
    private StandInServer server;

    @BeforeEach
    void startServer() throws IOException {
        // Emptying the folder gives each test a default setup.yml and an empty signs.yml; a
        // subfolder would make Files.delete fail.
        if (FOLDER.exists()) {
            for (File file : FOLDER.listFiles()) {
                Files.delete(file.toPath());
            }
        }
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private void start() throws UnsupportedEncodingException {
        output = new ByteArrayOutputStream();
        // A new buffer starts empty, so the read mark starts over.
        read = 0;
        // UTF-8 with auto-flush so § and • survive and run sees every line as soon as it is
        // printed.
        server = new StandInServer(new PrintStream(output, true, "UTF-8"));
        server.start();
    }

    /** Stops the server, puts settings into setup.yml and starts it again, with a new world. */
    void restartWith(String settings) throws IOException {
        server.stop();
        // Written between stop and start, so the new start reads exactly these settings; each line
        // must be indented under Settings.
        Files.write(new File(FOLDER, "setup.yml").toPath(), ("Settings:\n" + settings).getBytes(StandardCharsets.UTF_8));
        start();
    }

    /** Runs console lines; returns all that was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.execute(line);
        }
        String all = new String(output.toByteArray(), StandardCharsets.UTF_8);
        // read counts decoded chars, which works because the output only grows.
        String added = all.substring(read);
        read = all.length();
        return added;
    }

    /** A player Steve with every permission, the group LOBBY and a game server with room. */
    String lobby() {
        // 3 of 20 players online and the motd Hello, so the server has room.
        return run("server " + PORT + " 3 20 Hello", "join Steve *", "Steve /creategroup lobby");
    }

    static YamlConfiguration signs() {
        return YamlConfiguration.loadConfiguration(new File(FOLDER, "signs.yml"));
    }

    /** A port on which nothing listens. */
    public static int closedPort() throws IOException {
        // The port is free again once the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
