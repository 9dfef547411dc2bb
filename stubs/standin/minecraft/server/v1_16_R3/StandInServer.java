// Stand-in Minecraft server (stubs/), not a real one: the host that loads SignSystem through its
// plugin.yml, as a server does, and lets its code run. One world, players typed in on the console,
// a main thread that ticks every 50 ms and runs tasks, events and commands (asynchronous tasks get
// threads of their own). Its package carries the version that Utils.getVersion reads.
package standin.minecraft.server.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines go through execute, which keeps stop and wait on the calling thread and hands
 * every other line through onMain to the main thread, then waits for it. There, handle turns the
 * line into players, blocks and events, and callEvent passes each event to the handlers that
 * registerEvents collected; lines with a slash become executor calls. The one instance is at once
 * the Server, plugin manager, scheduler, messenger and console sender, so those getters return
 * this.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, Messenger, ConsoleCommandSender {

    private static final long TICK_MILLIS = 50;

    private final PrintStream out;
    private final StandInWorld world = new StandInWorld("world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Plugin, Set<String>> channels = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<Integer, GameServer> gameServers = new HashMap<>();
    private volatile long currentTick;
    private volatile boolean running;
    private Thread mainThread;
    private Plugin plugin;

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    /** Starts the server on standard input; stop, or the end of the input, ends it. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.execute(line)) {
            // each line runs in execute
        }
        server.stop();
    }

    /** Makes plugins/ in the working folder, starts the main thread and enables the plugin. */
    public void start() {
        new File("plugins").mkdirs();
        Bukkit.setServer(this);
        running = true;
        mainThread = new Thread(this::tick, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
        onMain(this::loadPlugin);
    }

    /** Disables the plugin and ends the main thread and the game servers; safe to call twice. */
    public void stop() {
        if (!running) {
            return;
        }
        onMain(() -> {
            if (plugin != null) {
                // Only onDisable runs here; Bukkit, on disabling a plugin, also cancels its tasks
                // and unregisters its listeners and channels, which this leaves in place.
                plugin.onDisable();
            }
        });
        running = false;
        for (GameServer gameServer : gameServers.values()) {
            closeQuietly(gameServer);
        }
    }

    /** Runs one console line; false once it was stop. */
    public boolean execute(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (words[0].equals("stop")) {
                stop();
                return false;
            } else if (words[0].equals("wait")) {
                long until = currentTick + Long.parseLong(words[1]);
                while (currentTick < until) {
                    Thread.sleep(5);
                }
            } else if (!words[0].isEmpty()) {
                onMain(() -> handle(line.trim(), words));
            }
        } catch (Exception e) {
            out.println("Cannot run '" + line + "': " + e);
        }
        return true;
    }

    private void handle(String line, String[] words) {
        switch (words[0]) {
            case "join":
                Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
                StandInPlayer joined = new StandInPlayer(words[1], permissions, new Location(world, 0, 64, 0), this, out);
                players.put(words[1], joined);
                out.println(words[1] + " joined the game");
                callEvent(new PlayerJoinEvent(joined));
                break;
            case "mode":
                player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
                break;
            case "move":
                StandInPlayer mover = player(words[1]);
                Location from = mover.getLocation();
                Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        words.length > 6 ? Float.parseFloat(words[5]) : from.getYaw(), words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
                callEvent(new PlayerMoveEvent(mover, from, to));
                mover.setLocation(to);
                break;
            case "sign":
                StandInWorld.StandInBlock sign = block(words, 2);
                boolean standing = words[5].equalsIgnoreCase("standing");
                sign.place(standing ? Material.OAK_SIGN : Material.OAK_WALL_SIGN, standing ? null : BlockFace.valueOf(words[5].toUpperCase(Locale.ROOT)));
                String[] lines = Arrays.copyOf(line.split(" +", 7)[6].split("\\|", -1), 4);
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = lines[i] == null ? "" : lines[i];
                }
                SignChangeEvent change = new SignChangeEvent(sign, player(words[1]), lines);
                callEvent(change);
                if (StandInWorld.isSign(sign.getType())) {
                    sign.setLines(change.getLines());
                }
                break;
            case "click":
                callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, block(words, 2)));
                break;
            case "break":
                StandInWorld.StandInBlock broken = block(words, 2);
                callEvent(new BlockBreakEvent(broken, player(words[1])));
                broken.setType(Material.AIR);
                break;
            case "show":
                StandInWorld.StandInBlock shown = block(words, 1);
                out.println(shown.getType() + (StandInWorld.isSign(shown.getType()) ? ": " + String.join(" | ", shown.getLines()) : ""));
                break;
            case "server":
                gameServer(line.split(" +", 5));
                break;
            default:
                if (words.length > 1 && words[1].startsWith("/")) {
                    dispatch(words[0].equals("console") ? this : player(words[0]), Arrays.copyOfRange(words, 1, words.length));
                } else {
                    out.println("Unknown console line: " + line);
                }
        }
    }

    private void gameServer(String[] words) {
        int port = Integer.parseInt(words[1]);
        if (words[2].equals("off")) {
            closeQuietly(gameServers.remove(port));
            out.println("Game server on port " + port + " stopped");
            return;
        }
        GameServer gameServer = gameServers.get(port);
        if (gameServer == null) {
            try {
                gameServer = new GameServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("port " + port + ": " + e.getMessage(), e);
            }
            gameServers.put(port, gameServer);
        }
        String motd = words.length > 4 ? words[4] : "";
        gameServer.setStatus(Integer.parseInt(words[2]), Integer.parseInt(words[3]), motd);
        out.println("Game server on 127.0.0.1:" + port + ": " + words[2] + "/" + words[3] + " " + motd);
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command " + label);
            return;
        }
        try {
            // The executor's boolean result is dropped, whereas Bukkit sends the command's usage
            // message when it is false.
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            out.println("An error occurred while running /" + label + ":");
            e.printStackTrace(out);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private StandInWorld.StandInBlock block(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private void loadPlugin() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml on the classpath");
            }
            Map<?, ?> description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            plugin = (Plugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            Object listed = description.get("commands");
            if (listed instanceof Map) {
                for (Object name : ((Map<?, ?>) listed).keySet()) {
                    commands.put(name.toString().toLowerCase(Locale.ROOT), new PluginCommand(plugin));
                }
            }
            plugin.onEnable();
        } catch (Exception e) {
            out.println("Cannot enable the plugin:");
            e.printStackTrace(out);
        }
    }

    /** Runs action on the main thread and waits for it. */
    private void onMain(Runnable action) {
        if (Thread.currentThread() == mainThread) {
            action.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(action, null);
        runTask(null, future);
        try {
            future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void tick() {
        while (running) {
            long next = System.currentTimeMillis() + TICK_MILLIS;
            currentTick++;
            List<Task> due = new ArrayList<>();
            synchronized (tasks) {
                for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
                    Task task = it.next();
                    if (task.tick <= currentTick) {
                        due.add(task);
                        it.remove();
                    }
                }
            }
            for (Task task : due) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
            }
            try {
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void closeQuietly(GameServer gameServer) {
        try {
            if (gameServer != null) {
                gameServer.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    // Server

    @Override
    public Messenger getMessenger() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public World getWorld(String name) {
        // Only the one world named world exists here; any other name gives null.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    // PluginManager

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                // Only public methods, as getMethods gives them, become handlers here; Bukkit also
                // registers a listener's non-public handler methods.
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /** Hands event to every handler that takes it; a handler that throws is printed and the rest go on. */
    public void callEvent(Event event) {
        // Handlers run in the order they were registered, with no EventPriority order and no
        // ignoreCancelled check as in Bukkit.
        for (Handler handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method + ":");
                    e.getCause().printStackTrace(out);
                } catch (IllegalAccessException e) {
                    e.printStackTrace(out);
                }
            }
        }
    }

    // BukkitScheduler

    @Override
    public BukkitTask runTask(Plugin owner, Runnable runnable) {
        return runTaskLater(owner, runnable, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) {
        Task task = new Task(owner, runnable, currentTick + Math.max(1, delay));
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable runnable) {
        // Each call starts a new thread at once, and the returned task is kept in no list, so
        // cancelTasks never reaches it, unlike Bukkit, whose cancelTasks also cancels the plugin's
        // asynchronous tasks.
        Thread thread = new Thread(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }, "Async task");
        thread.setDaemon(true);
        thread.start();
        return new Task(owner, runnable, currentTick);
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin owner, Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        runTask(owner, future);
        return future;
    }

    @Override
    public void cancelTasks(Plugin owner) {
        synchronized (tasks) {
            for (Task task : tasks) {
                if (task.owner == owner && task.runnable instanceof Future) {
                    // whoever waits in get() is told, as a real server does
                    ((Future<?>) task.runnable).cancel(false);
                }
            }
            tasks.removeIf(task -> task.owner == owner);
        }
    }

    // Messenger

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin owner, String channel) {
        // Any channel name is stored as given, while Bukkit checks the name and rejects or
        // rewrites one it does not accept.
        channels.computeIfAbsent(owner, key -> new HashSet<>()).add(channel);
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin owner, String channel) {
        return channels.getOrDefault(owner, Collections.emptySet()).contains(channel);
    }

    // ConsoleCommandSender

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        // True for every name, even a permission whose default denies operators, which Bukkit's
        // console would not have.
        return true;
    }

    private static final class Handler {
        final Listener listener;
        final Method method;

        Handler(Listener listener, Method method) {
            this.listener = listener;
            this.method = method;
        }
    }

    private static final class Task implements BukkitTask {
        final Plugin owner;
        final Runnable runnable;
        final long tick;

        Task(Plugin owner, Runnable runnable, long tick) {
            this.owner = owner;
            this.runnable = runnable;
            this.tick = tick;
        }
    }
}
