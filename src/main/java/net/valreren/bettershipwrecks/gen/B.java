/*
 * Turns blocks from the mc layer into ready-set block states for the shipwreck generator. The
 * fixed states and block groups are static constants, built once when the class is first used, so
 * Blocks must be usable by then. The factory methods start from a block's default state and set
 * only the one to three properties they take, leaving every other property at its default. A few
 * predicates classify states: wool by tag, waterloggability by whether the WATERLOGGED property
 * exists, and solidity by checks for air, fluid and motion blocking.
 */
package net.valreren.bettershipwrecks.gen;

import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.BlockStateProperties;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.bettershipwrecks.mc.Direction;
import net.valreren.bettershipwrecks.mc.DyeColor;
import net.valreren.bettershipwrecks.mc.EntityType;
import net.valreren.bettershipwrecks.mc.Half;

/**
 * Block-state factories and cached constants, so the generator stays readable.
 */
public final class B {
    private B() {}

    /**
     * Each constant is its block's default state, and every caller shares that one instance.
     */
    public static final BlockState AIR = Blocks.AIR.defaultBlockState();
    public static final BlockState ROOM = Blocks.CAVE_AIR.defaultBlockState();
    public static final BlockState WATER = Blocks.WATER.defaultBlockState();
    public static final BlockState SAND = Blocks.SAND.defaultBlockState();
    public static final BlockState GRAVEL = Blocks.GRAVEL.defaultBlockState();
    public static final BlockState IRON_BLOCK = Blocks.IRON_BLOCK.defaultBlockState();
    public static final BlockState GOLD_BLOCK = Blocks.GOLD_BLOCK.defaultBlockState();
    public static final BlockState GLASS_PANE = Blocks.GLASS_PANE.defaultBlockState();
    public static final BlockState IRON_BARS = Blocks.IRON_BARS.defaultBlockState();
    public static final BlockState CARTOGRAPHY = Blocks.CARTOGRAPHY_TABLE.defaultBlockState();
    public static final BlockState BOOKSHELF = Blocks.BOOKSHELF.defaultBlockState();
    public static final BlockState COMPOSTER = Blocks.COMPOSTER.defaultBlockState();
    public static final BlockState HAY = Blocks.HAY_BLOCK.defaultBlockState();
    public static final BlockState PACKED_ICE = Blocks.PACKED_ICE.defaultBlockState();
    public static final BlockState BLUE_ICE = Blocks.BLUE_ICE.defaultBlockState();
    public static final BlockState SNOW_BLOCK = Blocks.SNOW_BLOCK.defaultBlockState();
    public static final BlockState SNOW = Blocks.SNOW.defaultBlockState();
    public static final BlockState COBWEB = Blocks.COBWEB.defaultBlockState();
    public static final BlockState SEAGRASS = Blocks.SEAGRASS.defaultBlockState();
    public static final BlockState KELP = Blocks.KELP.defaultBlockState();
    public static final BlockState KELP_PLANT = Blocks.KELP_PLANT.defaultBlockState();
    public static final BlockState BONE_BLOCK = Blocks.BONE_BLOCK.defaultBlockState();
    public static final BlockState MAGMA = Blocks.MAGMA_BLOCK.defaultBlockState();

