/*
 * Holds a piece in memory as two hash maps keyed by the same packed position, one for block states
 * and one for category bytes (HULL through SAIL, with 0 meaning no cell). Public lists of chests
 * and debris sit beside the maps. set() is the single writer that keeps both maps and a min/max
 * box in step; room() and chest() go through it with fixed categories, while debris() only appends
 * to its list. Readers query cells by coordinates or by a key from key(), and solid() treats
 * absent cells and ROOM air alike as empty.
 */
package net.valreren.bettershipwrecks.gen;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.valreren.bettershipwrecks.mc.BlockState;

/**
 * A piece, held as a whole: each cell's block and category, plus its chests and
 * debris.
 */
public final class Model {

    public static final byte HULL = 1;
    public static final byte DECK = 2;
    /** Air inside the hull; not counted as solid. */
    public static final byte ROOM = 3;
    public static final byte RIG = 4;
    public static final byte PROP = 5;
    public static final byte SAIL = 6;

    private final Long2ObjectOpenHashMap<net.valreren.bettershipwrecks.mc.BlockState> blocks =
            new Long2ObjectOpenHashMap<>(1 << 14);
    private final Long2ByteOpenHashMap cats = new Long2ByteOpenHashMap(1 << 14);

    public final List<Chest> chests = new ArrayList<>();
    public final List<Debris> debris = new ArrayList<>();

    /**
     * These start at opposite extremes, so before the first set minX exceeds maxX; the getters
     * return the raw values with no empty check.
     */
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

    /**
     * Uses the same packing as Blueprint, so keys from blocks() here can be passed straight to
     * get(long) and cat(long).
     */
    public static long key(final int x, final int y, final int z) {
        return net.valreren.bettershipwrecks.mc.BlockPos.asLong(x, y, z);
    }

    /**
     * Overwriting a cell replaces its state and category together; the box only widens, so
     * remove() never shrinks it.
     */
    public void set(final int x, final int y, final int z,
                    final net.valreren.bettershipwrecks.mc.BlockState s, final byte cat) {
        final long k = key(x, y, z);
        this.blocks.put(k, s);
        this.cats.put(k, cat);
        if (x < this.minX) this.minX = x;
        if (y < this.minY) this.minY = y;
        if (z < this.minZ) this.minZ = z;
        if (x > this.maxX) this.maxX = x;
        if (y > this.maxY) this.maxY = y;
        if (z > this.maxZ) this.maxZ = z;
    }

    /**
     * Marks interior air: the cell is present for has() but solid() reports false.
     */
    public void room(final int x, final int y, final int z) {
        set(x, y, z, B.ROOM, ROOM);
    }

    public net.valreren.bettershipwrecks.mc.BlockState get(final int x, final int y, final int z) {
        return this.blocks.get(key(x, y, z));
    }

    public net.valreren.bettershipwrecks.mc.BlockState get(final long k) {
        return this.blocks.get(k);
    }

    /**
     * Returns 0 for any cell never set, which sits below every named category.
     */
    public byte cat(final int x, final int y, final int z) {
        return this.cats.get(key(x, y, z));
    }

    public byte cat(final long k) {
        return this.cats.get(k);
    }

    public boolean has(final int x, final int y, final int z) {
        return this.blocks.containsKey(key(x, y, z));
    }

    /**
     * With cat 0 this matches every empty cell, since absent keys read as 0.
     */
    public boolean is(final int x, final int y, final int z, final byte cat) {
        return this.cats.get(key(x, y, z)) == cat;
    }

    /** Whether the cell holds anything other than room air. */
    public boolean solid(final int x, final int y, final int z) {
        // An absent cell reads as category 0 and so is not solid either.
        final byte c = cat(x, y, z);
        return c != 0 && c != ROOM;
    }

    public void remove(final int x, final int y, final int z) {
        final long k = key(x, y, z);
        this.blocks.remove(k);
        this.cats.remove(k);
    }

    /** Places a chest with the given facing and records its loot table. */
    public void chest(final int x, final int y, final int z,
                      final net.valreren.bettershipwrecks.mc.Direction facing, final Loot table) {
        set(x, y, z, B.chest(facing), PROP);
        // Recorded after the block, which carries the PROP category so solid() is true there;
        // calling twice on one cell adds a second list entry while the block is simply replaced.
        this.chests.add(new Chest(x, y, z, table));
    }

    /**
     * A linear scan over chests, so cost grows with their count; remove() on the cell leaves the
     * chest listed and still found here.
     */
    public boolean isChest(final int x, final int y, final int z) {
        for (final var c : this.chests) {
            if (c.x() == x && c.y() == y && c.z() == z) return true;
        }
        return false;
    }

    public void debris(final int x, final int y, final int z, final net.valreren.bettershipwrecks.mc.BlockState s) {
        // Debris lives only in its list; it adds no cell and does not widen the bounds.
        this.debris.add(new Debris(x, y, z, s));
    }

    public Long2ObjectOpenHashMap<net.valreren.bettershipwrecks.mc.BlockState> blocks() {
        // Edits through the returned map skip the category map and the bounds.
        return this.blocks;
    }

    public int size() {
        // Counts every stored cell, ROOM air included.
        return this.blocks.size();
    }

    public int minX() {
        return this.minX;
    }

    public int minY() {
        return this.minY;
    }

    public int minZ() {
        return this.minZ;
    }

    public int maxX() {
        return this.maxX;
    }

    public int maxY() {
        return this.maxY;
    }

    public int maxZ() {
        return this.maxZ;
    }

    /**
     * Position and loot table of a chest, with value equality over all four fields.
     */
    public static final class Chest {
        private final int x;
        private final int y;
        private final int z;
        private final Loot loot;

        public Chest(final int x, final int y, final int z, final Loot loot) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.loot = loot;
        }

        public int x() {
            return this.x;
        }

        public int y() {
            return this.y;
        }

        public int z() {
            return this.z;
        }

        public Loot loot() {
            return this.loot;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Chest)) return false;
            final Chest other = (Chest) o;
            return this.x == other.x && this.y == other.y && this.z == other.z
                    && Objects.equals(this.loot, other.loot);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.x, this.y, this.z, this.loot});
        }
    }

    /**
     * One debris entry, a position and block state, equal by value.
     */
    public static final class Debris {
        private final int x;
        private final int y;
        private final int z;
        private final BlockState state;

        public Debris(final int x, final int y, final int z, final BlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }

        public int x() {
            return this.x;
        }

        public int y() {
            return this.y;
        }

        public int z() {
            return this.z;
        }

        public BlockState state() {
            return this.state;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Debris)) return false;
            final Debris other = (Debris) o;
            return this.x == other.x && this.y == other.y && this.z == other.z
                    && Objects.equals(this.state, other.state);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.x, this.y, this.z, this.state});
        }
    }
}
