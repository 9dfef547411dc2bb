// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

    BlockState getState();

    Location getLocation();

    Material getType();

    void setType(Material type);

    Block getRelative(BlockFace face);

    /** Legacy block data, as servers before 1.13 keep it. */
    byte getData();

    void setData(byte data);
}
