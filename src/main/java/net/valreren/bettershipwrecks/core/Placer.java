/*
 * Writes a blueprint's precomputed blocks into the world through WorldView, one chunk slice at a
 * time. placeChunk makes its passes over a slice in a fixed order: main blocks, where room
 * interiors become sediment fill or water/air and submerged blocks are waterlogged or skipped;
 * support columns down to ground; loose decorations that search for their own footing; then chest
 * loot and drowned spawns, which check the world state the earlier passes left. placeAll loads
 * each chunk of the blueprint and places it with a chunk-sized box and physics off.
 */
package net.valreren.bettershipwrecks.core;

import net.valreren.bettershipwrecks.gen.B;
import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.Noise;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.BlockStateProperties;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.bettershipwrecks.mc.BoundingBox;
import net.valreren.bettershipwrecks.mc.Direction;

/** Blueprint -> world, chunk by chunk. Support columns reach down only a few blocks to find
 * ground, and loose finds drop at most MAX_DROP blocks to the floor. */
public final class Placer {

    /**
     * The column search probes at most MAX_COLUMN + 1 = 3 blocks below a base.
     */
    private static final int MAX_COLUMN = 2;
    private static final int MAX_DROP = 48;

    private Placer() {}

    public static void placeChunk(WorldView view, Blueprint blueprint, ShipPlanner.Plan plan,
            int cx, int cz, BoundingBox piece, boolean physics) {
        Blueprint.Slice slice = blueprint.slices().get(BlockPos.chunkKey(cx, cz));
        if (slice == null) return;
        // The vertical range is clamped to one block inside the world's limits on both ends.
        int yLo = Math.max(piece.minY(), view.minY() + 1);
        int yHi = Math.min(piece.maxY(), view.maxY() - 1);
        int seaLevel = view.seaLevel();
        boolean beached = plan.beached();
        long seed = plan.seed();
        // Cold styles swap the sediment: mostly gravel with some sand, instead of mostly sand with
        // some gravel.
        boolean cold = plan.style() == Style.COLD || plan.style() == Style.FROZEN;
        BlockState fill = cold ? B.GRAVEL : B.SAND, fill2 = cold ? B.SAND : B.GRAVEL;

        // Floor height under room blocks, measured once per column.
        int[] floorY = new int[256];
        // Column index is (x & 15) * 16 + (z & 15); for x = 37 and z = -2 that is 5 * 16 + 14 =
        // 94.
        boolean[] has = new boolean[256];
        for (int i = 0; i < slice.size; i++) {
            if (slice.states[i] == B.ROOM) {
                int x = BlockPos.getX(slice.positions[i]), z = BlockPos.getZ(slice.positions[i]);
                int idx = (x & 15) * 16 + (z & 15);
                if (!has[idx]) {
                    floorY[idx] = view.floorHeight(x, z);
                    has[idx] = true;
                }
            }
        }

        for (int i = 0; i < slice.size; i++) {
            long key = slice.positions[i];
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
            // Blocks outside the piece box or the clamped range are left for the call that owns
            // them.
            if (y < yLo || y > yHi || !piece.isInside(x, y, z)) continue;
            int probe = view.probe(x, y, z);
            // Bedrock is left untouched.
            if ((probe & WorldView.BEDROCK) != 0) continue;
            BlockState state = slice.states[i];
            // A block counts as submerged if water is there now or, for a plan that is not
            // beached, if it lies below sea level.
            boolean submerge = (probe & WorldView.WATER) != 0 || (!beached && y < seaLevel);

            if (state == B.ROOM) {
                int floor = floorY[(x & 15) * 16 + (z & 15)];
                // fillTop starts one below the floor, drops one more where the noise sample is
                // below 0.35, and rises one where smooth noise exceeds 0.72; with floor 40 it is
                // 38, 39 or 40.
                int fillTop = floor - 1 - (Noise.rand(seed, x, 0, z, 9001) < 0.35 ? 1 : 0)
                        + (Noise.smooth(seed, x, 0, z, 4.0, 9003) > 0.72 ? 1 : 0);
                if (y <= fillTop) {
                    // Roughly 85 of every 100 noise values pick the main fill and the rest the
                    // secondary.
                    state = Noise.rand(seed, x, y, z, 9002) < 0.85 ? fill : fill2;
                } else {
                    state = submerge ? B.WATER : B.AIR;
                }
            } else if (submerge) {
                // In water, waterloggable blocks are waterlogged, and non-air blocks that do not
                // block motion are not placed at all; air still goes in and clears the water.
                if (B.waterloggable(state)) state = B.waterlogged(state, true);
                else if (!state.isAir() && !B.blocksMotion(state)) continue;
            }
            // Writing air where air already is would change nothing, so it is skipped.
            if (state.isAir() && (probe & WorldView.AIR) != 0) continue;
            view.set(x, y, z, state, physics);
        }

        for (Blueprint.Column column : slice.columns) {
            // The first block below the base, clamped to yLo, must lie in the piece; otherwise
            // another piece handles this column.
            if (!piece.isInside(column.x(), Math.max(column.y() - 1, yLo), column.z())) continue;
            int stopAt = Integer.MIN_VALUE;
            // Looks at most MAX_COLUMN + 1 blocks below the base and never reaches yLo. A base at
            // y 64 probes 63, 62 and 61, stopping at the first block that is not air, water or
            // replaceable.
            for (int y = column.y() - 1, n = 0; y > yLo && n <= MAX_COLUMN; y--, n++) {
                if ((view.probe(column.x(), y, column.z()) & (WorldView.AIR | WorldView.WATER | WorldView.REPLACEABLE)) == 0) {
                    stopAt = y;
                    break;
                }
            }
            // With no ground within reach the column is left out. Otherwise blocks go from base -
            // 1 down to just above the ground: ground found at 62 under a base at 64 fills only
            // 63.
            if (stopAt == Integer.MIN_VALUE) continue;
            for (int y = column.y() - 1; y > stopAt; y--) {
                view.set(column.x(), y, column.z(), column.state(), physics);
            }
        }

        for (Blueprint.Loose loose : slice.loose) {
            placeLoose(view, loose, piece, yLo, seaLevel, physics);
        }

        for (Blueprint.Chest chest : slice.chests) {
            // Loot is set only where the probe reports a chest after the blocks have been placed.
            if (piece.isInside(chest.x(), chest.y(), chest.z())
                    && (view.probe(chest.x(), chest.y(), chest.z()) & WorldView.CHEST) != 0) {
                view.setLoot(chest.x(), chest.y(), chest.z(), chest.table());
            }
        }
        // Drowned spawn only for a plan that is not beached, and only where the spot holds water
        // after placement.
        if (!beached) {
            for (Blueprint.Mob mob : slice.mobs) {
                if ((view.probe(mob.x(), mob.y(), mob.z()) & WorldView.WATER) != 0) {
                    // Adding 0.5 centres the mob in its block.
                    view.spawnDrowned(mob.x() + 0.5, mob.y(), mob.z() + 0.5, mob.yaw());
                }
            }
        }
    }

