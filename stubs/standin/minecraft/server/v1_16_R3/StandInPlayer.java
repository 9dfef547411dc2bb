// Stand-in Minecraft server (stubs/), not a real one: a player typed in on its console. What the
// player would see is printed as [NAME] ...
package standin.minecraft.server.v1_16_R3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.util.Vector;

/**
 * A player typed in on the console, whose messages, velocity and plugin messages are printed to
 * the console stream, and who is placed by the server's move and mode lines.
 */
public class StandInPlayer implements Player {

    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final Messenger messenger;
    private final PrintStream out;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;

    public StandInPlayer(String name, Set<String> permissions, Location location, Messenger messenger, PrintStream out) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        for (String permission : permissions) {
            this.permissions.add(permission.toLowerCase(Locale.ROOT));
        }
        this.location = location;
        this.messenger = messenger;
        this.out = out;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    /** Permission names are not case-sensitive; * grants all. */
    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean isOnline() {
        // Always true here, while a Bukkit player answers false once they have left the server.
        return true;
    }

    @Override
    public void setVelocity(Vector velocity) {
        // + 0.0 turns -0.0 into 0.0
        out.println("[" + name + "] velocity " + (velocity.getX() + 0.0) + " " + (velocity.getY() + 0.0) + " " + (velocity.getZ() + 0.0));
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getLocation().add(0, EYE_HEIGHT, 0);
        Vector direction = location.getDirection().multiply(0.05);
        Block block = eye.getBlock();
        for (int step = 0; step <= maxDistance * 20; step++) {
            block = eye.getBlock();
            Material type = block.getType();
            if (transparent == null ? type != Material.AIR : !transparent.contains(type)) {
                return block;
            }
            eye.add(direction.getX(), direction.getY(), direction.getZ());
        }
        return block;
    }

    /** Prints the message as the UTF strings it is made of. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!messenger.isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin has not registered the outgoing channel " + channel);
        }
        StringBuilder text = new StringBuilder();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try {
            while (in.available() > 0) {
                text.append(' ').append(in.readUTF());
            }
        } catch (IOException e) {
            text.append(" (").append(message.length).append(" bytes, not UTF strings)");
        }
        out.println("[" + name + "] " + channel + ":" + text);
    }
}
