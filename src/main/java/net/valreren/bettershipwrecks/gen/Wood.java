/*
 * Links each wood family to its seven block variants, so that a Palette entry can be turned into
 * concrete blocks. fullOf() works the other way, from a stairs or slab block back to the full
 * planks of the same family.
 */
package net.valreren.bettershipwrecks.gen;

import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.Blocks;

/** One wood family, with every block a dressed wreck needs from it. */
public enum Wood {
    /**
     * Each constant lists its blocks in constructor order: planks, log, stripped log, stairs,
     * slab, fence, trapdoor. Swapping two would silently put the wrong block in that role.
     */
    OAK(Blocks.OAK_PLANKS, Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG, Blocks.OAK_STAIRS, Blocks.OAK_SLAB, Blocks.OAK_FENCE, Blocks.OAK_TRAPDOOR),
    SPRUCE(Blocks.SPRUCE_PLANKS, Blocks.SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_LOG, Blocks.SPRUCE_STAIRS, Blocks.SPRUCE_SLAB, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_TRAPDOOR),
    BIRCH(Blocks.BIRCH_PLANKS, Blocks.BIRCH_LOG, Blocks.STRIPPED_BIRCH_LOG, Blocks.BIRCH_STAIRS, Blocks.BIRCH_SLAB, Blocks.BIRCH_FENCE, Blocks.BIRCH_TRAPDOOR),
    JUNGLE(Blocks.JUNGLE_PLANKS, Blocks.JUNGLE_LOG, Blocks.STRIPPED_JUNGLE_LOG, Blocks.JUNGLE_STAIRS, Blocks.JUNGLE_SLAB, Blocks.JUNGLE_FENCE, Blocks.JUNGLE_TRAPDOOR),
    ACACIA(Blocks.ACACIA_PLANKS, Blocks.ACACIA_LOG, Blocks.STRIPPED_ACACIA_LOG, Blocks.ACACIA_STAIRS, Blocks.ACACIA_SLAB, Blocks.ACACIA_FENCE, Blocks.ACACIA_TRAPDOOR),
    DARK_OAK(Blocks.DARK_OAK_PLANKS, Blocks.DARK_OAK_LOG, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.DARK_OAK_STAIRS, Blocks.DARK_OAK_SLAB, Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_TRAPDOOR),
    MANGROVE(Blocks.MANGROVE_PLANKS, Blocks.MANGROVE_LOG, Blocks.STRIPPED_MANGROVE_LOG, Blocks.MANGROVE_STAIRS, Blocks.MANGROVE_SLAB, Blocks.MANGROVE_FENCE, Blocks.MANGROVE_TRAPDOOR),
    CHERRY(Blocks.CHERRY_PLANKS, Blocks.CHERRY_LOG, Blocks.STRIPPED_CHERRY_LOG, Blocks.CHERRY_STAIRS, Blocks.CHERRY_SLAB, Blocks.CHERRY_FENCE, Blocks.CHERRY_TRAPDOOR),
    PALE_OAK(Blocks.PALE_OAK_PLANKS, Blocks.PALE_OAK_LOG, Blocks.STRIPPED_PALE_OAK_LOG, Blocks.PALE_OAK_STAIRS, Blocks.PALE_OAK_SLAB, Blocks.PALE_OAK_FENCE, Blocks.PALE_OAK_TRAPDOOR);

    public final Block planks, log, stripped, stairs, slab, fence, trapdoor;

    Wood(Block planks, Block log, Block stripped, Block stairs, Block slab, Block fence, Block trapdoor) {
        this.planks = planks; this.log = log; this.stripped = stripped;
        this.stairs = stairs; this.slab = slab; this.fence = fence; this.trapdoor = trapdoor;
    }

    /** The planks of the wood whose stairs or slab this block is, or null when it is neither. */
    public static Block fullOf(Block b) {
        // A linear scan over the nine families that compares by identity. Blocks.SPRUCE_SLAB gives
        // SPRUCE_PLANKS, while planks, logs, fences, trapdoors and any other block give null.
        for (Wood w : values()) if (w.stairs == b || w.slab == b) return w.planks;
        return null;
    }
}
