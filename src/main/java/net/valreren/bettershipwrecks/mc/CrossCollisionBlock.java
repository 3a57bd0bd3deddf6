package net.valreren.bettershipwrecks.mc;

/** A block that connects to its four horizontal neighbours, like fences and bars. */
public class CrossCollisionBlock extends Block {
    /** Connection sides. */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    /**
     * The property and default pairs are passed straight to the superclass.
     */
    public CrossCollisionBlock(String id, Object... props) {
        super(id, props);
    }
}
