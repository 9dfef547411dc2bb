// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    String getName();

    Block getBlockAt(Location location);
}
