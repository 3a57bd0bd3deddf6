// Stand-in for the structure library's Grid (net.valreren.tonistructures.api): one start per
// region of `spacing` chunks, at a chunk offset below spacing - separation drawn from the world
// seed and the salt.
package net.valreren.tonistructures.api;

import java.util.Random;

public final class Grid {
    public final int spacing, separation, salt;

    public Grid(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    /** The start chunk {x, z} of region (rx, rz). */
    public int[] start(long worldSeed, int rx, int rz) {
        Random random = new Random(rx * 341873128712L + rz * 132897987541L + worldSeed + salt);
        int x = rx * spacing + random.nextInt(spacing - separation);
        int z = rz * spacing + random.nextInt(spacing - separation);
        return new int[]{x, z};
    }

    /** The region holding a chunk coordinate. */
    public int region(int chunk) {
        return Math.floorDiv(chunk, spacing);
    }
}
