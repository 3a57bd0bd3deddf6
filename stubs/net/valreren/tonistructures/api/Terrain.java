// Stand-in for the structure library's Terrain (net.valreren.tonistructures.api): what a plan may
// read of the world before anything is placed.
package net.valreren.tonistructures.api;

public interface Terrain {
    int seaLevel();

    /** A namespaced biome id. */
    String biome(int x, int y, int z);

    /** The y above the highest block that is not air, or Integer.MIN_VALUE. */
    int surface(int x, int z);

    /** The y above the highest block that blocks motion, or Integer.MIN_VALUE. */
    int floor(int x, int z);
}
