/*
 * Declares a stair block whose states use the shared horizontal facing, half and stairs-shape
 * properties; its constructor hands the id and properties to Block unchanged.
 */
package net.valreren.bettershipwrecks.mc;

public class StairBlock extends Block {
    /** The side the stair's full-height back faces away from. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    public StairBlock(String id, Object... props) {
        super(id, props);
    }
}
