// Stand-in for the structure library's Vanilla (net.valreren.tonistructures.api): edits of the
// vanilla structures a definition hides.
package net.valreren.tonistructures.api;

public final class Vanilla {
    private Vanilla() {
    }

    /**
     * Replaces the set's blocks with the replacement in the box from yFrom down to yTo, clipped
     * to the world's area and kept below limitY.
     */
    public static void replace(World world, int minX, int minZ, int maxX, int maxZ, int yFrom, int yTo,
                               BlockSet set, int replacement, int limitY) {
        int top = Math.min(Math.max(yFrom, yTo), Math.min(limitY - 1, world.maxY()));
        int bottom = Math.max(Math.min(yFrom, yTo), world.minY());
        for (int x = Math.max(minX, world.minX()); x <= Math.min(maxX, world.maxX()); x++)
            for (int z = Math.max(minZ, world.minZ()); z <= Math.min(maxZ, world.maxZ()); z++)
                for (int y = bottom; y <= top; y++)
                    if (world.is(x, y, z, set)) world.set(x, y, z, replacement);
    }
}
