package net.valreren.bettershipwrecks.mc;

public class LanternBlock extends Block {
    /** Whether hanging from the ceiling (else standing). */
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    /**
     * The property and default pairs are passed straight to the superclass.
     */
    public LanternBlock(String id, Object... props) {
        super(id, props);
    }
}
