package net.valreren.bettershipwrecks.mc;

public class LadderBlock extends Block {
    /** The wall side the ladder is attached to. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * The property and default pairs are passed straight to the superclass.
     */
    public LadderBlock(String id, Object... props) {
        super(id, props);
    }
}
