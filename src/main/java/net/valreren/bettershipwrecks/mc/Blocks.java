/*
 * Builds one final instance per listed block id when the class is first initialized, so other code
 * can refer to a block by constant rather than by a string id. Each constant passes a namespaced
 * id to its constructor, followed by zero or more property and value arguments given in
 * alternating order. Every field is declared with the same class it constructs, so callers get the
 * specialised type, such as stairs, slabs or chests, without a cast. No field reads another field
 * of this class, so the order of declarations changes only the order of construction, never a
 * value.
 */
package net.valreren.bettershipwrecks.mc;

// Mirrors net.minecraft.world.level.block.Blocks - a sampling of vanilla block
// ids with their default states.
public final class Blocks {

    /**
     * The private constructor stops the class from being instantiated. Together with the final
     * class modifier, this leaves the static constants, reached as Blocks.NAME, as the class's
     * whole surface.
     */
    private Blocks() {}

    // Materials
    public static final Block AIR = new Block("minecraft:air");
    /**
     * CAVE_AIR is a separate instance from AIR, so a reference comparison against AIR alone is
     * false for it. Code that treats both as empty space must test each constant.
     */
    public static final Block CAVE_AIR = new Block("minecraft:cave_air");
    public static final Block SAND = new Block("minecraft:sand");
    public static final Block GRAVEL = new Block("minecraft:gravel");
    public static final Block IRON_BLOCK = new Block("minecraft:iron_block");
    public static final Block GOLD_BLOCK = new Block("minecraft:gold_block");
    public static final Block CARTOGRAPHY_TABLE = new Block("minecraft:cartography_table");
    public static final Block BOOKSHELF = new Block("minecraft:bookshelf");
    public static final Block PACKED_ICE = new Block("minecraft:packed_ice");
    public static final Block BLUE_ICE = new Block("minecraft:blue_ice");
    public static final Block SNOW_BLOCK = new Block("minecraft:snow_block");
    public static final Block COBWEB = new Block("minecraft:cobweb");
    public static final Block SEAGRASS = new Block("minecraft:seagrass");
    public static final Block MAGMA_BLOCK = new Block("minecraft:magma_block");
    public static final Block BEDROCK = new Block("minecraft:bedrock");
    /**
     * WATER passes LEVEL with 0, which in the game's block-state model is a source block rather
     * than flowing water. Any other level has to come from a derived state, not from this
     * constant.
     */
    public static final Block WATER = new Block("minecraft:water", BlockStateProperties.LEVEL, 0);
    /**
     * Pillar-shaped blocks pass AXIS with Direction.Axis.Y, the upright orientation. A log lying
     * along X or Z needs a state with that axis set in place of this value.
     */
    public static final RotatedPillarBlock HAY_BLOCK = new RotatedPillarBlock("minecraft:hay_block", BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final RotatedPillarBlock BONE_BLOCK = new RotatedPillarBlock("minecraft:bone_block", BlockStateProperties.AXIS, Direction.Axis.Y);
    /**
     * COMPOSTER starts at LEVEL_COMPOSTER 0, the empty fill level. Raising the fill means deriving
     * a new state, because this constant holds only the starting value.
     */
    public static final Block COMPOSTER = new Block("minecraft:composter", BlockStateProperties.LEVEL_COMPOSTER, 0);
    /**
     * SNOW passes LAYERS 1, the thinnest layer. This differs from SNOW_BLOCK above, which takes no
     * properties at all.
     */
    public static final Block SNOW = new Block("minecraft:snow", BlockStateProperties.LAYERS, 1);
    /**
     * KELP passes AGE_25 at 0, the lowest value of that age property. KELP_PLANT on the next line
     * takes no properties, so the two ids are told apart only by constant, not by state.
     */
    public static final Block KELP = new Block("minecraft:kelp", BlockStateProperties.AGE_25, 0);
    public static final Block KELP_PLANT = new Block("minecraft:kelp_plant");

    // Iron bars variants
    public static final IronBarsBlock GLASS_PANE = new IronBarsBlock("minecraft:glass_pane", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
    /**
     * IRON_BARS repeats the five pairs used for GLASS_PANE: four connection flags for north, east,
     * south and west, all false, then WATERLOGGED false. Both therefore start unconnected and dry,
     * and any link to a neighbouring block has to be set on a derived state.
     */
    public static final IronBarsBlock IRON_BARS = new IronBarsBlock("minecraft:iron_bars", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
    /**
     * CHAIN passes two pairs to RotatedPillarBlock, AXIS and then WATERLOGGED, where the logs pass
     * only AXIS. The constructor therefore accepts a varying number of pairs, and each pair stays
     * in property-then-value order.
     */
    public static final RotatedPillarBlock CHAIN = new RotatedPillarBlock("minecraft:chain", BlockStateProperties.AXIS, Direction.Axis.Y, BlockStateProperties.WATERLOGGED, false);

    // Generic default-state blocks
    public static final Block LIGHTNING_ROD = new Block("minecraft:lightning_rod", BlockStateProperties.FACING, Direction.UP, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

    // Lanterns (lantern variants)
    public static final LanternBlock LANTERN = new LanternBlock("minecraft:lantern", BlockStateProperties.HANGING, false, BlockStateProperties.WATERLOGGED, false);
    /**
     * SOUL_LANTERN copies LANTERN's pairs: HANGING false, so it stands rather than hangs, and
     * WATERLOGGED false. Only the id separates the two.
     */
    public static final LanternBlock SOUL_LANTERN = new LanternBlock("minecraft:soul_lantern", BlockStateProperties.HANGING, false, BlockStateProperties.WATERLOGGED, false);

    // Containers and other facing blocks
    public static final ChestBlock CHEST = new ChestBlock("minecraft:chest", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.CHEST_TYPE, ChestType.SINGLE, BlockStateProperties.WATERLOGGED, false);
    /**
     * BARREL uses FACING, which also allows up and down, while the chest, ladder, anvils and bell
     * use HORIZONTAL_FACING. All of these start at Direction.NORTH. BARREL also passes OPEN false,
     * so it starts closed.
     */
    public static final BarrelBlock BARREL = new BarrelBlock("minecraft:barrel", BlockStateProperties.FACING, Direction.NORTH, BlockStateProperties.OPEN, false);
    public static final LadderBlock LADDER = new LadderBlock("minecraft:ladder", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, false);
    /**
     * The three anvil constants share one class and one property pair and differ only by id.
     * Damage is therefore expressed by which constant is chosen, not by a state value on a single
     * anvil.
     */
    public static final AnvilBlock ANVIL = new AnvilBlock("minecraft:anvil", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    public static final AnvilBlock CHIPPED_ANVIL = new AnvilBlock("minecraft:chipped_anvil", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    public static final AnvilBlock DAMAGED_ANVIL = new AnvilBlock("minecraft:damaged_anvil", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    /**
     * SEA_PICKLE starts with PICKLES 1, the smallest count, and WATERLOGGED true. The blocks above
     * that take WATERLOGGED all start at false, so this one alone of those starts submerged.
     */
    public static final SeaPickleBlock SEA_PICKLE = new SeaPickleBlock("minecraft:sea_pickle", BlockStateProperties.PICKLES, 1, BlockStateProperties.WATERLOGGED, true);
    /**
     * BELL passes three pairs in order: HORIZONTAL_FACING NORTH, BELL_ATTACHMENT FLOOR and POWERED
     * false. This gives a floor-mounted bell facing north that is not receiving a signal.
     */
    public static final BellBlock BELL = new BellBlock("minecraft:bell", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.BELL_ATTACHMENT, BellAttachType.FLOOR, BlockStateProperties.POWERED, false);

    // Wool (default state, no properties)
    public static final Block WHITE_WOOL = new Block("minecraft:white_wool");
    /**
     * The wool constants, fourteen colours counting WHITE_WOOL, take no properties. Colour lives
     * only in the id, and switching colour means switching constant.
     */
    public static final Block BLACK_WOOL = new Block("minecraft:black_wool");
    public static final Block RED_WOOL = new Block("minecraft:red_wool");
    public static final Block LIGHT_GRAY_WOOL = new Block("minecraft:light_gray_wool");
    public static final Block GRAY_WOOL = new Block("minecraft:gray_wool");
    public static final Block YELLOW_WOOL = new Block("minecraft:yellow_wool");
    public static final Block BLUE_WOOL = new Block("minecraft:blue_wool");
    public static final Block BROWN_WOOL = new Block("minecraft:brown_wool");
    public static final Block ORANGE_WOOL = new Block("minecraft:orange_wool");
    public static final Block GREEN_WOOL = new Block("minecraft:green_wool");
    public static final Block PINK_WOOL = new Block("minecraft:pink_wool");
    public static final Block LIGHT_BLUE_WOOL = new Block("minecraft:light_blue_wool");
    public static final Block PURPLE_WOOL = new Block("minecraft:purple_wool");
    public static final Block CYAN_WOOL = new Block("minecraft:cyan_wool");

    // Wood-set base blocks
    public static final Block OAK_PLANKS = new Block("minecraft:oak_planks");
    /**
     * Each wood set repeats the same seven entries in the same order: planks, log, stripped log,
     * stairs, slab, fence and trapdoor. The oak set shown here is one of nine. Adding a wood type
     * means copying all seven lines and changing only the ids, keeping every property pair intact.
     */
    public static final RotatedPillarBlock OAK_LOG = new RotatedPillarBlock("minecraft:oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
    public static final RotatedPillarBlock STRIPPED_OAK_LOG = new RotatedPillarBlock("minecraft:stripped_oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
    /**
     * OAK_STAIRS traces to four pairs: facing NORTH, HALF BOTTOM, STAIRS_SHAPE STRAIGHT and
     * WATERLOGGED false. This is a plain upright stair that is not joined into a corner and not
     * filled with water.
     */
    public static final StairBlock OAK_STAIRS = new StairBlock("minecraft:oak_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
    /**
     * OAK_SLAB starts as SLAB_TYPE BOTTOM, the lower half of the block space, with WATERLOGGED
     * false. A top or double slab needs a derived state.
     */
    public static final SlabBlock OAK_SLAB = new SlabBlock("minecraft:oak_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
    /**
     * OAK_FENCE carries the same four false connection flags and dry flag as IRON_BARS, in the
     * same order, so it also starts as an unconnected post.
     */
    public static final FenceBlock OAK_FENCE = new FenceBlock("minecraft:oak_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
    /**
     * OAK_TRAPDOOR passes five pairs: facing NORTH, OPEN false, HALF BOTTOM, POWERED false and
     * WATERLOGGED false. The result is a closed, unpowered, dry trapdoor on the lower half of its
     * space.
     */
    public static final TrapDoorBlock OAK_TRAPDOOR = new TrapDoorBlock("minecraft:oak_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Spruce
public static final Block SPRUCE_PLANKS = new Block("minecraft:spruce_planks");
/**
 * The spruce entries match the oak ones pair for pair. A change to one wood set's defaults has to
 * be repeated by hand in the other eight.
 */
public static final RotatedPillarBlock SPRUCE_LOG = new RotatedPillarBlock("minecraft:spruce_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_SPRUCE_LOG = new RotatedPillarBlock("minecraft:stripped_spruce_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock SPRUCE_STAIRS = new StairBlock("minecraft:spruce_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock SPRUCE_SLAB = new SlabBlock("minecraft:spruce_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock SPRUCE_FENCE = new FenceBlock("minecraft:spruce_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock SPRUCE_TRAPDOOR = new TrapDoorBlock("minecraft:spruce_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Birch
public static final Block BIRCH_PLANKS = new Block("minecraft:birch_planks");
/**
 * Birch follows the same seven-entry pattern. As in every set, both the log and the stripped log
 * start on the vertical Y axis.
 */
public static final RotatedPillarBlock BIRCH_LOG = new RotatedPillarBlock("minecraft:birch_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_BIRCH_LOG = new RotatedPillarBlock("minecraft:stripped_birch_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock BIRCH_STAIRS = new StairBlock("minecraft:birch_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock BIRCH_SLAB = new SlabBlock("minecraft:birch_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock BIRCH_FENCE = new FenceBlock("minecraft:birch_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock BIRCH_TRAPDOOR = new TrapDoorBlock("minecraft:birch_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Jungle
public static final Block JUNGLE_PLANKS = new Block("minecraft:jungle_planks");
/**
 * Jungle repeats the oak property values exactly, so jungle and oak states built from these
 * constants differ only in their ids.
 */
public static final RotatedPillarBlock JUNGLE_LOG = new RotatedPillarBlock("minecraft:jungle_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_JUNGLE_LOG = new RotatedPillarBlock("minecraft:stripped_jungle_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock JUNGLE_STAIRS = new StairBlock("minecraft:jungle_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock JUNGLE_SLAB = new SlabBlock("minecraft:jungle_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock JUNGLE_FENCE = new FenceBlock("minecraft:jungle_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock JUNGLE_TRAPDOOR = new TrapDoorBlock("minecraft:jungle_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Acacia
public static final Block ACACIA_PLANKS = new Block("minecraft:acacia_planks");
/**
 * Acacia's stairs, slab, fence and trapdoor take the same defaults as oak's, including WATERLOGGED
 * false on all four.
 */
public static final RotatedPillarBlock ACACIA_LOG = new RotatedPillarBlock("minecraft:acacia_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_ACACIA_LOG = new RotatedPillarBlock("minecraft:stripped_acacia_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock ACACIA_STAIRS = new StairBlock("minecraft:acacia_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock ACACIA_SLAB = new SlabBlock("minecraft:acacia_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock ACACIA_FENCE = new FenceBlock("minecraft:acacia_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock ACACIA_TRAPDOOR = new TrapDoorBlock("minecraft:acacia_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Dark oak
public static final Block DARK_OAK_PLANKS = new Block("minecraft:dark_oak_planks");
/**
 * The dark oak ids use an underscore inside the wood name, and the constant names follow the same
 * spelling. A lookup by name must match that spelling exactly.
 */
public static final RotatedPillarBlock DARK_OAK_LOG = new RotatedPillarBlock("minecraft:dark_oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_DARK_OAK_LOG = new RotatedPillarBlock("minecraft:stripped_dark_oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock DARK_OAK_STAIRS = new StairBlock("minecraft:dark_oak_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock DARK_OAK_SLAB = new SlabBlock("minecraft:dark_oak_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock DARK_OAK_FENCE = new FenceBlock("minecraft:dark_oak_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock DARK_OAK_TRAPDOOR = new TrapDoorBlock("minecraft:dark_oak_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Mangrove
public static final Block MANGROVE_PLANKS = new Block("minecraft:mangrove_planks");
/**
 * Mangrove keeps the seven-entry order, so code that steps through a wood set in declaration order
 * finds the log and stripped log in the second and third places.
 */
public static final RotatedPillarBlock MANGROVE_LOG = new RotatedPillarBlock("minecraft:mangrove_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_MANGROVE_LOG = new RotatedPillarBlock("minecraft:stripped_mangrove_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock MANGROVE_STAIRS = new StairBlock("minecraft:mangrove_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock MANGROVE_SLAB = new SlabBlock("minecraft:mangrove_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock MANGROVE_FENCE = new FenceBlock("minecraft:mangrove_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock MANGROVE_TRAPDOOR = new TrapDoorBlock("minecraft:mangrove_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Cherry
public static final Block CHERRY_PLANKS = new Block("minecraft:cherry_planks");
/**
 * The cherry set is built the same way, with the log and stripped log typed as RotatedPillarBlock
 * rather than plain Block.
 */
public static final RotatedPillarBlock CHERRY_LOG = new RotatedPillarBlock("minecraft:cherry_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_CHERRY_LOG = new RotatedPillarBlock("minecraft:stripped_cherry_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock CHERRY_STAIRS = new StairBlock("minecraft:cherry_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock CHERRY_SLAB = new SlabBlock("minecraft:cherry_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock CHERRY_FENCE = new FenceBlock("minecraft:cherry_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock CHERRY_TRAPDOOR = new TrapDoorBlock("minecraft:cherry_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

// Pale oak
public static final Block PALE_OAK_PLANKS = new Block("minecraft:pale_oak_planks");
/**
 * Pale oak is the last of the nine wood sets. Its trapdoor, like every trapdoor here, starts
 * closed and unpowered.
 */
public static final RotatedPillarBlock PALE_OAK_LOG = new RotatedPillarBlock("minecraft:pale_oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final RotatedPillarBlock STRIPPED_PALE_OAK_LOG = new RotatedPillarBlock("minecraft:stripped_pale_oak_log", BlockStateProperties.AXIS, Direction.Axis.Y);
public static final StairBlock PALE_OAK_STAIRS = new StairBlock("minecraft:pale_oak_stairs", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT, BlockStateProperties.WATERLOGGED, false);
public static final SlabBlock PALE_OAK_SLAB = new SlabBlock("minecraft:pale_oak_slab", BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM, BlockStateProperties.WATERLOGGED, false);
public static final FenceBlock PALE_OAK_FENCE = new FenceBlock("minecraft:pale_oak_fence", BlockStateProperties.NORTH, false, BlockStateProperties.EAST, false, BlockStateProperties.SOUTH, false, BlockStateProperties.WEST, false, BlockStateProperties.WATERLOGGED, false);
public static final TrapDoorBlock PALE_OAK_TRAPDOOR = new TrapDoorBlock("minecraft:pale_oak_trapdoor", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.OPEN, false, BlockStateProperties.HALF, Half.BOTTOM, BlockStateProperties.POWERED, false, BlockStateProperties.WATERLOGGED, false);

    // Coral blocks
    public static final Block TUBE_CORAL_BLOCK = new Block("minecraft:tube_coral_block");
    /**
     * The dead coral block, like the live TUBE_CORAL_BLOCK before it, takes no properties. Whether
     * it is alive or dead is carried only by which constant is used.
     */
    public static final Block DEAD_TUBE_CORAL_BLOCK = new Block("minecraft:dead_tube_coral_block");
    /**
     * TUBE_CORAL and the fan on the next line start with WATERLOGGED true, the reverse of the
     * wooden blocks. As a result, placing either default state puts water in the space.
     */
    public static final Block TUBE_CORAL = new Block("minecraft:tube_coral", BlockStateProperties.WATERLOGGED, true);
    public static final Block TUBE_CORAL_FAN = new Block("minecraft:tube_coral_fan", BlockStateProperties.WATERLOGGED, true);
    /**
     * The wall fan adds HORIZONTAL_FACING NORTH before WATERLOGGED true. It is declared and
     * constructed as plain Block, unlike the ladder or chest, whose facing property comes with a
     * dedicated subclass.
     */
    public static final Block TUBE_CORAL_WALL_FAN = new Block("minecraft:tube_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    /**
     * The dead wall fan keeps the same two pairs as the live one, including WATERLOGGED true, so
     * only the id differs between them.
     */
    public static final Block DEAD_TUBE_CORAL_WALL_FAN = new Block("minecraft:dead_tube_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    
    /**
     * Each of the five coral families, tube, brain, bubble, fire and horn, repeats the same six
     * entries in order. These are the block, the dead block, the coral, the fan, the wall fan and
     * the dead wall fan.
     */
    public static final Block BRAIN_CORAL_BLOCK = new Block("minecraft:brain_coral_block");
    public static final Block DEAD_BRAIN_CORAL_BLOCK = new Block("minecraft:dead_brain_coral_block");
    public static final Block BRAIN_CORAL = new Block("minecraft:brain_coral", BlockStateProperties.WATERLOGGED, true);
    public static final Block BRAIN_CORAL_FAN = new Block("minecraft:brain_coral_fan", BlockStateProperties.WATERLOGGED, true);
    public static final Block BRAIN_CORAL_WALL_FAN = new Block("minecraft:brain_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    /**
     * The brain coral dead wall fan mirrors the live wall fan's facing and waterlogged values, as
     * in the tube family.
     */
    public static final Block DEAD_BRAIN_CORAL_WALL_FAN = new Block("minecraft:dead_brain_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    
    public static final Block BUBBLE_CORAL_BLOCK = new Block("minecraft:bubble_coral_block");
    public static final Block DEAD_BUBBLE_CORAL_BLOCK = new Block("minecraft:dead_bubble_coral_block");
    public static final Block BUBBLE_CORAL = new Block("minecraft:bubble_coral", BlockStateProperties.WATERLOGGED, true);
    public static final Block BUBBLE_CORAL_FAN = new Block("minecraft:bubble_coral_fan", BlockStateProperties.WATERLOGGED, true);
    public static final Block BUBBLE_CORAL_WALL_FAN = new Block("minecraft:bubble_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    /**
     * In the bubble family, as in the others, the coral and fan entries take only the waterlogged
     * pair. The two wall fans take facing and waterlogged.
     */
    public static final Block DEAD_BUBBLE_CORAL_WALL_FAN = new Block("minecraft:dead_bubble_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    
    public static final Block FIRE_CORAL_BLOCK = new Block("minecraft:fire_coral_block");
    public static final Block DEAD_FIRE_CORAL_BLOCK = new Block("minecraft:dead_fire_coral_block");
    public static final Block FIRE_CORAL = new Block("minecraft:fire_coral", BlockStateProperties.WATERLOGGED, true);
    public static final Block FIRE_CORAL_FAN = new Block("minecraft:fire_coral_fan", BlockStateProperties.WATERLOGGED, true);
    public static final Block FIRE_CORAL_WALL_FAN = new Block("minecraft:fire_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    /**
     * The fire coral dead wall fan starts facing NORTH and waterlogged, matching its live
     * counterpart two lines above.
     */
    public static final Block DEAD_FIRE_CORAL_WALL_FAN = new Block("minecraft:dead_fire_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    
    public static final Block HORN_CORAL_BLOCK = new Block("minecraft:horn_coral_block");
    public static final Block DEAD_HORN_CORAL_BLOCK = new Block("minecraft:dead_horn_coral_block");
    public static final Block HORN_CORAL = new Block("minecraft:horn_coral", BlockStateProperties.WATERLOGGED, true);
    public static final Block HORN_CORAL_FAN = new Block("minecraft:horn_coral_fan", BlockStateProperties.WATERLOGGED, true);
    public static final Block HORN_CORAL_WALL_FAN = new Block("minecraft:horn_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);
    /**
     * The horn dead wall fan is the final constant. Like every wall fan here, it faces NORTH and
     * starts waterlogged.
     */
    public static final Block DEAD_HORN_CORAL_WALL_FAN = new Block("minecraft:dead_horn_coral_wall_fan", BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH, BlockStateProperties.WATERLOGGED, true);

}
