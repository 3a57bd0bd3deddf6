// Part of the structure library's stand-in: the World it hands a definition, an area of the
// running game's level at full height.
package net.valreren.tonistructures.api;

import net.minecraft.server.level.ServerLevel;

final class Area implements World {
    private final ServerLevel level;
    private final int minX, minZ, maxX, maxZ;

    Area(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        this.level = level;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    private boolean inside(int x, int y, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ && y >= minY() && y <= maxY();
    }

    public int seaLevel() {
        return ServerLevel.SEA_LEVEL;
    }

    public String biome(int x, int y, int z) {
        return level.biome(x, z);
    }

    public int surface(int x, int z) {
        return level.surface(x, z);
    }

    public int floor(int x, int z) {
        return level.floor(x, z);
    }

    public int minX() {
        return minX;
    }

    public int minY() {
        return ServerLevel.MIN_Y;
    }

    public int minZ() {
        return minZ;
    }

    public int maxX() {
        return maxX;
    }

    public int maxY() {
        return ServerLevel.MAX_Y;
    }

    public int maxZ() {
        return maxZ;
    }

    public int probe(int x, int y, int z) {
        return level.probe(x, y, z);
    }

    public boolean is(int x, int y, int z, BlockSet set) {
        return set.contains(level.block(x, y, z));
    }

    public void set(int x, int y, int z, int paletteId) {
        if (inside(x, y, z)) level.set(x, y, z, (short) paletteId);
    }

    public void loot(int x, int y, int z, String table) {
        if (inside(x, y, z) && Palette.state(level.block(x, y, z)).startsWith("minecraft:chest"))
            level.setLoot(x, y, z, table);
    }

    public void mob(int x, int y, int z, String type) {
        if (inside(x, y, z)) level.addMob(x, y, z, type);
    }
}
