package net.valreren.bettershipwrecks.mc;

public class SlabBlock extends Block {
    /** TOP/BOTTOM for a half-slab, DOUBLE for a full block. */
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    /**
     * The property and default pairs are passed straight to the superclass.
     */
    public SlabBlock(String id, Object... props) {
        super(id, props);
    }
}
