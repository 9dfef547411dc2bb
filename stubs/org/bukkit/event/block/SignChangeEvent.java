// Stands in for the Bukkit API, which no registry here serves: only the members that SignSystem and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A player wrote a sign; the lines left in the event are the ones the sign gets. */
public class SignChangeEvent extends Event {

    private final Block block;
    private final Player player;
    private final String[] lines;

    public SignChangeEvent(Block block, Player player, String[] lines) {
        this.block = block;
        this.player = player;
        this.lines = lines;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public String[] getLines() {
        return lines;
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }
}
