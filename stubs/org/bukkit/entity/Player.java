// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public interface Player extends CommandSender {

    UUID getUniqueId();

    GameMode getGameMode();

    /** A copy of where the player stands. */
    Location getLocation();

    boolean isOnline();

    void setVelocity(Vector velocity);

    /** The first block along the line of sight that is not in transparent (null: not air), within maxDistance. */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    /** Fails when source has not registered the outgoing channel. */
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
