// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A copy of a block; changes reach the world through update. */
public interface BlockState {

    Material getType();

    Block getBlock();

    Location getLocation();

    BlockData getBlockData();

    boolean update(boolean force);
}
