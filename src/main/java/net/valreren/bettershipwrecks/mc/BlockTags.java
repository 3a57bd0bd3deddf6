package net.valreren.bettershipwrecks.mc;

/**
 * Coarse block-category tags, checked via {@link BlockState#is(BlockTags)}.
 */
public enum BlockTags {
    /** Any wool block (matched by the {@code _wool} id suffix). */
    WOOL
}
