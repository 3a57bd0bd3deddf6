/*
 * rewrites the blueprint in four passes, always in the order run calls them: connection shapes,
 * sediment columns under the hull, marine life or snow and cobwebs, then drowned mobs. each pass
 * walks the blueprint's block map and uses blueprint.cat to sort cells into hull, deck and room,
 * with plan.seed and builder.style shared across the passes. every random choice is Noise.rand or
 * Noise.hash of the seed, a position or loop index and a pass-specific salt, so the same plan
 * always gives the same result.
 */
package net.valreren.bettershipwrecks.gen;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import net.valreren.bettershipwrecks.mc.AnvilBlock;
import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.BlockStateProperties;
import net.valreren.bettershipwrecks.mc.BooleanProperty;
import net.valreren.bettershipwrecks.mc.ChestBlock;
import net.valreren.bettershipwrecks.mc.CrossCollisionBlock;
import net.valreren.bettershipwrecks.mc.Direction;
import net.valreren.bettershipwrecks.mc.FenceBlock;
import net.valreren.bettershipwrecks.mc.FenceGateBlock;
import net.valreren.bettershipwrecks.mc.Half;
import net.valreren.bettershipwrecks.mc.IronBarsBlock;
import net.valreren.bettershipwrecks.mc.LadderBlock;
import net.valreren.bettershipwrecks.mc.LanternBlock;
import net.valreren.bettershipwrecks.mc.SlabBlock;
import net.valreren.bettershipwrecks.mc.SlabType;
import net.valreren.bettershipwrecks.mc.StairBlock;
import net.valreren.bettershipwrecks.mc.StairsShape;
import net.valreren.bettershipwrecks.mc.TrapDoorBlock;
import net.valreren.bettershipwrecks.mc.WallBlock;

/**
 * block rewrites that run on the assembled blueprint: connection block states,
 * seabed columns, marine life (coral, sea pickles, seagrass, coral wall fans,
 * stray kelp), snow and cobwebs, and the drowned crew. all randomness comes
 * from position noise.
 */
public final class WorldPass {

