package net.valreren.bettershipwrecks.core;

import net.valreren.bettershipwrecks.gen.Loot;
import net.valreren.bettershipwrecks.mc.BlockState;

/**
 * The generator's view of the level.
 */
public interface WorldView {

    int minY();
    int maxY();

    int seaLevel();

    /** Floor height of column {@code (x, z)}. */
    int floorHeight(int x, int z);

    /**
     * Each flag is its own bit, so probe can report several at once (e.g. WATER | SOURCE = 6);
     * test them with &.
     */
    int AIR = 1, WATER = 2, SOURCE = 4, BEDROCK = 8, SOLID = 16, REPLACEABLE = 32, CHEST = 64;

    /** Bitwise OR of the flags above describing the block at the given position. */
    int probe(int x, int y, int z);

    /** Place a block. */
    void set(int x, int y, int z, BlockState state, boolean physics);

    /** Assign loot to the chest at {@code (x, y, z)}. */
    void setLoot(int x, int y, int z, Loot loot);

    void spawnDrowned(double x, double y, double z, float yaw);

    void loadChunk(int cx, int cz);
}
