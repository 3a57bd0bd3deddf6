/*
 * Records a built piece cell by cell into two hash maps keyed by the same packed position, one for
 * block states and one for category bytes, alongside lists of mobs, chests, columns and loose
 * finds. Every recording call widens a shared min/max box, which bounds() reports. slices() later
 * regroups all of it by chunk column (x >> 4, z >> 4) into Slice objects and caches the result on
 * first use. Callers therefore add everything first and slice afterwards. Removal deletes from
 * both maps but leaves the box and any built slices as they were.
 */
package net.valreren.bettershipwrecks.gen;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.EntityType;

/**
 * A piece recorded into an intermediate form: exactly which block each cell
 * carries, which material category it was, and where mobs and chests go. The
 * piece is known before it is drawn anywhere.
 */
public final class Blueprint {

    /**
     * Kinds of a loose find, as Placer places them. 0 is left unused.
     */
    public static final byte GROUND = 1;

    public static final byte SEA = 2;

    public static final byte DRY = 3;

    public static final byte KELP = 4;

    public static final byte WALL = 5;

    /**
     * Block state per packed position; the initial capacity of 1 << 15 (32768) is a size hint, not
     * a limit.
     */
    private final Long2ObjectOpenHashMap<net.valreren.bettershipwrecks.mc.BlockState> blocks =
            new Long2ObjectOpenHashMap<>(1 << 15);
    /**
     * Category byte for the same keys as blocks; put and remove keep the two maps in step unless
     * blocks() is changed directly.
     */
    private final Long2ByteOpenHashMap cats = new Long2ByteOpenHashMap(1 << 15);
    private final List<Mob> mobs = new ArrayList<>();
    private final List<Chest> chests = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final List<Loose> loose = new ArrayList<>();
    /**
     * Running bounds start at the opposite extremes so the first grow call sets both min and max
     * to its point; until then each min exceeds its max.
     */
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

