/*
 * Pushes survival and adventure players away when they move into a registered sign block or the
 * block directly above or below one, as long as Settings.BlockVelocity is true. Players in other
 * game modes pass freely.
 */
package net.pelnovia.signsystem.listeners;

import net.pelnovia.signsystem.SignSystem;
import net.pelnovia.signsystem.utils.SignUtils;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMoveListener implements Listener {

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        SignSystem signSystem = SignSystem.getInstance();
        SignUtils signUtils = signSystem.getSignUtils();

        Player p = e.getPlayer();

        // Creative and spectator players return here before the config is read.
        if(!p.getGameMode().equals(GameMode.SURVIVAL) && !p.getGameMode().equals(GameMode.ADVENTURE)) {
            return;
        }
        if(!signSystem.getFileUtils().getConfig().getBoolean("Settings.BlockVelocity")) {
            return;
        }
        // The destination block is checked, so the push happens as the player steps into the sign
        // area rather than after they are already there.
        Block b = e.getTo().getBlock();
        if(signUtils.isSignLocation(b) || signUtils.isSignLocation(b.getRelative(BlockFace.UP)) || signUtils.isSignLocation(b.getRelative(BlockFace.DOWN))) {
            // The facing direction of the starting location is reversed and scaled by 1.25, and Y
            // is set to 0.25. The player is thrown back against where they look, with a small
            // lift.
            p.setVelocity(e.getFrom().getDirection().multiply(-1.25).setY(.25));
        }
    }
}
