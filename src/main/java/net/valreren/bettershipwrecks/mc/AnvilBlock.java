/*
 * Anvil block kind whose facing uses only the four horizontal directions.
 */
package net.valreren.bettershipwrecks.mc;

public class AnvilBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AnvilBlock(String id, Object... props) {
        super(id, props);
    }
}
