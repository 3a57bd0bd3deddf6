/*
 * Holds the property instances that block kinds share. Block.indexOf matches by identity or by
 * name plus a covering value list, so properties that share a name can find each other's slots.
 */
package net.valreren.bettershipwrecks.mc;

/** Shared block-state properties, named after Mojang's {@code BlockStateProperties}. */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final EnumProperty<Direction> FACING = EnumProperty.of("facing", Direction.values());
    /**
     * Same name as FACING but only four values, so both serialize as facing=north. A lookup with
     * this property also finds a block declared with FACING.
     */
    public static final EnumProperty<Direction> HORIZONTAL_FACING =
        EnumProperty.of("facing", new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST });
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.of("axis", Direction.Axis.values());
    public static final BooleanProperty WATERLOGGED = new BooleanProperty("waterlogged");
    public static final BooleanProperty OPEN = new BooleanProperty("open");
    public static final BooleanProperty POWERED = new BooleanProperty("powered");
    public static final BooleanProperty HANGING = new BooleanProperty("hanging");
    /** Connection sides. */
    public static final BooleanProperty NORTH = new BooleanProperty("north");
    public static final BooleanProperty EAST = new BooleanProperty("east");
    public static final BooleanProperty SOUTH = new BooleanProperty("south");
    public static final BooleanProperty WEST = new BooleanProperty("west");
    public static final EnumProperty<Half> HALF = EnumProperty.of("half", Half.values());
    /**
     * Shares the name type with CHEST_TYPE, but the two enum value lists never overlap, so a
     * lookup with one never matches a block declared with the other.
     */
    public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.of("type", SlabType.values());
    public static final EnumProperty<StairsShape> STAIRS_SHAPE = EnumProperty.of("shape", StairsShape.values());
    public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.of("type", ChestType.values());
    public static final EnumProperty<BellAttachType> BELL_ATTACHMENT =
        EnumProperty.of("attachment", BellAttachType.values());
    /**
     * Each range is min to max inclusive: pickles 1 to 4, layers 1 to 8, age 0 to 25 (26 values).
     */
    public static final IntegerProperty PICKLES = new IntegerProperty("pickles", 1, 4);
    public static final IntegerProperty LAYERS = new IntegerProperty("layers", 1, 8);
    public static final IntegerProperty AGE_25 = new IntegerProperty("age", 0, 25);
    public static final IntegerProperty LEVEL = new IntegerProperty("level", 0, 15);
    /**
     * Same name as LEVEL, and 0 to 8 lies inside 0 to 15, so asking a LEVEL block for this
     * property finds its level slot.
     */
    public static final IntegerProperty LEVEL_COMPOSTER = new IntegerProperty("level", 0, 8);
}
