package net.valreren.bettershipwrecks.mc;

public class TrapDoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** Which half of the block a closed trapdoor lies in. */
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    /**
     * The property and default pairs are passed straight to the superclass.
     */
    public TrapDoorBlock(String id, Object... props) {
        super(id, props);
    }
}
