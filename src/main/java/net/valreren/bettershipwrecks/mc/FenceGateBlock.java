/*
 * Fence gate block kind carrying only the id and property pairs given.
 */
package net.valreren.bettershipwrecks.mc;

public class FenceGateBlock extends Block {

    public FenceGateBlock(String id, Object... props) {
        super(id, props);
    }
}
