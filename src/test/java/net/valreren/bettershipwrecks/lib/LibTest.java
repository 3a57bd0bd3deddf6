/*
 * Checks the wreck definition and block lookup through the structure library: variant strings and
 * their round trip, rebuilding of old saved records, floor finding over a sparse sea bed, wiping
 * of a vanilla wreck, and block fallbacks for a changed registry. The host version, the backport
 * setting and the cached fallbacks are global, so they are reset after every test.
 */
package net.valreren.bettershipwrecks.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.valreren.bettershipwrecks.core.Fallbacks;
import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.Saved;
import net.valreren.tonistructures.api.Start;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.Terrain;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LibTest {

	/**
	 * Tests swap the host registry and the backport flag, so both are put back here, and the test
	 * order does not matter.
	 */
	@AfterEach
	void restore() throws Exception {
		TONIStructures.host("1.21.11", ServerLevel.BLOCKS);
		Settings.backportedBlocks = true;
		resetFallbacks();
	}

	/**
	 * Clearing this private static cache makes Fallbacks rebuild from the current registry on its
	 * next use.
	 */
	private static void resetFallbacks() throws Exception {
		Field modded = Fallbacks.class.getDeclaredField("modded");
		modded.setAccessible(true);
		modded.set(null, null);
	}

	@Test
	void variantsRoundTripAndRejectOtherFormats() {
		ShipPlanner.Plan plan = new ShipPlanner.Plan(7L, ShipType.GALLEON, Style.PIRATE, Wreck.UPSIDE_DOWN, 3,
				new BlockPos(-100, -20, 300), false, 0.25, 2.0);
		// The Plan's box and seed are fixed; only the variant string carries the wreck, including
		// the negative origin.
		ShipPlanner.Plan back = WreckDef.decode(new Plan(0, 0, 0, 1, 1, 1, 7L, WreckDef.encode(plan)));
		assertEquals(WreckDef.encode(plan), WreckDef.encode(back));
		assertEquals(new BlockPos(-100, -20, 300), back.origin());
		// Unknown names do not throw; they decode as SLOOP, TEMPERATE and UPRIGHT.
		ShipPlanner.Plan unknown = WreckDef.decode(new Plan(0, 0, 0, 1, 1, 1, 7L, "1;raft;hot;sunk;0;0;0;0;1;0.0;0.0"));
		assertEquals(ShipType.SLOOP, unknown.type());
		assertEquals(Style.TEMPERATE, unknown.style());
		assertEquals(Wreck.UPRIGHT, unknown.wreck());
		// A variant whose leading version is 2 is rejected outright.
		assertThrows(IllegalArgumentException.class,
				() -> WreckDef.decode(new Plan(0, 0, 0, 1, 1, 1, 7L, "2;brig;warm;upright;0;0;0;0;0;0.4;1.0")));
	}

	@Test
	void loadKeepsNewRecordsAndRebuildsOldOnes() {
		WreckDef def = new WreckDef(false);
		Plan stored = new Plan(1, 2, 3, 4, 5, 6, 9L, "1;brig;warm;upright;0;0;0;0;0;0.4;1.0");
		// A record already in the variant form needs no rebuild, so load returns null.
		assertNull(def.load(stored, new Saved(new HashMap<>())));
		Map<String, String> old = new HashMap<>();
		old.put("Ship", "longship");
		old.put("Style", "frozen");
		old.put("Seed", "11");
		old.put("OY", "30");
		old.put("Beached", "1");
		// The keys left out default to upright and zero. The box (sizeX 4) comes from the stored
		// plan, and the seed comes from Seed.
		Plan loaded = def.load(stored, new Saved(old));
		assertEquals(4, loaded.sizeX);
		assertEquals(11L, loaded.seed);
		// In order: longship, frozen, the default upright, yaw 0, OX 0, OY 30, OZ 0, Beached 1,
		// then decay and crew of 0.0.
		assertEquals("1;longship;frozen;upright;0;0;30;0;1;0.0;0.0", loaded.variant);
	}

	@Test
	void aSunkenWreckWithMostSideFloorsMissingSitsOnTheCentreFloor() {
		Terrain terrain = new Terrain() {
			public int seaLevel() {
				return 63;
			}

			public String biome(int x, int y, int z) {
				return "minecraft:ocean";
			}

			public int surface(int x, int z) {
				return Integer.MIN_VALUE;
			}

			// Only the centre column and the one nine blocks east of it have a floor.
			public int floor(int x, int z) {
				// Every other column reports Integer.MIN_VALUE, which the planner must treat as
				// having no floor.
				return z == 8 && (x == 8 || x == 17) ? 40 : Integer.MIN_VALUE;
			}
		};
		// The timeout stops a floor search that would otherwise never end on this terrain.
		Plan plan = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> new WreckDef(false).plan(new Start(0, 0, 5L, null), terrain));
		// Only the centre floor at y 40 can hold the origin.
		assertEquals(40, WreckDef.decode(plan).origin().getY());
	}

	@Test
	void vanillaWreckBecomesAirAboveTheSeaAndWaterBelow() {
		ServerLevel level = new ServerLevel(1);
		TONIStructures.open(level);
		short planks = Palette.id("minecraft:oak_planks");
		// A plank column through y 55 to 70 at x -8, z 0, inside the box passed below (x -10 to
		// -6, y 55 to 70, z -4 to 4).
		for (int y = 55; y <= 70; y++) level.set(-8, y, 0, planks);
		level.set(-8, 60, 1, Palette.id("minecraft:stone"));
		new WreckDef(false).wipeVanilla(new Start(-1, 0, 1L, new int[]{-10, 55, -4, -6, 70, 4}), null,
				TONIStructures.area(-16, 0, -1, 15));
		// Blocks at y 63 and above become air, and those at 62 and below become water.
		assertEquals("minecraft:air", Palette.state(level.block(-8, 66, 0)));
		assertEquals("minecraft:air", Palette.state(level.block(-8, 63, 0)));
		assertEquals("minecraft:water", Palette.state(level.block(-8, 62, 0)));
		assertEquals("minecraft:water", Palette.state(level.block(-8, 55, 0)));
		// The stone is not a wreck block, so it stays even inside the box.
		assertEquals("minecraft:stone", Palette.state(level.block(-8, 60, 1)));
	}

	@Test
	void missingBlocksTakeAModsBlockOrAVanillaSubstitute() throws Exception {
		// The registry loses the vanilla lantern and gains a modded one, a cherry set under half:
		// with no trapdoor, and a mangrove set under whole: that includes one.
		List<String> registry = new ArrayList<>(ServerLevel.BLOCKS);
		registry.remove("minecraft:lantern");
		registry.add("backport:lantern");
		for (String part : new String[]{"cherry_planks", "cherry_log", "stripped_cherry_log", "cherry_stairs",
				"cherry_slab", "cherry_fence"}) registry.add("half:" + part);
		for (String part : new String[]{"mangrove_planks", "mangrove_log", "stripped_mangrove_log", "mangrove_stairs",
				"mangrove_slab", "mangrove_fence", "mangrove_trapdoor"}) registry.add("whole:" + part);
		TONIStructures.host("1.21.11", registry);
		BlockState lantern = Blocks.LANTERN.defaultBlockState();
		for (boolean backport : new boolean[]{true, false}) {
			Settings.backportedBlocks = backport;
			resetFallbacks();
			// Clearing the cached native state makes LibBlocks resolve the lantern again under the
			// new setting.
			lantern.nativeState = null;
			String state = Palette.state(LibBlocks.id(lantern));
			// With backported blocks on, the modded lantern is used; with them off, a torch takes
			// its place.
			assertTrue(state.startsWith(backport ? "backport:lantern[" : "minecraft:torch"), state);
			// whole:mangrove_log is a candidate only while backported blocks are on. The half:
			// cherry set is never offered.
			assertEquals(backport ? List.of("minecraft:mangrove_log", "whole:mangrove_log", "minecraft:jungle_log")
					: List.of("minecraft:mangrove_log", "minecraft:jungle_log"), Fallbacks.candidates("minecraft:mangrove_log"));
			assertEquals(List.of("minecraft:cherry_log", "minecraft:birch_log"), Fallbacks.candidates("minecraft:cherry_log"));
		}
	}
}