    private static boolean solid(WorldView view, int x, int y, int z) {
        return (view.probe(x, y, z) & WorldView.SOLID) != 0;
    }

    private static boolean waterSource(WorldView view, int x, int y, int z) {
        return (view.probe(x, y, z) & WorldView.SOURCE) != 0;
    }

    private static void placeLoose(WorldView view, Blueprint.Loose loose, BoundingBox piece,
            int yLo, int seaLevel, boolean physics) {
        // Only x and z are checked against the piece, since the block may drop to a different
        // height.
        if (loose.x() < piece.minX() || loose.x() > piece.maxX()
                || loose.z() < piece.minZ() || loose.z() > piece.maxZ()) return;
        switch (loose.kind()) {
            case Blueprint.GROUND, Blueprint.KELP -> {
                // Walk down to the first solid block, at most MAX_DROP blocks.
                int top = Math.min(loose.y(), view.maxY() - 2);
                int y = top;
                while (y > yLo && top - y < MAX_DROP && !solid(view, loose.x(), y, loose.z())) y--;
                // Gives up on reaching yLo or after a drop of MAX_DROP; for top 100 with no solid
                // block down to 52, top - y is 48 and nothing is placed.
                if (y <= yLo || top - y >= MAX_DROP) return;
                if (loose.kind() == Blueprint.GROUND) {
                    int probe = view.probe(loose.x(), y + 1, loose.z());
                    // Submerged here means a water source sits in the spot just above the floor.
                    boolean submerged = (probe & WorldView.SOURCE) != 0;
                    BlockState state = loose.state();
                    if (state.is(Blocks.SEAGRASS)) { // seagrass only goes into water
                        if (submerged) view.set(loose.x(), y + 1, loose.z(), state, physics);
                    } else if (submerged) {
                        if (B.waterloggable(state)) view.set(loose.x(), y + 1, loose.z(), B.waterlogged(state, true), physics);
                        else if (B.blocksMotion(state)) view.set(loose.x(), y + 1, loose.z(), state, physics);
                    } else if ((probe & WorldView.AIR) != 0) {
                        view.set(loose.x(), y + 1, loose.z(), state, physics);
                    }
                } else {
                    // Counts water sources upward from above the floor, up to extra blocks and
                    // below seaLevel - 2; with floor 40, sea level 63 and extra 30, at most the 20
                    // blocks 41 to 60 qualify.
                    int length = 0;
                    for (int yy = y + 1; length < loose.extra() && yy < seaLevel - 2
                            && waterSource(view, loose.x(), yy, loose.z()); yy++) length++;
                    for (int k = 0; k < length; k++) {
                        view.set(loose.x(), y + 1 + k, loose.z(),
                                k == length - 1 ? B.KELP : B.KELP_PLANT, physics);
                    }
                }
            }
            case Blueprint.SEA -> { // only into a water source standing on solid ground
                if (waterSource(view, loose.x(), loose.y(), loose.z())
                        && solid(view, loose.x(), loose.y() - 1, loose.z())) {
                    view.set(loose.x(), loose.y(), loose.z(), B.waterlogged(loose.state(), true), physics);
                }
            }
            case Blueprint.DRY -> { // only into air; snow needs solid ground below
                if ((view.probe(loose.x(), loose.y(), loose.z()) & WorldView.AIR) == 0) return;
                if (loose.state().is(Blocks.SNOW) && !solid(view, loose.x(), loose.y() - 1, loose.z()))
                    return;
                view.set(loose.x(), loose.y(), loose.z(), loose.state(), physics);
            }
            case Blueprint.WALL -> { // only in water, against a solid block behind its facing
                if (!waterSource(view, loose.x(), loose.y(), loose.z())) return;
                Direction facing = loose.state().getValue(BlockStateProperties.HORIZONTAL_FACING);
                // The block behind is the position minus the facing's step; a facing with step z =
                // 1 checks the block at z - 1.
                if (!solid(view, loose.x() - facing.getStepX(), loose.y(), loose.z() - facing.getStepZ())) return;
                view.set(loose.x(), loose.y(), loose.z(), B.waterlogged(loose.state(), true), physics);
            }
            default -> {}
        }
    }

    public static void placeAll(WorldView view, Blueprint blueprint, ShipPlanner.Plan plan) {
        // Slices are keyed by packed chunk coordinates.
        for (var entry : blueprint.slices().long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            int cx = BlockPos.chunkX(key), cz = BlockPos.chunkZ(key);
            view.loadChunk(cx, cz);
            // The box covers the full chunk column; cx = -1 gives x from -16 to -1 across the
            // whole world height.
            placeChunk(view, blueprint, plan, cx, cz, new BoundingBox(cx << 4, view.minY(),
                    cz << 4, (cx << 4) + 15, view.maxY() - 1, (cz << 4) + 15), false);
        }
    }
}
