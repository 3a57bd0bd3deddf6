package net.valreren.bettershipwrecks.lib;

import net.valreren.bettershipwrecks.core.WorldView;
import net.valreren.bettershipwrecks.gen.Loot;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.tonistructures.api.BlockSet;
import net.valreren.tonistructures.api.World;

/**
 * Adapts the library's {@link World} to the view the core works through. Chunk loading is
 * a no-op here.
 */
final class LibView implements WorldView {
	private static final BlockSet WATER_BLOCK = BlockSet.of(new String[]{"minecraft:water"});
	private static final BlockSet BEDROCK_BLOCK = BlockSet.of(new String[]{"minecraft:bedrock"});
	private static final BlockSet CHEST_BLOCK = BlockSet.of(new String[]{"minecraft:chest"});

	private final World world;

	LibView(World world) {
		this.world = world;
	}

	public int minY() {
		return world.minY();
	}

	public int maxY() {
		// The view's upper bound is one above the library's maxY.
		return world.maxY() + 1;
	}

	public int seaLevel() {
		return world.seaLevel();
	}

	public int floorHeight(int x, int z) {
		int y = world.floor(x, z);
		// Integer.MIN_VALUE means no floor was found. The view then reports 16 below sea level
		// instead.
		return y == Integer.MIN_VALUE ? world.seaLevel() - 16 : y;
	}

	/** Translates the library's probe bits into the core's probe flags. */
	public int probe(int x, int y, int z) {
		// Library bit 1 maps to AIR and 2 to WATER. SOURCE needs bits 2 and 0x20 plus a water
		// block. SOLID needs 0x40 with 1 and 4 both clear. Bit 0x10 maps to REPLACEABLE. Bedrock
		// and chest come from block checks.
		int p = world.probe(x, y, z);
		int flags = 0;
		if ((p & 1) != 0) flags |= AIR;
		if ((p & 2) != 0) {
			flags |= WATER;
			if ((p & 0x20) != 0 && world.is(x, y, z, WATER_BLOCK)) flags |= SOURCE;
		}
		if (world.is(x, y, z, BEDROCK_BLOCK)) flags |= BEDROCK;
		if ((p & 1) == 0 && (p & 4) == 0 && (p & 0x40) != 0) flags |= SOLID;
		if ((p & 0x10) != 0) flags |= REPLACEABLE;
		if (world.is(x, y, z, CHEST_BLOCK)) flags |= CHEST;
		return flags;
	}

	public void set(int x, int y, int z, BlockState state, boolean physics) {
		world.set(x, y, z, LibBlocks.id(state));
	}

	public void setLoot(int x, int y, int z, Loot loot) {
		world.loot(x, y, z, loot.id());
	}

	public void spawnDrowned(double x, double y, double z, float yaw) {
		// Coordinates are floored to the block, and yaw is not passed on.
		world.mob((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z), "minecraft:drowned");
	}

	public void loadChunk(int chunkX, int chunkZ) {
	}
}
