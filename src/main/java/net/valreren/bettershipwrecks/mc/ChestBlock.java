/*
 * Chest block kind exposing the shared four-direction horizontal facing property as FACING.
 */
package net.valreren.bettershipwrecks.mc;

public class ChestBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChestBlock(String id, Object... props) {
        super(id, props);
    }
}
