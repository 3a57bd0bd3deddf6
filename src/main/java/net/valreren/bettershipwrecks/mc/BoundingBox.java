/*
 * Holds a box of block coordinates whose six bounds are all inclusive, and answers whether a point
 * lies inside it.
 */
package net.valreren.bettershipwrecks.mc;

/** An int box whose bounds are all inclusive. */
public final class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public int minX() {
        return minX;
    }

    public int minY() {
        return minY;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxY() {
        return maxY;
    }

    public int maxZ() {
        return maxZ;
    }

    /**
     * True only when every coordinate lies within both of its bounds, so a one-block box has min
     * equal to max on each axis, and a box with any min above its max contains nothing.
     */
    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
