// Stand-in for the structure library's Start (net.valreren.tonistructures.api): the chunk a
// structure starts in, with the world seed and the vanilla shipwreck standing there, if any.
package net.valreren.tonistructures.api;

public final class Start {
    public final int chunkX, chunkZ;
    public final long worldSeed;
    private final int[] vanillaBox;

    public Start(int chunkX, int chunkZ, long worldSeed, int[] vanillaBox) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.worldSeed = worldSeed;
        this.vanillaBox = vanillaBox;
    }

    public int blockX(int offset) {
        return (chunkX << 4) + offset;
    }

    public int blockZ(int offset) {
        return (chunkZ << 4) + offset;
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ} of the vanilla shipwreck here, or null. */
    public int[] vanillaBox() {
        return vanillaBox == null ? null : vanillaBox.clone();
    }
}
