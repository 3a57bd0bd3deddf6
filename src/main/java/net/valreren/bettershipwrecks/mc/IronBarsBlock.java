/*
 * Iron bars block kind built on CrossCollisionBlock, passing id and property pairs through
 * unchanged.
 */
package net.valreren.bettershipwrecks.mc;

/** An iron-bars run. */
public class IronBarsBlock extends CrossCollisionBlock {

    public IronBarsBlock(String id, Object... props) {
        super(id, props);
    }
}
