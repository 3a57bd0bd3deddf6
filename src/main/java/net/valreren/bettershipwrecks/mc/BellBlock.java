/*
 * Bell block kind exposing the shared four-direction horizontal facing property as FACING.
 */
package net.valreren.bettershipwrecks.mc;

public class BellBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public BellBlock(String id, Object... props) {
        super(id, props);
    }
}