    /**
     * The four five-entry arrays list coral kinds in one order, tube, brain, bubble, fire, horn,
     * so an index picked for one names the same kind in the others. CORALS has ten entries: the
     * five plants, then the five fans in that same order, so index i and i + 5 are the same kind.
     */
    public static final Block[] DEAD_CORAL_BLOCKS = {
        Blocks.DEAD_TUBE_CORAL_BLOCK, Blocks.DEAD_BRAIN_CORAL_BLOCK, Blocks.DEAD_BUBBLE_CORAL_BLOCK,
        Blocks.DEAD_FIRE_CORAL_BLOCK, Blocks.DEAD_HORN_CORAL_BLOCK
    };
    public static final Block[] CORAL_BLOCKS = {
        Blocks.TUBE_CORAL_BLOCK, Blocks.BRAIN_CORAL_BLOCK, Blocks.BUBBLE_CORAL_BLOCK,
        Blocks.FIRE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK
    };
    public static final Block[] CORALS = {
        Blocks.TUBE_CORAL, Blocks.BRAIN_CORAL, Blocks.BUBBLE_CORAL, Blocks.FIRE_CORAL, Blocks.HORN_CORAL,
        Blocks.TUBE_CORAL_FAN, Blocks.BRAIN_CORAL_FAN, Blocks.BUBBLE_CORAL_FAN, Blocks.FIRE_CORAL_FAN, Blocks.HORN_CORAL_FAN
    };
    public static final Block[] CORAL_WALL_FANS = {
        Blocks.TUBE_CORAL_WALL_FAN, Blocks.BRAIN_CORAL_WALL_FAN, Blocks.BUBBLE_CORAL_WALL_FAN,
        Blocks.FIRE_CORAL_WALL_FAN, Blocks.HORN_CORAL_WALL_FAN
    };
    public static final Block[] DEAD_CORAL_WALL_FANS = {
        Blocks.DEAD_TUBE_CORAL_WALL_FAN, Blocks.DEAD_BRAIN_CORAL_WALL_FAN, Blocks.DEAD_BUBBLE_CORAL_WALL_FAN,
        Blocks.DEAD_FIRE_CORAL_WALL_FAN, Blocks.DEAD_HORN_CORAL_WALL_FAN
    };

    private static final Block CHAIN = Blocks.CHAIN;

