/*
 * When a player in creative mode breaks a block that SignUtils reports as a sign location, the
 * stored sign with that block's ID is removed and the player is sent the configured deletion
 * message. The break itself is never cancelled here.
 */
package net.pelnovia.signsystem.listeners;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.SignUtils;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();

        Player p = e.getPlayer();
        Block b = e.getBlock();

        // Only creative mode is checked. In any other game mode, breaking the block leaves the
        // stored sign entry untouched.
        if(p.getGameMode().equals(GameMode.CREATIVE)) {
            if(signUtils.isSignLocation(b)) {
                signUtils.removeSign(signUtils.getSignID(b));
                p.sendMessage(signSystem.getUtils().getPrefix() + signSystem.getFileUtils().getConfigString("Messages.SignDeleted"));
            }
        }
    }
}
