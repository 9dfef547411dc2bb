package net.pelnovia.signsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CreateSignCommandTest extends ServerTestBase {

    /**
     * A wall sign at 0 65 2 facing north whose lines carry no sign tag, so only /createsign can
     * register it.
     */
    private static final String PLAIN_SIGN = "sign Steve 0 65 2 north ||| ";

    @Test
    void createSignSavesDrawsAndColoursTheSignLookedAt() {
        lobby();
        assertTrue(run(PLAIN_SIGN, "Steve /createsign lobby Lobby1 127.0.0.1 " + PORT).contains("§eThe sign was created§7!"));
        YamlConfiguration signs = signs();
        assertEquals(1, signs.getInt("Signs"));
        assertEquals("0 65 2 world 127.0.0.1 " + PORT + " Lobby1 LOBBY", signs.getString("SIGN0.X") + " " + signs.getString("SIGN0.Y") + " "
                + signs.getString("SIGN0.Z") + " " + signs.getString("SIGN0.World") + " " + signs.getString("SIGN0.Address") + " "
                + signs.getInt("SIGN0.Port") + " " + signs.getString("SIGN0.ServerName") + " " + signs.getString("SIGN0.Group"));
        // The wait lets an update draw the sign; 0 65 3 is the block behind a north-facing sign at
        // z 2, and a server at 3/20 colours it lime.
        assertEquals("OAK_WALL_SIGN: LOBBY 1 | [§aLobby§r] | Hello | 3/20\nLIME_TERRACOTTA\n", run("wait 2", "show 0 65 2", "show 0 65 3"));
    }

    @Test
    void createSignRefusesNoSignAnUnknownGroupAndARegisteredSign() {
        lobby();
        String create = "Steve /createsign lobby Lobby1 127.0.0.1 " + PORT;
        assertTrue(run(create).contains("§cYou have to look at a sign§7!"));
        // The sign is in place, but GAMES was never created, so the group check refuses it.
        assertTrue(run(PLAIN_SIGN, "Steve /createsign games Games1 127.0.0.1 " + PORT).contains("§cThe group §aGAMES §cdoes not exist§7!"));
        run(create);
        // The first run registered the sign, so a second run at the same block is refused and the
        // count stays at 1.
        assertTrue(run(create).contains("§cThere is already a sign registered at this location"));
        assertEquals(1, signs().getInt("Signs"));
    }

    @Test
    void createSignForAnOfflineServerLeavesTheBlockWithUpdateBlockOff() throws Exception {
        // The setting goes in before lobby(), because restartWith starts a fresh server without
        // Steve or the group.
        restartWith("  UpdateBlock: false\n");
        lobby();
        World world = Bukkit.getWorld("world");
        // The block is lime before the sign exists, so finding it still lime shows that the
        // offline update did not turn it red.
        world.getBlockAt(new Location(world, 0, 65, 3)).setType(Material.LIME_TERRACOTTA);
        run(PLAIN_SIGN, "Steve /createsign lobby Lobby1 127.0.0.1 " + closedPort());
        String shown = run("wait 5", "show 0 65 2", "show 0 65 3");
        assertTrue(shown.startsWith("OAK_WALL_SIGN: LOBBY 1 | [§cOffline§r] |  | •"), shown);
        assertTrue(shown.endsWith("\nLIME_TERRACOTTA\n"), shown);
    }
}
