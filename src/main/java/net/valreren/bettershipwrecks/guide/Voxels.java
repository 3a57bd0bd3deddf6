package net.valreren.bettershipwrecks.guide;

import net.valreren.bettershipwrecks.mc.BlockState;

/**
 * A box of block cells stored in a flat array, indexed y, then z, then x.
 * Cells outside the box read as null and ignore writes.
 */
final class Voxels {

    final int x0, y0, z0;
    final int sx, sy, sz;
    final BlockState[] cells;

    /**
     * Both corners are inclusive, so a box from 0 to 0 holds one cell.
     */
    Voxels(int x0, int y0, int z0, int x1, int y1, int z1) {
        this.x0 = x0;
        this.y0 = y0;
        this.z0 = z0;
        this.sx = x1 - x0 + 1;
        this.sy = y1 - y0 + 1;
        this.sz = z1 - z0 + 1;
        this.cells = new BlockState[sx * sy * sz];
    }

    boolean inside(int x, int y, int z) {
        return x >= x0 && y >= y0 && z >= z0
            && x < x0 + sx && y < y0 + sy && z < z0 + sz;
    }

    private int index(int x, int y, int z) {
        // x varies fastest, and each row of y holds sx * sz cells.
        return ((y - y0) * sz + (z - z0)) * sx + (x - x0);
    }

    BlockState get(int x, int y, int z) {
        return inside(x, y, z) ? cells[index(x, y, z)] : null;
    }

    void set(int x, int y, int z, BlockState state) {
        if (inside(x, y, z)) cells[index(x, y, z)] = state;
    }
}
