// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.block.data;

public interface BlockData {

    /** The block as text, for example minecraft:oak_wall_sign[facing=north,waterlogged=false]. */
    String getAsString();
}