    /**
     * the index order here must match CROSS_SIDES, because crossShape writes the side for
     * HORIZONTAL[i] into CROSS_SIDES[i]; reordering only one array would attach connections to the
     * wrong faces.
     */
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };
    /**
     * paired by index with HORIZONTAL: north, east, south, west.
     */
    private static final BooleanProperty[] CROSS_SIDES = {
            CrossCollisionBlock.NORTH, CrossCollisionBlock.EAST,
            CrossCollisionBlock.SOUTH, CrossCollisionBlock.WEST
    };

    /**
     * static passes only; no instances.
     */
    private WorldPass() {
    }

    /**
     * connect goes first, so it sees the blueprint as handed in, before any sediment, plants,
     * snow, cobwebs or mobs are added by the later passes.
     */
    public static void run(Blueprint blueprint, ShipBuilder builder, ShipPlanner.Plan plan) {
        connect(blueprint);
        columns(blueprint, builder);
        life(blueprint, builder, plan);
        crew(blueprint, builder, plan);
    }

    // --- seabed ---

    /** for every x/z column holding hull or deck blocks, a sediment column
     *  starting at the deepest of those blocks. */
    private static void columns(Blueprint blueprint, ShipBuilder builder) {
        // the key is an x/z column with y forced to 0, and the value is its lowest hull or deck y;
        // the MAX_VALUE default makes the first block of a column always win. hull at y 62, 60 and
        // 61 in one column leaves 60.
        Long2IntOpenHashMap deepest = new Long2IntOpenHashMap();
        deepest.defaultReturnValue(Integer.MAX_VALUE);
        ObjectIterator<Long2ObjectMap.Entry<BlockState>> it = blueprint.blocks().long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            long key = it.next().getLongKey();
            byte cat = blueprint.cat(key);
            // only hull and deck anchor a sediment column.
            if (cat != Model.HULL && cat != Model.DECK) continue;
            int x = BlockPos.getX(key);
            int y = BlockPos.getY(key);
            long column = BlockPos.asLong(x, 0, BlockPos.getZ(key));
            if (y < deepest.get(column)) deepest.put(column, y);
        }
        // one sediment state is built once and reused for every column.
        BlockState seabed = builder.sediment().defaultBlockState();
        ObjectIterator<Long2IntMap.Entry> columns = deepest.long2IntEntrySet().iterator();
        while (columns.hasNext()) {
            Long2IntMap.Entry entry = columns.next();
            long column = entry.getLongKey();
            // one call per column, passing the deepest y found above as the start.
            blueprint.column(BlockPos.getX(column), entry.getIntValue(), BlockPos.getZ(column), seabed);
        }
    }

    // --- life ---

    private static void life(Blueprint blueprint, ShipBuilder builder, ShipPlanner.Plan plan) {
        long seed = plan.seed();
        Style variant = builder.style;
        // footprint of every block of any category, y forced to 0, so near can keep stray plants
        // off the wreck.
        LongOpenHashSet reef = new LongOpenHashSet();
        // the bounds stay at their sentinels when the blueprint is empty, which is what the
        // stray-plant check tests before using them.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        ObjectIterator<Long2ObjectMap.Entry<BlockState>> it = blueprint.blocks().long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            Long2ObjectMap.Entry<BlockState> entry = it.next();
            long key = entry.getLongKey();
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
            reef.add(BlockPos.asLong(x, 0, z));
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (z < minZ) minZ = z;
            if (z > maxZ) maxZ = z;

            byte cat = blueprint.cat(key);
            BlockState current = entry.getValue();

            // room cells only ever get cobwebs and then skip the carpet and fan logic: beached,
            // not frozen, a solid block overhead, a 14% roll and at least one solid horizontal
            // neighbor.
            if (cat == Model.ROOM) {
                if (plan.beached() && variant != Style.FROZEN
                        && B.solid(blueprint.get(x, y + 1, z))
                        && Noise.rand(seed, x, y, z, 8201) < 0.14) {
                    int neighbors = 0;
                    for (Direction d : HORIZONTAL) {
                        if (B.solid(blueprint.get(x + d.getStepX(), y, z + d.getStepZ()))) neighbors++;
                    }
                    if (neighbors >= 1) blueprint.loose(x, y, z, B.COBWEB, Blueprint.DRY, 0);
                }
                continue;
            }
            if (cat != Model.HULL && cat != Model.DECK) continue;
            // non-solid blocks and slabs host neither carpets nor wall fans.
            if (!B.solid(current) || current.getBlock() instanceof SlabBlock) continue;

            BlockState above = blueprint.get(x, y + 1, z);
            // the top counts as exposed when nothing is above or the cell above is room.
            boolean exposedTop = above == null || blueprint.cat(x, y + 1, z) == Model.ROOM;
            // the roll is doubled when a room cell sits above, which halves every chance
            // below; warm coral drops from 9% under open water to 4.5%.
            double roll = Noise.rand(seed, x, y, z, 8101) * (above == null ? 1 : 2);

            if (exposedTop) {
                if (plan.beached()) {
                    // snow on 80% of open tops, 40% under a room cell.
                    if (variant == Style.FROZEN && roll < 0.8) {
                        blueprint.loose(x, y + 1, z, B.SNOW, Blueprint.DRY, 0);
                    }
                } else {
                    // at most one carpet per block, chosen by cumulative bands of the same roll:
                    // for warm, below 0.09 coral, 0.09 to 0.13 sea pickles, so a roll of 0.11
                    // gives pickles.
                    BlockState carpet = null;
                    switch (variant) {
                        case WARM -> {
                            if (roll < 0.09) {
                                Block[] corals = B.CORALS;
                                // the coral index is the floor of a second roll times the array
                                // length, so a roll below 1 always lands inside the array.
                                carpet = corals[(int) (Noise.rand(seed, x, y, z, 8102) * corals.length)].defaultBlockState();
                            } else if (roll < 0.13) {
                                // with the roll below 1 this gives 1 to 3 pickles; the lukewarm
                                // case below gives 1 or 2.
                                carpet = B.seaPickle(1 + (int) (Noise.rand(seed, x, y, z, 8103) * 3));
                            }
                        }
                        case LUKEWARM -> {
                            // lukewarm gives 6% seagrass and a further 2.5% pickles.
                            if (roll < 0.06) carpet = B.SEAGRASS;
                            else if (roll < 0.085) carpet = B.seaPickle(1 + (int) (Noise.rand(seed, x, y, z, 8103) * 2));
                        }
                        case FROZEN -> {
                            if (roll < 0.03) carpet = B.SEAGRASS;
                        }
                        default -> {
                            if (roll < 0.07) carpet = B.SEAGRASS;
                        }
                    }
                    // the carpet goes into the cell above the block, tagged SEA.
                    if (carpet != null) blueprint.loose(x, y + 1, z, carpet, Blueprint.SEA, 0);
                }
            }

            // wall fans only on submerged hull blocks, and only into empty side cells.
            if (!plan.beached() && cat == Model.HULL) {
                for (Direction d : HORIZONTAL) {
                    int wx = x + d.getStepX(), wz = z + d.getStepZ();
                    // fans never overwrite a blueprint cell.
                    if (blueprint.has(wx, y, wz)) continue;
                    // the salt includes the side's ordinal, so each of the four sides rolls on its
                    // own.
                    double chance = Noise.rand(seed, x, y, z, 8110 + d.ordinal());
                    Block[] fans = variant == Style.WARM ? B.CORAL_WALL_FANS : B.DEAD_CORAL_WALL_FANS;
                    // warm hulls get live fans at 5%, frozen hulls a threshold of 0 that a
                    // non-negative roll never passes, every other style dead fans at 1.2%.
                    double threshold = variant == Style.WARM ? 0.05 : variant == Style.FROZEN ? 0 : 0.012;
                    if (chance < threshold) {
                        // this salt has no direction in it, so every fan grown from one hull block
                        // is the same type.
                        Block fan = fans[(int) (Noise.rand(seed, x, y, z, 8120) * fans.length)];
                        // the fan faces d, the step from the hull block to the fan cell.
                        BlockState fanState = fan.defaultBlockState()
                                .setValue(BlockStateProperties.HORIZONTAL_FACING, d);
                        blueprint.loose(wx, y, wz, fanState, Blueprint.WALL, 0);
                    }
                }
            }
        }

        // stray kelp and seagrass around the wreck, never next to one of its columns
        if (!plan.beached() && minX != Integer.MAX_VALUE) {
            // every stray plant is placed at this one height, taken from the plan origin, whatever
            // the wreck's own depth.
            int floor = plan.origin().getY() + 14;
            // the spread covers the bounds plus 6 on each side: minX 0 and maxX 20 give span 33,
            // so x runs from -6 to 26.
            int spanX = maxX - minX + 13, spanZ = maxZ - minZ + 13;
            // frozen wrecks get no kelp; a length of 30 gives 19 kelp tries followed by 30
            // seagrass tries, 49 in total.
            int kelpTries = variant == Style.FROZEN ? 0 : builder.len / 2 + 4;
            int total = kelpTries + builder.len;
            for (int i = 0; i < total; i++) {
                // x, z and kelp height share salt 8301 and differ only in the second argument, 1,
                // 2 and 3.
                int x = minX - 6 + (int) (Noise.rand(seed, i, 1, 0, 8301) * spanX);
                int z = minZ - 6 + (int) (Noise.rand(seed, i, 2, 0, 8301) * spanZ);
                // rejected tries are not retried, so fewer plants than tries can appear.
                if (near(reef, x, z)) continue;
                if (i < kelpTries) {
                    // kelp heights run from 3 to 12 for a roll below 1.
                    int height = 3 + (int) (Noise.rand(seed, i, 3, 0, 8301) * 10);
                    blueprint.loose(x, floor, z, B.KELP, Blueprint.KELP, height);
                } else {
                    blueprint.loose(x, floor, z, B.SEAGRASS, Blueprint.GROUND, 0);
                }
            }
        }
    }

    /**
     * true when the footprint holds any column in the 3 by 3 square around x/z, which keeps stray
     * plants at least one column away from the wreck.
     */
    private static boolean near(LongOpenHashSet reef, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (reef.contains(BlockPos.asLong(x + dx, 0, z + dz))) return true;
            }
        }
        return false;
    }

    // --- crew ---

    private static void crew(Blueprint blueprint, ShipBuilder builder, ShipPlanner.Plan plan) {
        // beached wrecks and a crew factor of zero or less get no drowned.
        if (plan.beached() || plan.crew() <= 0) return;
        long seed = plan.seed();
        // the fractional part becomes one extra mob by chance: 2.3 expected gives 2, plus one when
        // the roll is below 0.3; the roll's position is fixed, so it depends only on the seed.
        double expected = builder.crewSize() * plan.crew();
        int whole = (int) Math.floor(expected);
        if (Noise.rand(seed, 5, 5, 5, 8401) < expected - whole) whole++;
        if (whole <= 0) return;

        // candidates: room cells standing on a solid block, with another room cell above
        List<long[]> candidates = new ArrayList<>();
        ObjectIterator<Long2ObjectMap.Entry<BlockState>> it = blueprint.blocks().long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            long key = it.next().getLongKey();
            if (blueprint.cat(key) != Model.ROOM) continue;
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
            if (!B.solid(blueprint.get(x, y - 1, z))) continue;
            if (blueprint.cat(x, y + 1, z) != Model.ROOM) continue;
            candidates.add(new long[] {Noise.hash(seed, x, y, z, 8402), key});
        }
        // sorting by the seeded hash acts as a repeatable shuffle of the candidates.
        candidates.sort((a, b) -> Long.compare(a[0], b[0]));

        List<BlockPos> placed = new ArrayList<>();
        for (long[] candidate : candidates) {
            // stops at the target count; too few candidates or the spacing rule can leave fewer
            // mobs.
            if (placed.size() >= whole) break;
            BlockPos pos = BlockPos.of(candidate[1]);
            boolean spaced = true;
            for (BlockPos other : placed) {
                // squared distance under 16 rejects anything closer than 4 blocks: an offset of
                // (3, 0, 2) gives 13 and is skipped, (4, 0, 0) gives 16 and is kept.
                if (other.distSqr(pos) < 16) { spaced = false; break; }
            }
            if (!spaced) continue;
            placed.add(pos);
            // the yaw is a seeded angle from 0 up to 360.
            float yaw = (float) (Noise.rand(seed, pos.getX(), pos.getY(), pos.getZ(), 8403) * 360);
            blueprint.mob(B.DROWNED, pos.getX(), pos.getY(), pos.getZ(), yaw);
        }
    }

    // --- connections: fence, pane and stair shapes from final neighborhoods ---

    /** a neighbor that reads as a closed panel for a fence or bars connection. */
    private static boolean fullSolid(BlockState state) {
        // missing cells, air and anything holding a fluid never count as a panel.
        if (state == null || state.isAir() || !state.getFluidState().isEmpty()) return false;
        Block block = state.getBlock();
        if (block instanceof StairBlock || block instanceof WallBlock
                || block instanceof CrossCollisionBlock || block instanceof LanternBlock
                || block instanceof FenceGateBlock || block instanceof TrapDoorBlock
                || block instanceof LadderBlock || block instanceof AnvilBlock) {
            return false;
        }
        // only double slabs count as full.
        if (block instanceof SlabBlock) return state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE;
        // past the type checks, a block counts when it blocks motion, chests excepted.
        return B.blocksMotion(state) && !(block instanceof ChestBlock);
    }

    /** recomputes fence, iron bars and stair shapes from their blueprint
     *  neighbors and writes back the changed states. */
    static void connect(Blueprint blueprint) {
        // edits are staged and written after the walk, so the block map is not changed while it is
        // being iterated.
        List<Object[]> staged = new ArrayList<>();
        ObjectIterator<Long2ObjectMap.Entry<BlockState>> it = blueprint.blocks().long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            Long2ObjectMap.Entry<BlockState> entry = it.next();
            BlockState state = entry.getValue();
            Block block = state.getBlock();
            long key = entry.getLongKey();
            int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);

            BlockState updated = null;
            if (block instanceof FenceBlock) {
                updated = crossShape(blueprint, state, x, y, z, true);
            } else if (block instanceof IronBarsBlock) {
                updated = crossShape(blueprint, state, x, y, z, false);
            } else if (block instanceof StairBlock) {
                // every stair gets a shape, STRAIGHT when no corner applies.
                updated = state.setValue(StairBlock.SHAPE, stairShape(blueprint, state, x, y, z));
            }
            // the reference compare drops states that came back unchanged from setValue, so only
            // real changes are staged.
            if (updated != null && updated != state) {
                staged.add(new Object[] {key, updated});
            }
        }
        for (Object[] edit : staged) {
            long key = (Long) edit[0];
            // written back under the cell's existing category.
            blueprint.put(BlockPos.getX(key), BlockPos.getY(key), BlockPos.getZ(key),
                    (BlockState) edit[1], blueprint.cat(key));
        }
    }

    /** connection sides from the four horizontal neighbors; fences join fences
     *  and gates, bars join bars and walls, both join full solid blocks. */
    private static BlockState crossShape(Blueprint blueprint, BlockState state,
                                         int x, int y, int z, boolean fence) {
        // all four sides are rewritten, so a connection to a neighbor that is no longer there is
        // cleared.
        for (int i = 0; i < 4; i++) {
            Direction d = HORIZONTAL[i];
            BlockState neighbor = blueprint.get(x + d.getStepX(), y, z + d.getStepZ());
            boolean on;
            // a missing neighbor leaves the side off.
            if (neighbor == null) {
                on = false;
            } else if (fence) {
                on = neighbor.getBlock() instanceof FenceBlock
                        || neighbor.getBlock() instanceof FenceGateBlock
                        || fullSolid(neighbor);
            } else {
                on = neighbor.getBlock() instanceof IronBarsBlock
                        || neighbor.getBlock() instanceof WallBlock
                        || fullSolid(neighbor);
            }
            state = state.setValue(CROSS_SIDES[i], on);
        }
        return state;
    }

    private static boolean isStairs(BlockState state) {
        return state != null && state.getBlock() instanceof StairBlock;
    }

    /** derived from the neighboring stairs of the same half: outer corners
     *  from the stair in front, inner corners from the stair behind. */
    private static StairsShape stairShape(Blueprint blueprint, BlockState state,
                                          int x, int y, int z) {
        // shape comes only from stairs directly in front or behind with the same half; the front
        // is checked first, so an outer corner wins over an inner one.
        Direction facing = state.getValue(StairBlock.FACING);
        Half half = state.getValue(StairBlock.HALF);

        BlockState front = blueprint.get(x + facing.getStepX(), y, z + facing.getStepZ());
        // a stair facing north with a front stair facing west, the counter-clockwise turn of
        // north, becomes OUTER_LEFT, unless the side to the east holds a stair with the same
        // facing and half.
        if (isStairs(front) && front.getValue(StairBlock.HALF) == half) {
            Direction other = front.getValue(StairBlock.FACING);
            if (other.getAxis() != facing.getAxis()
                    && canTakeShape(blueprint, state, x, y, z, other.getOpposite())) {
                return other == facing.getCounterClockWise()
                        ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        // the stair behind gives an inner corner, checked on the side it faces.
        BlockState back = blueprint.get(x - facing.getStepX(), y, z - facing.getStepZ());
        if (isStairs(back) && back.getValue(StairBlock.HALF) == half) {
            Direction other = back.getValue(StairBlock.FACING);
            if (other.getAxis() != facing.getAxis()
                    && canTakeShape(blueprint, state, x, y, z, other)) {
                return other == facing.getCounterClockWise()
                        ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        return StairsShape.STRAIGHT;
    }

    /** false when the neighbor in the given direction is a stair with the
     *  same facing and half. */
    private static boolean canTakeShape(Blueprint blueprint, BlockState state,
                                        int x, int y, int z, Direction side) {
        // an empty or non-stair neighbor always allows the shape.
        BlockState neighbor = blueprint.get(x + side.getStepX(), y, z + side.getStepZ());
        return !isStairs(neighbor)
                || neighbor.getValue(StairBlock.FACING) != state.getValue(StairBlock.FACING)
                || neighbor.getValue(StairBlock.HALF) != state.getValue(StairBlock.HALF);
    }
}
