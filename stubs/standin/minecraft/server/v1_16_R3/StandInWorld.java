// Stand-in Minecraft server (stubs/), not a real one: its single world, a map of blocks that are
// air unless set. Signs keep four lines and, on a wall, the way they face.
package standin.minecraft.server.v1_16_R3;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;

public class StandInWorld implements World {

    private final String name;
    private final Map<String, BlockInfo> blocks = new HashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public StandInBlock getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    /** OAK_SIGN, OAK_WALL_SIGN and the like. */
    static boolean isSign(Material type) {
        return type.name().endsWith("_SIGN");
    }

    private static String key(int x, int y, int z) {
        return x + " " + y + " " + z;
    }

    /** What is stored of one block. */
    static final class BlockInfo {
        Material type;
        BlockFace facing;
        byte data;
        String[] lines = {"", "", "", ""};

        BlockInfo(Material type, BlockFace facing) {
            this.type = type;
            this.facing = facing;
        }
    }

    public final class StandInBlock implements Block {

        private final int x;
        private final int y;
        private final int z;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        BlockInfo info() {
            BlockInfo info = blocks.get(key(x, y, z));
            return info != null ? info : new BlockInfo(Material.AIR, null);
        }

        /** Sets the block; a wall sign takes facing, anything else null. */
        public void place(Material type, BlockFace facing) {
            if (type == Material.AIR) {
                blocks.remove(key(x, y, z));
            } else {
                blocks.put(key(x, y, z), new BlockInfo(type, facing));
            }
        }

        public String[] getLines() {
            return info().lines.clone();
        }

        public void setLines(String[] lines) {
            info().lines = lines.clone();
        }

        @Override
        public BlockState getState() {
            BlockInfo info = info();
            return isSign(info.type) ? new SignState(this, info) : new State(this, info);
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }

        @Override
        public Material getType() {
            return info().type;
        }

        @Override
        public void setType(Material type) {
            place(type, null);
        }

        @Override
        public Block getRelative(BlockFace face) {
            return new StandInBlock(x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        @Override
        public byte getData() {
            return info().data;
        }

        @Override
        public void setData(byte data) {
            if (getType() != Material.AIR) {
                info().data = data;
            }
        }
    }

    /** A copy of a block, written back by update. */
    static class State implements BlockState {

        final StandInBlock block;
        final Material type;
        final BlockFace facing;

        State(StandInBlock block, BlockInfo info) {
            this.block = block;
            this.type = info.type;
            this.facing = info.facing;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public Block getBlock() {
            return block;
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public BlockData getBlockData() {
            String text = "minecraft:" + type.name().toLowerCase(Locale.ROOT);
            if (facing != null) {
                // Whatever was placed, waterlogged always reads false and a sign with no facing
                // always reads rotation 0, unlike Bukkit, where these properties come from the
                // block's real state.
                text += "[facing=" + facing.name().toLowerCase(Locale.ROOT) + ",waterlogged=false]";
            } else if (isSign(type)) {
                text += "[rotation=0,waterlogged=false]";
            }
            String asString = text;
            // The returned data gives only its text form, unlike Bukkit's BlockData, which also
            // gives the material and other methods.
            return () -> asString;
        }

        @Override
        public boolean update(boolean force) {
            if (!force && block.getType() != type) {
                return false;
            }
            block.place(type, facing);
            return true;
        }
    }

    static final class SignState extends State implements Sign {

        private final String[] lines;

        SignState(StandInBlock block, BlockInfo info) {
            super(block, info);
            lines = info.lines.clone();
        }

        @Override
        public void setLine(int index, String line) {
            lines[index] = line;
        }

        @Override
        public boolean update(boolean force) {
            if (!super.update(force)) {
                return false;
            }
            block.setLines(lines);
            return true;
        }
    }
}
