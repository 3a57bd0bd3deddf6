// Stand-in for the structure library's Plan (net.valreren.tonistructures.api): a structure's box,
// seed and variant text, as the library keeps and saves it.
package net.valreren.tonistructures.api;

public final class Plan {
    public final int x, y, z, sizeX, sizeY, sizeZ;
    public final long seed;
    public final String variant;

    public Plan(int x, int y, int z, int sizeX, int sizeY, int sizeZ, long seed, String variant) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.seed = seed;
        this.variant = variant;
    }

    /** Whether the box covers any column of the area, bounds inclusive. */
    boolean touches(int minX, int minZ, int maxX, int maxZ) {
        return x <= maxX && x + sizeX - 1 >= minX && z <= maxZ && z + sizeZ - 1 >= minZ;
    }
}