    public static BlockState chain(Direction.Axis axis) {
        // Sets the same AXIS property that pillar uses, so a chain lies along the given axis like
        // any pillar.
        return CHAIN.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.RotatedPillarBlock.AXIS, axis);
    }

    /** Lightning rod standing in for a ship's cannon. */
    public static BlockState cannon(Direction facing) {
        // Only FACING is set; every other property of the rod stays at its default.
        return Blocks.LIGHTNING_ROD.defaultBlockState().setValue(BlockStateProperties.FACING, facing);
    }

    /** Wool of the given colour; colours without their own case fall back to white. */
    public static BlockState wool(DyeColor color) {
        Block wool;
        // Colours without a case come out white; a null colour throws NullPointerException, since
        // a switch on an enum dereferences it.
        switch (color) {
            case BLACK: wool = Blocks.BLACK_WOOL; break;
            case RED: wool = Blocks.RED_WOOL; break;
            case LIGHT_GRAY: wool = Blocks.LIGHT_GRAY_WOOL; break;
            case GRAY: wool = Blocks.GRAY_WOOL; break;
            case YELLOW: wool = Blocks.YELLOW_WOOL; break;
            case BLUE: wool = Blocks.BLUE_WOOL; break;
            case BROWN: wool = Blocks.BROWN_WOOL; break;
            case ORANGE: wool = Blocks.ORANGE_WOOL; break;
            case GREEN: wool = Blocks.GREEN_WOOL; break;
            case PINK: wool = Blocks.PINK_WOOL; break;
            case LIGHT_BLUE: wool = Blocks.LIGHT_BLUE_WOOL; break;
            case PURPLE: wool = Blocks.PURPLE_WOOL; break;
            case CYAN: wool = Blocks.CYAN_WOOL; break;
            default: wool = Blocks.WHITE_WOOL; break;
        }
        return wool.defaultBlockState();
    }

    public static boolean isWool(BlockState state) {
        // Checks the WOOL tag, so any block in that tag passes, not only states made by wool.
        return state.is(net.valreren.bettershipwrecks.mc.BlockTags.WOOL);
    }

    /** A lantern (soul lantern if {@code inSoulFire}), hanging if {@code hangsFromAChain}. */
    public static BlockState lantern(boolean inSoulFire, boolean hangsFromAChain) {
        // The soul flag picks the block and the chain flag sets HANGING; nothing else changes.
        Block lantern = inSoulFire ? Blocks.SOUL_LANTERN : Blocks.LANTERN;
        return lantern.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.LanternBlock.HANGING, hangsFromAChain);
    }

    /** A stair block facing {@code facing}. {@code upperHalf} turns it upside down. */
    public static BlockState stairs(Block stair, Direction facing, boolean upperHalf) {
        // Properties not set here, waterlogging among them, keep their defaults, so a stair meant
        // for water must also go through waterlogged.
        return stair.defaultBlockState()
            .setValue(net.valreren.bettershipwrecks.mc.StairBlock.FACING, facing)
            .setValue(net.valreren.bettershipwrecks.mc.StairBlock.HALF, upperHalf ? Half.TOP : Half.BOTTOM);
    }

    /** A top or bottom slab. */
    public static BlockState slab(Block slab, boolean upper) {
        // Only top or bottom can come out; this method never makes a double slab.
        return slab.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.SlabBlock.TYPE,
            upper ? net.valreren.bettershipwrecks.mc.SlabType.TOP : net.valreren.bettershipwrecks.mc.SlabType.BOTTOM);
    }

    /** A pillar block lying along {@code axis}. */
    public static BlockState pillar(Block pillar, Direction.Axis axis) {
        return pillar.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.RotatedPillarBlock.AXIS, axis);
    }

    /** A chest facing {@code facing}. */
    public static BlockState chest(Direction facing) {
        return Blocks.CHEST.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.ChestBlock.FACING, facing);
    }

    /** A barrel facing {@code facing}. */
    public static BlockState barrel(Direction facing) {
        return Blocks.BARREL.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.BarrelBlock.FACING, facing);
    }

    /** A trapdoor of the given kind; {@code upper} puts it in the top half of the block. */
    public static BlockState trapdoor(Block kind, Direction facing, boolean open, boolean upper) {
        // Facing, open state and half are all required each time; waterlogging is left at its
        // default.
        return kind.defaultBlockState()
            .setValue(net.valreren.bettershipwrecks.mc.TrapDoorBlock.FACING, facing)
            .setValue(net.valreren.bettershipwrecks.mc.TrapDoorBlock.OPEN, open)
            .setValue(net.valreren.bettershipwrecks.mc.TrapDoorBlock.HALF, upper ? Half.TOP : Half.BOTTOM);
    }

    public static BlockState ladder(Direction facing) {
        return Blocks.LADDER.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.LadderBlock.FACING, facing);
    }

    /** An anvil: 0 or less whole, 1 chipped, anything higher damaged. */
    public static BlockState anvil(Direction facing, int wear) {
        // Worked cases: wear 0 or -3 gives ANVIL, 1 gives CHIPPED_ANVIL, and 2 or 9 gives
        // DAMAGED_ANVIL.
        Block kind = wear <= 0 ? Blocks.ANVIL : wear == 1 ? Blocks.CHIPPED_ANVIL : Blocks.DAMAGED_ANVIL;
        return kind.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.AnvilBlock.FACING, facing);
    }

    /** A sea pickle cluster, the count clamped to 1-4. */
    public static BlockState seaPickle(int pickles) {
        // 0 becomes 1 and 7 becomes 4, so PICKLES always gets a count from 1 to 4.
        return Blocks.SEA_PICKLE.defaultBlockState()
            .setValue(net.valreren.bettershipwrecks.mc.SeaPickleBlock.PICKLES, Math.max(1, Math.min(4, pickles)));
    }

    /** A bell facing {@code attached}. */
    public static BlockState bell(Direction attached) {
        // Only FACING is set; the bell's other properties keep their defaults.
        return Blocks.BELL.defaultBlockState().setValue(net.valreren.bettershipwrecks.mc.BellBlock.FACING, attached);
    }

    /** True when this block can hold water itself (stairs, slabs, trapdoors, panes, plants...). */
    public static boolean waterloggable(BlockState state) {
        // A property check rather than a list of blocks, so any state that has WATERLOGGED counts.
        return state.hasProperty(BlockStateProperties.WATERLOGGED);
    }

    /** Sets the waterlogged flag where the block supports it, and leaves other blocks untouched. */
    public static BlockState waterlogged(BlockState state, boolean wet) {
        // States without the property come back as they were, so callers can pass any state
        // without checking first.
        return waterloggable(state) ? state.setValue(BlockStateProperties.WATERLOGGED, wet) : state;
    }

    /** Not null, not air, holds no fluid and blocks motion. */
    public static boolean solid(BlockState state) {
        // Null is checked first, so the later calls never get it. A water state fails the fluid
        // check, and a waterlogged stair fails it too even though it blocks motion; a dry block
        // passes only if blocksMotion reports true.
        return state != null && !state.isAir() && state.getFluidState().isEmpty() && blocksMotion(state);
    }

    public static boolean blocksMotion(BlockState state) {
        // The one place solid asks a state whether it blocks motion.
        return state.blocksMotion();
    }

    public static final EntityType<?> DROWNED = EntityType.DROWNED;
}
