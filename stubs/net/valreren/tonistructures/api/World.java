// Stand-in for the structure library's World (net.valreren.tonistructures.api): an area of the
// world at full height that a structure reads and writes.
package net.valreren.tonistructures.api;

public interface World extends Terrain {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();

    /** Bits: 1 air, 2 water, 0x10 replaceable, 0x20 a water source, 0x40 blocks motion. */
    int probe(int x, int y, int z);

    boolean is(int x, int y, int z, BlockSet set);

    /** Writes a palette id; writes outside the area are dropped. */
    void set(int x, int y, int z, int paletteId);

    /** Gives the chest there a loot table. */
    void loot(int x, int y, int z, String table);

    void mob(int x, int y, int z, String type);
}
