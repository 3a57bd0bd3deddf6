package net.valreren.bettershipwrecks.guide;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.valreren.bettershipwrecks.core.Placer;
import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.core.WorldView;
import net.valreren.bettershipwrecks.gen.B;
import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.Loot;
import net.valreren.bettershipwrecks.gen.Model;
import net.valreren.bettershipwrecks.gen.Palette;
import net.valreren.bettershipwrecks.gen.ShipBuilder;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.WorldPass;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.bettershipwrecks.mc.BlockPos;

/**
 * A ship, sailing or wrecked, built into a block volume and meshed for display.
 * The scene is derived from its spec alone.
 */
final class Scene {

    /**
     * Everything that identifies a scene.
     */
    static final class Spec {
        final ShipType type;
        final Style style;
        /** Null means sailing, otherwise the posture of the wreck. */
        final Wreck wreck;
        final boolean beached;
        final long seed;

        Spec(ShipType type, Style style, Wreck wreck, boolean beached, long seed) {
            this.type = type;
            this.style = style;
            this.wreck = wreck;
            this.beached = beached;
            this.seed = seed;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Spec)) return false;
            Spec s = (Spec) o;
            // Enums are compared by identity, and a null wreck matches only another null wreck.
            return type == s.type && style == s.style && wreck == s.wreck
                && beached == s.beached && seed == s.seed;
        }

        @Override
        public int hashCode() {
            // The long sum is cut to int. Equal specs always give equal hashes, which is all a
            // hash key needs.
            return (int) (seed * 31 + type.ordinal() * 7 + style.ordinal() * 53
                + (wreck == null ? 11 : wreck.ordinal() * 3) + (beached ? 1 : 0));
        }
    }

    /** A chest or drowned marker at a point in the scene. */
    static final class Mark {
        final float x, y, z;
        /** 0 map, 1 supply, 2 generic loot, 3 drowned. */
        final int kind;

        Mark(float x, float y, float z, int kind) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.kind = kind;
        }
    }

    private static final int SEA = 63;
    private static final int FLOOR = 34;

    final Spec spec;
    final List<Mark> marks = new ArrayList<>();

    private Voxels voxels;
    private boolean shore;
    /** Lowest and highest rows of the scene. */
    int bottom;
    int top;

    /** The current mesh and the clip height it was built at. */
    Mesh mesh;
    /**
     * The null mesh check forces the first build, so this start value never has to differ from a
     * real clip.
     */
    int meshClip = Integer.MIN_VALUE;

    final float[] box = new float[6];

    int length;
    /** Width in blocks, not half of it. */
    int beam;
    int guns;
    int chests;
    int crew;
    /** Number of blocks in the ship. */
    int blocks;

    /** Mark counts by kind. */
    final int[] kinds = new int[4];

    /** Swatch colours: hull, lower, deck, trim, sail, flag. */
    final int[] swatches = new int[6];

    private Scene(Spec spec) {
        this.spec = spec;
    }

    /** Builds a sailing ship or a wreck depending on the spec. */
    static Scene build(Spec spec, Mesher mesher) {
        Scene s = new Scene(spec);
        if (spec.wreck == null) s.afloat(mesher);
        else s.wrecked(mesher);
        // The first build is clamped to top, so it covers the whole ship. The box therefore keeps
        // the full extent, however low later clips go.
        s.remesh(mesher, Integer.MAX_VALUE);
        Mesh m = s.mesh;
        s.box[0] = m.minX; s.box[1] = m.minY; s.box[2] = m.minZ;
        s.box[3] = m.maxX; s.box[4] = m.maxY; s.box[5] = m.maxZ;
        return s;
    }

    /** Rebuilds the mesh only when the clip height changes. */
    void remesh(Mesher mesher, int clip) {
        // Every clip at or above top clamps to the same height, so raising the clip past the ship
        // never triggers a rebuild.
        int clamped = Math.min(clip, top);
        if (mesh == null || clamped != meshClip) {
            Mesh m = mesher.build(voxels, clamped);
            // Water is added to the same mesh and at the same clip, so it is rebuilt with the
            // blocks. shore is only ever set for beached wrecks.
            if (shore) water(mesher, m, clamped);
            mesh = m;
            meshClip = clamped;
        }
    }

    /**
     * Steps the seed forward until the noise check passes, trying at most 64
     * seeds; falls back to the original seed.
     */
    private static long sound(long seed) {
        // The search covers seed to seed + 63 and keeps the first one that passes. The sailing
        // ship can therefore be built from a seed other than spec.seed, but the same spec always
        // gives the same ship.
        for (int i = 0; i < 64; i++)
            if (net.valreren.bettershipwrecks.gen.Noise.rand(
                    seed + i, 900, 7, 3, 12345) >= 0.36) return seed + i;
        return seed;
    }

    private void afloat(Mesher mesher) {
        Spec s = spec;
        long seed = sound(s.seed);
        ShipBuilder b = new ShipBuilder(seed, s.type, s.style, -0.25, true);
        Model model = b.build();

        // Copy the model into a blueprint so the world pass can run on it.
        Blueprint bp = new Blueprint();
        for (Long2ObjectMap.Entry<net.valreren.bettershipwrecks.mc.BlockState> e
                : model.blocks().long2ObjectEntrySet()) {
            long key = e.getLongKey();
            bp.put(BlockPos.getX(key), BlockPos.getY(key), BlockPos.getZ(key),
                e.getValue(), model.cat(key));
        }
        WorldPass.run(bp, b,
            new ShipPlanner.Plan(seed, s.type, s.style, Wreck.UPRIGHT, 0, new BlockPos(0, 0, 0), true, 0.0,
                0.0));

        // If the blueprint holds no non-air block, the entries keep their starting MAX/MIN values.
        int[] bounds = bounds(bp);
        voxels = new Voxels(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
        copy(bp);

        // Chest marks sit at the centre of their block.
        for (Model.Chest chest : model.chests)
            marks.add(new Mark(chest.x() + 0.5f, chest.y() + 0.5f, chest.z() + 0.5f,
                kind(chest.loot())));

        bottom = bounds[1];
        top = bounds[4];
        // facts later adds one crew per drowned mark. Sailing ships only get chest marks, so crew
        // stays at the builder's size.
        crew = b.crewSize();
        facts(b, mesher);
    }

    private static int[] bounds(Blueprint bp) {
        int[] v = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (Long2ObjectMap.Entry<net.valreren.bettershipwrecks.mc.BlockState> e
                : bp.blocks().long2ObjectEntrySet()) {
            if (e.getValue().isAir()) continue;
            long key = e.getLongKey();
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
            v[0] = Math.min(v[0], x);
            v[1] = Math.min(v[1], y);
            v[2] = Math.min(v[2], z);
            v[3] = Math.max(v[3], x);
            v[4] = Math.max(v[4], y);
            v[5] = Math.max(v[5], z);
        }
        return v;
    }

    private void copy(Blueprint bp) {
        for (Long2ObjectMap.Entry<net.valreren.bettershipwrecks.mc.BlockState> e
                : bp.blocks().long2ObjectEntrySet()) {
            net.valreren.bettershipwrecks.mc.BlockState st = e.getValue();
            if (st.isAir()) continue;
            long key = e.getLongKey();
            voxels.set(BlockPos.getX(key), BlockPos.getY(key), BlockPos.getZ(key), st);
            // Counts only the non-air cells. The bounds enclose all of them, so none is dropped by
            // the grid.
            blocks++;
        }
    }

    private void facts(ShipBuilder b, Mesher mesher) {
        length = b.len;
        // Both halves plus the centre column. For example, halfBeam 3.5 gives 7 + 1 = 8.
        beam = (int) Math.round(b.halfBeam * 2.0) + 1;
        for (net.valreren.bettershipwrecks.mc.BlockState st : voxels.cells) {
            // Lightning rods are what get counted as guns.
            if (st != null && st.getBlock().id.equals("minecraft:lightning_rod")) guns++;
        }
        for (Mark m : marks) {
            kinds[m.kind]++;
            // Kinds 0 to 2 are chests. Kind 3 is a drowned and counts as crew.
            if (m.kind < 3) chests++;
            else crew++;
        }

        Palette pal = b.pal;
        swatches[0] = mesher.colour(pal.hull.planks.defaultBlockState());
        swatches[1] = mesher.colour(pal.lower.planks.defaultBlockState());
        swatches[2] = mesher.colour(pal.deck.planks.defaultBlockState());
        swatches[3] = mesher.colour(pal.trim.planks.defaultBlockState());
        swatches[4] = dye(pal.sail);
        swatches[5] = dye(pal.flag);
    }

    private static int dye(net.valreren.bettershipwrecks.mc.DyeColor d) {
        final String[] names = {"WHITE", "LIGHT_GRAY", "GRAY", "BLACK", "RED", "BLUE",
            "LIGHT_BLUE", "BROWN", "ORANGE", "GREEN", "PINK", "PURPLE", "CYAN", "YELLOW"};
        final int[] c = {0xE9ECEC, 0x8E8E86, 0x3E4447, 0x1D1D21, 0xA12722, 0x35399D, 0x3AAFD9,
            0x724728, 0xF07613, 0x546D1B, 0xED8DAC, 0x792AAC, 0x158991, 0xF8C627};
        // A colour not in the list gets the first entry's value.
        for (int i = 0; i < names.length; i++) if (names[i].equals(d.name())) return c[i];
        return 0xE9ECEC;
    }

    private static int kind(Loot loot) {
        // Anything other than MAP or SUPPLY, null included, counts as generic loot.
        return loot == Loot.MAP ? 0 : loot == Loot.SUPPLY ? 1 : 2;
    }

    private void wrecked(Mesher mesher) {
        Spec s = spec;
        // A beached wreck is placed at sea level, any other on the seabed height.
        int baseY = s.beached ? SEA : FLOOR;
        ShipPlanner.Plan plan = new ShipPlanner.Plan(
            s.seed, s.type, s.style, s.wreck, 0, new net.valreren.bettershipwrecks.mc.BlockPos(0, baseY, 0),
            s.beached, Settings.decay, Settings.crew);
        Blueprint bp = ShipPlanner.build(plan);

        // Loose gear may lie outside the ship, so it widens the horizontal bounds.
        int[] bounds = bounds(bp);
        // Only x and z are widened. Loose gear never changes the height range.
        for (Blueprint.Loose lo : bp.loose()) {
            bounds[0] = Math.min(bounds[0], lo.x());
            bounds[2] = Math.min(bounds[2], lo.z());
            bounds[3] = Math.max(bounds[3], lo.x());
            bounds[5] = Math.max(bounds[5], lo.z());
        }
        // Margin of seabed around the ship.
        int pad = 3;
        int x0 = bounds[0] - pad;
        int z0 = bounds[2] - pad;
        int x1 = bounds[3] + pad;
        int z1 = bounds[5] + pad;

        // Reach below both the lowest block and the seabed under the base height.
        int gridBottom = Math.min(bounds[1], baseY - 6) - 2;
        // One spare row is kept above the highest block.
        Voxels grid = new Voxels(x0, gridBottom, z0, x1, bounds[4] + 1, z1);
        voxels = grid;

        final long seed = s.seed;
        final boolean ashore = s.beached;

        // Blocks, loot and drowned go through the same placer a save uses.
        Placer.placeAll(new WorldView() {
            @Override public int minY() { return grid.y0 - 1; }
            @Override public int maxY() { return grid.y0 + grid.sy + 1; }
            @Override public int seaLevel() { return SEA; }
            @Override public int floorHeight(int x, int z) { return floor(seed, x, z, ashore); }
            @Override public int probe(int x, int y, int z) {
                // Placed blocks first, then the generated seabed and sea.
                net.valreren.bettershipwrecks.mc.BlockState st = grid.get(x, y, z);
                if (st != null) {
                    // Placed cells report the same codes as the generated fallback below.
                    if (st.isAir()) return AIR | REPLACEABLE;
                    String id = st.getBlock().id;
                    if (id.equals("minecraft:water")) return WATER | SOURCE | REPLACEABLE;
                    int f = st.blocksMotion() ? SOLID : 0;
                    return f | (id.equals("minecraft:chest") ? CHEST : 0);
                }
                if (y < floor(seed, x, z, ashore)) return SOLID;
                if (y < SEA) return WATER | SOURCE | REPLACEABLE;
                return AIR | REPLACEABLE;
            }
            @Override public void set(int x, int y, int z,
                    net.valreren.bettershipwrecks.mc.BlockState state, boolean physics) {
                // The physics flag is ignored, so every write overwrites the cell.
                grid.set(x, y, z, state);
            }
            @Override public void setLoot(int x, int y, int z, Loot loot) {
                marks.add(new Mark(x + 0.5f, y + 0.5f, z + 0.5f, kind(loot)));
            }
            @Override public void spawnDrowned(double x, double y, double z, float yaw) {
                // Drowned positions are already fractional, so they are only lifted by 0.9 and not
                // centred.
                marks.add(new Mark((float) x, (float) y + 0.9f, (float) z, 3));
            }
            // The whole scene lives in memory, so there is nothing to load.
            @Override public void loadChunk(int cx, int cz) { }
        }, bp, plan);

        // Seabed: an oval patch of sand and gravel a few blocks deep under the
        // floor; everything outside the oval is cleared.
        net.valreren.bettershipwrecks.mc.BlockState sand = B.SAND;
        net.valreren.bettershipwrecks.mc.BlockState gravel = B.GRAVEL;
        boolean cold = s.style == Style.COLD || s.style == Style.FROZEN;
        float cx = (x0 + x1) / 2f, cz = (z0 + z1) / 2f;
        // The extra half block keeps edge columns just inside the oval before noise is added.
        float hx = (x1 - x0) / 2f + 0.5f, hz = (z1 - z0) / 2f + 0.5f;
        int foundation = Integer.MAX_VALUE;
        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                float nx = (x - cx) / hx, nz = (z - cz) / hz;
                // Fourth powers give a squarish oval; noise roughens its edge.
                double d = nx * nx * nx * nx + nz * nz * nz * nz
                    + (net.valreren.bettershipwrecks.gen.Noise.smooth(
                    seed, x, 0, z, 5.0, 7711) - 0.5) * 0.2;
                int surface = floor(seed, x, z, ashore);
                if (d > 1.0) {
                    // Columns outside the oval lose everything, ship blocks included.
                    for (int y = grid.y0; y < grid.y0 + grid.sy; y++) grid.set(x, y, z, null);
                    continue;
                }
                // Fill up to four empty cells below the floor height.
                for (int py = surface - 1; py >= surface - 4 && py >= grid.y0; py--) {
                    if (grid.get(x, py, z) != null) continue;
                    // Cold styles swap which material the noise picks.
                    boolean wash = cold != (net.valreren.bettershipwrecks.gen.Noise.smooth(
                        seed, x, py, z, 6.0, 7712) > 0.7);
                    grid.set(x, py, z, wash ? gravel : sand);
                }
                // If no column falls inside the oval, this stays MAX_VALUE, and bottom follows it.
                foundation = Math.min(foundation, surface - 4);
            }
        }

        // Drop air and water cells and find the highest remaining row.
        int rim = Integer.MIN_VALUE;
        // y is the outermost index, so i / area gives the row.
        int area = grid.sx * grid.sz;
        for (int i = 0; i < grid.cells.length; i++) {
            net.valreren.bettershipwrecks.mc.BlockState st = grid.cells[i];
            if (st == null) continue;
            String id = st.getBlock().id;
            boolean liquid = id.equals("minecraft:water");
            // Air and water are dropped so only solids get meshed. The water surface is drawn
            // separately.
            if (st.isAir() || liquid) {
                grid.cells[i] = null;
                continue;
            }
            rim = Math.max(rim, grid.y0 + i / area);
        }
        // Taken from the blueprint, so the seabed fill is not counted, nor its air and water.
        blocks = 0;
        for (net.valreren.bettershipwrecks.mc.BlockState st : bp.blocks().values()) {
            if (!st.isAir() && !st.getBlock().id.equals("minecraft:water")) blocks++;
        }
        bottom = Math.max(grid.y0, foundation);
        top = rim;
        shore = s.beached;
        // A fresh builder from the spec seed supplies length, beam and palette. The grid already
        // holds the placed blocks.
        facts(new ShipBuilder(s.seed, s.type, s.style, Settings.decay, s.beached), mesher);
    }

    /** The seabed height of a column. */
    static int floor(long seed, int x, int z, boolean beached) {
        double slope = (net.valreren.bettershipwrecks.gen.Noise.smooth(
            seed, x, 0, z, 9.0, 7701) - 0.5) * 3.0;
        // Beached floors fall 0.16 per block along x. With zero slope, x = 0 gives SEA + 1 and x =
        // 25 gives SEA - 3.
        return beached ? SEA + (int) Math.round(1.0 - x * 0.16 + slope * 0.5) : FLOOR + (int) Math.round(slope);
    }

    /** A water surface over every open column that has something below sea level. */
    private void water(Mesher mesher, Mesh mesh, int clip) {
        // The surface sits in the row below sea level and disappears once the clip drops under it.
        int y = 62;
        if (y > clip) return;
        Voxels v = voxels;
        Textures.Tex water = mesher.waterTexture();
        for (int z = v.z0; z < v.z0 + v.sz; z++) {
            for (int x = v.x0; x < v.x0 + v.sx; x++) {
                // Only columns where both the water row and the row above it are empty get a
                // surface.
                if (v.get(x, y, z) != null || v.get(x, y + 1, z) != null) continue;
                if (!column(x, z)) continue;
                mesh.add(water, Mesh.UP, 0, x, y + 0.85f, z,
                    1, 0, 0, 0, 0, 1, 0, 0, 16, 16);
            }
        }
    }

    private boolean column(int x, int z) {
        Voxels v = voxels;
        // A column gets water only if something lies below the water row.
        for (int y = 61; y >= v.y0; y--) if (v.get(x, y, z) != null) return true;
        return false;
    }
}
