/*
 * Sea pickle block kind counting clustered pickles with an integer property from 1 to 4.
 */
package net.valreren.bettershipwrecks.mc;

public class SeaPickleBlock extends Block {
    /** 1-4 pickles clustered in one block. */
    public static final IntegerProperty PICKLES = BlockStateProperties.PICKLES;

    public SeaPickleBlock(String id, Object... props) {
        super(id, props);
    }
}
