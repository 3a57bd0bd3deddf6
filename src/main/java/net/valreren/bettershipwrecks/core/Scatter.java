/*
 * Decides where natural wrecks go and writes the part of each that falls inside a chunk being
 * generated. decorate finds the regions whose candidate could reach the chunk and derives each
 * region's candidate chunk from a Random seeded by that region. It then asks planAt for a plan;
 * planAt consults a shared LRU cache before computePlan samples biome and floor height through
 * Terrain. The blueprint is placed clipped to the chunk's column, so each chunk a wreck covers
 * writes its own slice.
 */
package net.valreren.bettershipwrecks.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BoundingBox;

/**
 * Natural ship wrecks: one candidate per region of chunks, kept at a distance from the
 * region's far edges.
 */
public final class Scatter {
    private Scatter() {}

    /** World queries needed to plan natural wrecks. */
    public interface Terrain {
        String biomePath(int x, int y, int z);

        int baseHeight(int x, int z, boolean oceanFloor);

        int seaLevel();
    }

    /**
     * Regions are SPACING chunks wide and the candidate sits in the first SPACING - SEPARATION
     * chunks, so candidates in neighbouring regions are at least SEPARATION + 1 chunks apart.
     */
    private static final int SPACING = 24;
    private static final int SEPARATION = 4;
    private static final int SALT = 165745295;
    /**
     * A wreck is written into chunks up to this many chunks from its centre chunk on either axis.
     */
    private static final int REACH = 5;

    /**
     * Bounded, least-recently-used cache. Keyed off the world seed so switching worlds cannot
     * reuse stale plans. The eviction bound keeps long-lived servers from accumulating every
     * chunk ever seen.
     */
    private static final int CACHE_LIMIT = 512;
    /**
     * Stored in place of null to remember that a chunk has no wreck, since a null get means the
     * chunk is not cached.
     */
    private static final Object NONE = new Object();
    /**
     * Access order plus removeEldestEntry drops the least recently used entry once the map exceeds
     * CACHE_LIMIT.
     */
    private static final Map<Long, Object> PLANS = new LinkedHashMap<Long, Object>(
            256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
            return size() > CACHE_LIMIT;
        }
    };

    /** Writes every wreck section affecting the requested chunk. */
    public static void decorate(WorldView view, Terrain terrain, long seed, int cx, int cz) {
        // Only regions overlapping the REACH band around this chunk can hold a candidate that
        // touches it; for cx 2 that is floorDiv(-3,24) = -1 to floorDiv(7,24) = 0.
        for (int rx = Math.floorDiv(cx - REACH, SPACING); rx <= Math.floorDiv(cx + REACH, SPACING); rx++) {
            for (int rz = Math.floorDiv(cz - REACH, SPACING); rz <= Math.floorDiv(cz + REACH, SPACING); rz++) {
                // Seeded only from region coordinates and world seed, so every chunk derives the
                // same candidate for a given region.
                Random random = new Random((long) rx * 341873128712L + (long) rz * 132897987541L + seed + SALT);
                int shipCx = rx * SPACING + random.nextInt(SPACING - SEPARATION);
                int shipCz = rz * SPACING + random.nextInt(SPACING - SEPARATION);
                if (Math.abs(shipCx - cx) > REACH || Math.abs(shipCz - cz) > REACH) continue;
                ShipPlanner.Plan plan = planAt(terrain, seed, shipCx, shipCz);
                if (plan == null) continue;
                Blueprint blueprint = ShipPlanner.get(plan);
                // The box covers this chunk's 16 by 16 column over the full world height, so only
                // this chunk's slice is written.
                Placer.placeChunk(view, blueprint, plan, cx, cz,
                        new BoundingBox(cx << 4, view.minY(), cz << 4, (cx << 4) + 15, view.maxY() - 1, (cz << 4) + 15), true);
            }
        }
    }

    private static ShipPlanner.Plan planAt(Terrain terrain, long seed, int cx, int cz) {
        Long key = seed * 31 + BlockPos.chunkKey(cx, cz);
        // Reads take the lock too, because get on an access-ordered map reorders it; the plan is
        // computed outside the lock, so two threads may compute the same chunk and both store it.
        synchronized (PLANS) {
            Object cached = PLANS.get(key);
            if (cached != null) return cached == NONE ? null : (ShipPlanner.Plan) cached;
        }
        ShipPlanner.Plan plan = computePlan(terrain, seed, cx, cz);
        synchronized (PLANS) {
            PLANS.put(key, plan == null ? NONE : plan);
        }
        return plan;
    }

    private static ShipPlanner.Plan computePlan(Terrain terrain, long seed, int cx, int cz) {
        int x = (cx << 4) + 8;
        int z = (cz << 4) + 8;
        int sea = terrain.seaLevel();
        // Biome is sampled at the chunk centre, eight below sea level; beach names give a beached
        // wreck, ocean names a sunken one, anything else no wreck.
        String biome = terrain.biomePath(x, sea - 8, z);
        boolean beached;
        if (biome.contains("beach")) {
            beached = true;
        } else if (biome.contains("ocean")) {
            beached = false;
        } else {
            return null;
        }
        int seabed;
        if (beached) {
            seabed = terrain.baseHeight(x, z, false);
        } else {
            // The seabed is the median of the centre and four points nine blocks away, so one pit
            // or spike does not decide it; samples 30,44,38,40,41 give 40.
            int[] samples = {
                terrain.baseHeight(x, z, true), terrain.baseHeight(x + 9, z, true),
                terrain.baseHeight(x - 9, z, true), terrain.baseHeight(x, z + 9, true),
                terrain.baseHeight(x, z - 9, true)
            };
            Arrays.sort(samples);
            seabed = samples[2];
            // Sea wrecks need the median floor at least three blocks below sea level.
            if (seabed > sea - 3) return null;
        }
        BlockPos origin = new BlockPos(x, seabed, z);
        // Style comes from the biome at the floor, sampled no lower than eight below sea level;
        // depth is sea level minus floor.
        String floorBiome = terrain.biomePath(x, Math.max(seabed, sea - 8), z);
        return Planning.plan(Planning.seed(seed, cx, cz, beached), Style.fromBiomePath(floorBiome), origin, beached, sea - seabed);
    }
}