    /**
     * Writing an occupied cell replaces both its state and its category; the bounds only ever
     * widen.
     */
    public void put(final int x, final int y, final int z,
                    final net.valreren.bettershipwrecks.mc.BlockState state, final byte cat) {
        final long k = net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z);
        this.blocks.put(k, state);
        this.cats.put(k, cat);
        grow(x, y, z);
    }

    /**
     * Null when the cell was never put or has been removed.
     */
    public net.valreren.bettershipwrecks.mc.BlockState get(final int x, final int y, final int z) {
        return this.blocks.get(net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z));
    }

    /**
     * Returns 0, the map's default return value, for a cell never put or already removed.
     */
    public byte cat(final int x, final int y, final int z) {
        return this.cats.get(net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z));
    }

    /**
     * Same lookup for a key already packed, such as one taken from blocks() or a Slice's
     * positions.
     */
    public byte cat(final long k) { return this.cats.get(k); }

    /**
     * Presence is tested on the block map, not the category map.
     */
    public boolean has(final int x, final int y, final int z) {
        return this.blocks.containsKey(net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z));
    }

    /**
     * Removing shrinks neither the bounds nor an already built slices() result.
     */
    public void remove(final int x, final int y, final int z) {
        final long k = net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z);
        this.blocks.remove(k);
        this.cats.remove(k);
    }

    /** The backing block map. */
    public Long2ObjectOpenHashMap<net.valreren.bettershipwrecks.mc.BlockState> blocks() {
        // Changes made through this map skip the category map and the bounds.
        return this.blocks;
    }

    /**
     * Mobs are kept in insertion order and duplicates are allowed; each one widens the bounds at
     * its own cell.
     */
    public void mob(final EntityType<?> type, final int x, final int y, final int z, final float yaw) {
        this.mobs.add(new Mob(type, x, y, z, yaw));
        grow(x, y, z);
    }

    /**
     * A chest records only its position and loot table; any chest block must be put separately.
     */
    public void chest(final int x, final int y, final int z, final Loot loot) {
        this.chests.add(new Chest(x, y, z, loot));
        grow(x, y, z);
    }

    /** A column; the bounds also reach three cells below its position. */
    public void column(final int x, final int y, final int z,
                       final net.valreren.bettershipwrecks.mc.BlockState state) {
        this.columns.add(new Column(x, y, z, state));
        grow(x, y - 3, z);
    }

    /**
     * GROUND and KELP finds widen the bounds twice, at the find and 40 cells lower: a find at y =
     * 62 pulls minY down to at most 22.
     */
    public void loose(final int x, final int y, final int z,
                      final net.valreren.bettershipwrecks.mc.BlockState state, final byte kind, final int extra) {
        this.loose.add(new Loose(x, y, z, state, kind, extra));
        grow(x, y, z);
        // kinds GROUND and KELP also reserve the 40 cells below
        if (kind == GROUND || kind == KELP) grow(x, y - 40, z);
    }

    public List<Mob> mobs() { return this.mobs; }
    public List<Chest> chests() { return this.chests; }

    public List<Column> columns() { return this.columns; }

    public List<Loose> loose() { return this.loose; }

    /**
     * Widens the box to include the point; called by every recording method, with a lowered y for
     * columns and for ground or kelp finds.
     */
    private void grow(final int x, final int y, final int z) {
        if (x < this.minX) this.minX = x;
        if (y < this.minY) this.minY = y;
        if (z < this.minZ) this.minZ = z;
        if (x > this.maxX) this.maxX = x;
        if (y > this.maxY) this.maxY = y;
        if (z > this.maxZ) this.maxZ = z;
    }

    /** The extent of everything recorded, blocks and the things standing on them;
     *  an empty box while no block has been put. */
    public net.valreren.bettershipwrecks.mc.BoundingBox bounds() {
        // The check is on blocks alone: mobs, chests, columns or loose finds recorded without any
        // block still give the zero box, and once every block is removed the old extent is dropped
        // the same way.
        return this.blocks.isEmpty()
                ? new net.valreren.bettershipwrecks.mc.BoundingBox(0, 0, 0, 0, 0, 0)
                : new net.valreren.bettershipwrecks.mc.BoundingBox(
                this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    /** How many block cells have been committed. */
    public int size() {
        // Counts distinct cells in the block map, not mobs, chests, columns or loose finds.
        return this.blocks.size();
    }

    /**
     * The blueprint divided by chunk, lazily and once.
     * <p>
     * Built under a lock so two callers cannot both build it. Anything added
     * after the first call would simply not be seen.
     */
    public synchronized Long2ObjectMap<Slice> slices() {
        // The cached result is returned as is; the lock makes the null check and the later store
        // one step.
        if (this.slices != null) return this.slices;
        final Long2ObjectOpenHashMap<Slice> out = new Long2ObjectOpenHashMap<>();
        // Chunk columns come from arithmetic shifts: x = 37 gives 2 and x = -1 gives -1, so
        // negative coordinates fall in the chunk below zero, not chunk 0.
        for (final var e : this.blocks.long2ObjectEntrySet()) {
            final long p = e.getLongKey();
            out.computeIfAbsent(net.valreren.bettershipwrecks.mc.BlockPos
                    .chunkKey(net.valreren.bettershipwrecks.mc.BlockPos.getX(p) >> 4,
                            net.valreren.bettershipwrecks.mc.BlockPos.getZ(p) >> 4), k -> new Slice())
                    .add(p, e.getValue());
        }
        // Entities are filed by their own x and z only, so a chunk may hold a Slice with no blocks
        // at all.
        for (final Mob m : this.mobs)
            out.computeIfAbsent(net.valreren.bettershipwrecks.mc.BlockPos.chunkKey(m.x() >> 4, m.z() >> 4),
                    k -> new Slice()).mobs.add(m);
        for (final Chest c : this.chests)
            out.computeIfAbsent(net.valreren.bettershipwrecks.mc.BlockPos.chunkKey(c.x() >> 4, c.z() >> 4),
                    k -> new Slice()).chests.add(c);
        for (final Column col : this.columns)
            out.computeIfAbsent(net.valreren.bettershipwrecks.mc.BlockPos.chunkKey(col.x() >> 4, col.z() >> 4),
                    k -> new Slice()).columns.add(col);
        for (final Loose loose : this.loose)
            out.computeIfAbsent(net.valreren.bettershipwrecks.mc.BlockPos.chunkKey(loose.x() >> 4, loose.z() >> 4),
                    k -> new Slice()).loose.add(loose);
        // Stored only after the full pass, so a caller waiting on the lock sees the complete map.
        this.slices = out;
        return out;
    }

    /**
     * Null until slices() first runs; read and written only under the instance lock.
     */
    private Long2ObjectMap<Slice> slices;

    /**
     * Everything in one chunk, held apart from every other chunk's. Blocks sit in
     * parallel arrays of positions and states.
     */
    public static final class Slice {
        /**
         * Both arrays start at 64 entries and grow together; only the first size entries are
         * meaningful.
         */
        public long[] positions = new long[64];
        public BlockState[] states = new BlockState[64];
        /**
         * Number of filled entries, which is also the next write index.
         */
        public int size;
        public final List<Mob> mobs = new ArrayList<>();
        public final List<Chest> chests = new ArrayList<>();
        public final List<Column> columns = new ArrayList<>();
        public final List<Loose> loose = new ArrayList<>();

        /**
         * Package-private, so only slices() fills a Slice, in the block map's iteration order.
         */
        void add(final long pos, final BlockState state) {
            // Full arrays double together: the 65th add grows both to 128, keeping index i of
            // positions paired with index i of states.
            if (this.size == this.positions.length) {
                this.positions = java.util.Arrays.copyOf(this.positions, this.size * 2);
                this.states = java.util.Arrays.copyOf(this.states, this.size * 2);
            }
            this.positions[this.size] = pos;
            this.states[this.size] = state;
            this.size++;
        }
    }

    /**
     * A chest location plus the loot table it points at; equal when position and table match.
     */
    public static final class Chest {
        private final int x;
        private final int y;
        private final int z;
        private final Loot table;

        public Chest(final int x, final int y, final int z, final Loot table) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.table = table;
        }

        public int x() { return this.x; }

        public int y() { return this.y; }

        public int z() { return this.z; }

        public Loot table() { return this.table; }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Chest)) return false;
            final Chest other = (Chest) o;
            return this.x == other.x && this.y == other.y && this.z == other.z
                    && Objects.equals(this.table, other.table);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, boxing the coordinates, so equal chests
            // share a hash.
            return Arrays.hashCode(new Object[]{this.x, this.y, this.z, this.table});
        }
    }

    /**
     * A column's recorded position and state; the three cells below that column() adds to the
     * bounds are not stored here.
     */
    public static final class Column {
        private final int x;
        private final int y;
        private final int z;
        private final BlockState state;

        public Column(final int x, final int y, final int z, final BlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }

        public int x() { return this.x; }

        public int y() { return this.y; }

        public int z() { return this.z; }

        public BlockState state() { return this.state; }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Column)) return false;
            final Column other = (Column) o;
            return this.x == other.x && this.y == other.y && this.z == other.z
                    && Objects.equals(this.state, other.state);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.x, this.y, this.z, this.state});
        }
    }

    /**
     * kind and extra are stored as given. Only kinds GROUND and KELP change the bounds, in loose().
     */
    public static final class Loose {
        private final int x;
        private final int y;
        private final int z;
        private final BlockState state;
        private final byte kind;
        private final int extra;

        public Loose(final int x, final int y, final int z, final BlockState state,
                     final byte kind, final int extra) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
            this.kind = kind;
            this.extra = extra;
        }

        public int x() { return this.x; }

        public int y() { return this.y; }

        public int z() { return this.z; }

        public BlockState state() { return this.state; }

        public byte kind() { return this.kind; }

        public int extra() { return this.extra; }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Loose)) return false;
            final Loose other = (Loose) o;
            // kind is compared as a raw byte, so a value outside the five named kinds is stored
            // and compared like any other.
            return this.x == other.x && this.y == other.y && this.z == other.z
                    && Objects.equals(this.state, other.state)
                    && this.kind == other.kind && this.extra == other.extra;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.x, this.y, this.z, this.state, this.kind, this.extra});
        }
    }

    /**
     * A mob's type, block cell and yaw, compared by value.
     */
    public static final class Mob {
        private final EntityType<?> type;
        private final int x;
        private final int y;
        private final int z;
        private final float yaw;

        public Mob(final EntityType<?> type, final int x, final int y, final int z, final float yaw) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }

        public EntityType<?> type() { return this.type; }

        public int x() { return this.x; }

        public int y() { return this.y; }

        public int z() { return this.z; }

        public float yaw() { return this.yaw; }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Mob)) return false;
            final Mob other = (Mob) o;
            // Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, which agrees with
            // the boxed Float hash used in hashCode.
            return Objects.equals(this.type, other.type) && this.x == other.x && this.y == other.y
                    && this.z == other.z && Float.compare(this.yaw, other.yaw) == 0;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.type, this.x, this.y, this.z, this.yaw});
        }
    }
}
