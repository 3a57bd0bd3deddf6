// Stand-in for Minecraft's ServerLevel: a world in memory. Its terrain is a plain coast along
// x = 0 (ocean to the west, deepening away from the coast, a beach, land to the east), the
// ocean's temperature in bands of z, a small vanilla shipwreck at the vanilla grid's starts, and
// over that the blocks written into it, with chests' loot tables and mobs. Saved in the world folder.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ShortMap;
import it.unimi.dsi.fastutil.longs.Long2ShortOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.valreren.tonistructures.api.Grid;
import net.valreren.tonistructures.api.Palette;

public final class ServerLevel {
    public static final int SEA_LEVEL = 63, MIN_Y = -64, MAX_Y = 319;
    /** The beach runs from x = 0 to here; land lies east of it. */
    static final int BEACH_END = 96;
    /** West of this the ocean is deep. */
    static final int DEEP = -320;
    /** The vanilla shipwreck's grid. */
    public static final Grid SHIPWRECKS = new Grid(24, 4, 165745295);
    static final String[] BANDS = {"warm", "lukewarm", "", "cold", "frozen"};

    /** The stand-in game's blocks: what the game registers. */
    public static final List<String> BLOCKS = ids("air cave_air water bedrock stone dirt grass_block sand gravel"
            + " sandstone snow_block snow ice packed_ice blue_ice iron_block gold_block cartography_table bookshelf"
            + " cobweb seagrass tall_seagrass kelp kelp_plant magma_block hay_block bone_block composter cauldron"
            + " crafting_table glass_pane iron_bars iron_chain lightning_rod end_rod lantern soul_lantern torch chest"
            + " barrel ladder anvil chipped_anvil damaged_anvil sea_pickle bell"
            + " white_wool black_wool red_wool light_gray_wool gray_wool yellow_wool blue_wool brown_wool orange_wool"
            + " green_wool pink_wool light_blue_wool purple_wool cyan_wool"
            + " %oak %spruce %birch %jungle %acacia %dark_oak %mangrove %cherry %pale_oak"
            + " *tube *brain *bubble *fire *horn");
    /** Blocks without a collision shape. */
    static final Set<String> PASSABLE = new HashSet<>(ids("air cave_air water seagrass tall_seagrass kelp kelp_plant"
            + " cobweb snow torch *tube *brain *bubble *fire *horn"));
    static final Set<String> REPLACEABLE = new HashSet<>(ids("air cave_air water seagrass tall_seagrass snow"));

    public final long seed;
    private final Long2ShortOpenHashMap blocks = new Long2ShortOpenHashMap();
    /** Highest written y per column, so height scans start low. */
    private final Long2IntOpenHashMap columnTop = new Long2IntOpenHashMap();
    private final Long2ObjectOpenHashMap<String> loot = new Long2ObjectOpenHashMap<>();
    private final List<String> mobs = new ArrayList<>();
    /** Chunks whose structures have been placed. */
    public final LongOpenHashSet generated = new LongOpenHashSet();

    public ServerLevel(long seed) {
        this.seed = seed;
        columnTop.defaultReturnValue(Integer.MIN_VALUE);
    }

