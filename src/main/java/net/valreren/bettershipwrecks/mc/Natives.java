package net.valreren.bettershipwrecks.mc;

/**
 * Installation point for the backend's native bridge. The static {@link #blocksMotion(BlockState)} falls
 * back to an offline heuristic when no bridge is installed.
 */
public final class Natives {
    private Natives() {}

    /** Facts about the live world, supplied by the backend. */
    public interface Bridge {
        /** Whether {@code state} blocks motion. */
        boolean blocksMotion(BlockState state);
    }

    /**
     * Volatile so that an install on one thread is visible to readers on other threads.
     */
    private static volatile Bridge bridge;

    public static void install(Bridge b) {
        bridge = b;
    }

    static boolean blocksMotion(BlockState state) {
        // The bridge is read once so a concurrent install cannot change it between the null check
        // and the call.
        Bridge b = bridge;
        if (b != null) return b.blocksMotion(state);
        // Fallback heuristic (no bridge installed): not a real shape read, just a structural guess.
        Block blk = state.getBlock();
        // Among the listed non-solid blocks, only ids ending in "coral_block" block motion. Every
        // other block returns true.
        if (state.isAir() || blk == Blocks.WATER || blk == Blocks.SEAGRASS || blk == Blocks.KELP || blk == Blocks.KELP_PLANT
            || blk == Blocks.COBWEB || blk == Blocks.SNOW || blk.id.contains("coral")) return blk.id.endsWith("coral_block");
        return true;
    }
}
