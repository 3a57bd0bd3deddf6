/*
 * Barrel block kind whose FACING covers every Direction value, not just the four horizontal ones.
 */
package net.valreren.bettershipwrecks.mc;

public class BarrelBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public BarrelBlock(String id, Object... props) {
        super(id, props);
    }
}