    /** "%wood" gives the wood's planks, logs, stairs and so on; "*coral" the coral's blocks. */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String word : list.split(" ")) {
            if (word.startsWith("%")) {
                String w = word.substring(1);
                for (String shape : new String[]{"%s_planks", "%s_log", "%s_wood", "stripped_%s_log", "stripped_%s_wood",
                        "%s_slab", "%s_stairs", "%s_fence", "%s_fence_gate", "%s_trapdoor", "%s_door"})
                    out.add("minecraft:" + String.format(shape, w));
            } else if (word.startsWith("*")) {
                String c = word.substring(1);
                for (String shape : new String[]{"%s_coral_block", "dead_%s_coral_block", "%s_coral", "%s_coral_fan",
                        "%s_coral_wall_fan", "dead_%s_coral_wall_fan"})
                    out.add("minecraft:" + String.format(shape, c));
            } else {
                out.add("minecraft:" + word);
            }
        }
        return out;
    }

    static long key(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    // ---- the coast ----

    /** The y of the highest solid terrain block. */
    static int ground(int x, int z) {
        if (x < 0) return SEA_LEVEL - 2 - Math.min(32, 1 + (-x) / 12);
        if (x < BEACH_END) return SEA_LEVEL - 1 + x / 32;
        return SEA_LEVEL + 3 + Math.min(10, (x - BEACH_END) / 16);
    }

    /** The temperature band of a z: warm, lukewarm, temperate (""), cold or frozen. */
    static String band(int z) {
        return BANDS[Math.floorMod(Math.floorDiv(z + 128, 256) + 2, 5)];
    }

    public String biome(int x, int z) {
        String band = band(z);
        if (x < 0) {
            boolean deep = x < DEEP && !band.equals("warm");
            return "minecraft:" + (deep ? "deep_" : "") + (band.isEmpty() ? "" : band + "_") + "ocean";
        }
        boolean snowy = band.equals("frozen");
        return "minecraft:" + (snowy ? "snowy_" : "") + (x < BEACH_END ? "beach" : "plains");
    }

    private String terrain(int x, int y, int z) {
        if (y == MIN_Y) return "minecraft:bedrock";
        String wreck = vanillaWreck(x, y, z);
        if (wreck != null) return wreck;
        int ground = ground(x, z);
        if (y <= ground - 4) return "minecraft:stone";
        if (y <= ground) {
            if (x >= BEACH_END) return y == ground ? "minecraft:grass_block" : "minecraft:dirt";
            String band = band(z);
            return x < 0 && (band.equals("cold") || band.equals("frozen")) ? "minecraft:gravel" : "minecraft:sand";
        }
        return y < SEA_LEVEL ? "minecraft:water" : "minecraft:air";
    }

    // ---- the vanilla shipwreck ----

    /** The vanilla shipwreck's box {minX, minY, minZ, maxX, maxY, maxZ} at a start chunk, or null. */
    public int[] vanillaBox(int chunkX, int chunkZ) {
        int bx = (chunkX << 4) + 8, bz = (chunkZ << 4) + 8;
        String biome = biome(bx, bz);
        if (!biome.contains("ocean") && !biome.contains("beach")) return null;
        int y = ground(bx, bz) + 1;
        return new int[]{bx - 2, y, bz - 4, bx + 2, y + 4, bz + 4};
    }

    /** A small hull: a plank floor and sides, a log mast and a treasure chest. */
    private String vanillaWreck(int x, int y, int z) {
        int[] start = SHIPWRECKS.start(seed, SHIPWRECKS.region(x >> 4), SHIPWRECKS.region(z >> 4));
        int bx = (start[0] << 4) + 8, bz = (start[1] << 4) + 8;
        if (Math.abs(x - bx) > 2 || Math.abs(z - bz) > 4) return null;
        int[] box = vanillaBox(start[0], start[1]);
        if (box == null || y < box[1] || y > box[4]) return null;
        int dy = y - box[1], dx = Math.abs(x - bx);
        if (x == bx && z == bz) return "minecraft:oak_log";
        if (dy == 0) return "minecraft:oak_planks";
        if (dy == 1 && x == bx && z == bz + 2) return "minecraft:chest";
        if (dy <= 2 && (dx == 2 || Math.abs(z - bz) == 4)) return dy == 2 ? "minecraft:oak_slab" : "minecraft:oak_planks";
        return null;
    }

    /** The chest of a vanilla shipwreck, which the terrain holds without a written block. */
    private String vanillaLoot(int x, int y, int z) {
        return "minecraft:chest".equals(vanillaWreck(x, y, z)) ? "minecraft:chests/shipwreck_treasure" : null;
    }

    // ---- blocks ----

    /** The palette id of the block there. */
    public short block(int x, int y, int z) {
        if (y < MIN_Y || y > MAX_Y) return Palette.AIR;
        long k = key(x, y, z);
        if (blocks.containsKey(k)) return blocks.get(k);
        return Palette.id(terrain(x, y, z));
    }

    public void set(int x, int y, int z, short id) {
        if (y < MIN_Y || y > MAX_Y) return;
        blocks.put(key(x, y, z), id);
        long c = column(x, z);
        if (y > columnTop.get(c)) columnTop.put(c, y);
        if (!Palette.state(id).startsWith("minecraft:chest")) loot.remove(key(x, y, z));
    }

    public void setLoot(int x, int y, int z, String table) {
        loot.put(key(x, y, z), table);
    }

    public String loot(int x, int y, int z) {
        String table = loot.get(key(x, y, z));
        return table != null || blocks.containsKey(key(x, y, z)) ? table : vanillaLoot(x, y, z);
    }

    public void addMob(int x, int y, int z, String type) {
        mobs.add(type + " " + x + " " + y + " " + z);
    }

    /** Mobs as "type x y z". */
    public List<String> mobs() {
        return mobs;
    }

    /** The y above the highest block that matches, scanning down from the highest possible. */
    private int height(int x, int z, boolean motion) {
        int top = Math.max(SEA_LEVEL + 20, columnTop.get(column(x, z)));
        for (int y = Math.min(top, MAX_Y); y >= MIN_Y; y--) {
            String state = Palette.state(block(x, y, z));
            if (motion ? !Boolean.FALSE.equals(blocksMotion(state)) : !state.startsWith("minecraft:air")
                    && !state.startsWith("minecraft:cave_air")) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    public int floor(int x, int z) {
        return height(x, z, true);
    }

    public int surface(int x, int z) {
        return height(x, z, false);
    }

    /** The game's knowledge of a state's collision; null for blocks it does not register itself. */
    public static Boolean blocksMotion(String state) {
        String id = idOf(state);
        if (!BLOCKS.contains(id)) return null;
        if (id.equals("minecraft:snow")) return !state.contains("layers=1");
        return !PASSABLE.contains(id);
    }

    static String idOf(String state) {
        int bracket = state.indexOf('[');
        return bracket < 0 ? state : state.substring(0, bracket);
    }

    /** Bits: 1 air, 2 water, 0x10 replaceable, 0x20 a water source, 0x40 blocks motion. */
    public int probe(int x, int y, int z) {
        String state = Palette.state(block(x, y, z));
        String id = idOf(state);
        int bits = 0;
        if (id.equals("minecraft:air") || id.equals("minecraft:cave_air")) bits |= 1;
        boolean wet = id.equals("minecraft:water") || id.contains("seagrass") || id.startsWith("minecraft:kelp")
                || state.contains("waterlogged=true");
        if (wet) bits |= 2 | 0x20;
        if (REPLACEABLE.contains(id)) bits |= 0x10;
        if (!Boolean.FALSE.equals(blocksMotion(state))) bits |= 0x40;
        return bits;
    }

    // ---- the world folder ----

    public void save(Path dir) throws IOException {
        Files.createDirectories(dir);
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(dir.resolve("level.dat"))))) {
            out.writeInt(blocks.size());
            for (Long2ShortMap.Entry e : blocks.long2ShortEntrySet()) {
                out.writeLong(e.getLongKey());
                out.writeUTF(Palette.state(e.getShortValue()));
            }
            out.writeInt(loot.size());
            for (Map.Entry<Long, String> e : loot.entrySet()) {
                out.writeLong(e.getKey());
                out.writeUTF(e.getValue());
            }
            out.writeInt(mobs.size());
            for (String mob : mobs) out.writeUTF(mob);
            out.writeInt(generated.size());
            for (long chunk : generated) out.writeLong(chunk);
        }
    }

    public void load(Path dir) throws IOException {
        Path file = dir.resolve("level.dat");
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            for (int i = in.readInt(); i > 0; i--) {
                long k = in.readLong();
                String state = in.readUTF();
                set((int) (k >> 38), (int) (k << 52 >> 52), (int) (k << 26 >> 38), Palette.id(state));
            }
            for (int i = in.readInt(); i > 0; i--) loot.put(in.readLong(), in.readUTF());
            for (int i = in.readInt(); i > 0; i--) mobs.add(in.readUTF());
            for (int i = in.readInt(); i > 0; i--) generated.add(in.readLong());
        }
    }
}
