/*
 * Pillar block kind oriented by an axis property whose values are every Direction.Axis constant.
 */
package net.valreren.bettershipwrecks.mc;

public class RotatedPillarBlock extends Block {
    /** The pillar's axis. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarBlock(String id, Object... props) {
        super(id, props);
    }
}
