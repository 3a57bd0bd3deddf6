/*
 * Masonry wall block kind extending Block with only the id and property pairs given.
 */
package net.valreren.bettershipwrecks.mc;

/** A masonry wall. */
public class WallBlock extends Block {

    public WallBlock(String id, Object... props) {
        super(id, props);
    }
}
