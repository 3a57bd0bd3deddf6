/*
 * Fence block kind built on CrossCollisionBlock, passing id and property pairs through unchanged.
 */
package net.valreren.bettershipwrecks.mc;

/** A post fence. */
public class FenceBlock extends CrossCollisionBlock {

    public FenceBlock(String id, Object... props) {
        super(id, props);
    }
}
