/*
 * Ties the wreck generator into the structure library. plan samples the terrain at the start,
 * picks a floor height and asks the core planner for a ship. It packs the result into a library
 * Plan whose variant is an eleven-field string. place later decodes that string, rebuilds the
 * blueprint and lets the core placer fill the world's box. load rebuilds the same string from
 * saved tags, and wipeVanilla clears vanilla shipwreck blocks inside the vanilla box.
 */
package net.valreren.bettershipwrecks.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.valreren.bettershipwrecks.core.Placer;
import net.valreren.bettershipwrecks.core.Planning;
import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.bettershipwrecks.mc.BlockPos;
import net.valreren.bettershipwrecks.mc.BoundingBox;
import net.valreren.tonistructures.api.BlockSet;
import net.valreren.tonistructures.api.Grid;
import net.valreren.tonistructures.api.Model;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.Saved;
import net.valreren.tonistructures.api.Start;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.Terrain;
import net.valreren.tonistructures.api.Vanilla;
import net.valreren.tonistructures.api.World;

/**
 * The wreck as a TONI Structures definition, either sunken or beached: the library picks
 * the site and the core builds the ship from the resulting plan.
 */
public final class WreckDef extends StructureDef {
	/**
	 * One placement grid, shared by both the sunken and the beached definition.
	 */
	private static final Grid GRID = new Grid(24, 4, 165745295);
	private static final Model NONE = new Model(1, 1, 1);

	/**
	 * Chooses the structure id and, in plan, whether the site must be beach or ocean and how the
	 * floor height is found.
	 */
	private final boolean beached;

	public WreckDef(boolean beached) {
		super(beached ? "bettershipwrecks:shipwreck_beached" : "bettershipwrecks:shipwreck");
		this.beached = beached;
	}

	public int reach() {
		return 80;
	}

	public Grid grid() {
		return GRID;
	}

	/** The path of a namespaced id; an empty id counts as ocean. */
	private static String path(String id) {
		int colon = id.indexOf(':');
		// For example, "minecraft:deep_ocean" gives "deep_ocean", and "beach" stays "beach".
		return id.isEmpty() ? "ocean" : colon < 0 ? id : id.substring(colon + 1);
	}

	public Plan plan(Start start, Terrain terrain) {
		int sea = terrain.seaLevel();
		// Before 1.19 the biome is checked here.
		boolean vanillaBiomes = !TONIStructures.isAtLeast("1.19");
		int cx = start.blockX(8);
		int cz = start.blockZ(8);
		int floor;
		if (vanillaBiomes) {
			String biome = path(terrain.biome(cx, sea - 8, cz));
			boolean beach = biome.contains("beach");
			if (!beach && !biome.contains("ocean")) return null;
			// A beach biome only admits the beached definition and an ocean biome only the sunken
			// one, so under this check the two never take the same site.
			if (beach != beached) return null;
		}
		if (beached) {
			floor = terrain.surface(cx, cz);
			// With no surface reading, the floor is set one block above sea level.
			if (floor == Integer.MIN_VALUE) floor = sea + 1;
		} else {
			// Median of the floor at the centre and nine blocks out on each side.
			int d = 9;
			int[] sample = new int[]{terrain.floor(cx, cz), terrain.floor(cx + d, cz), terrain.floor(cx - d, cz),
					terrain.floor(cx, cz + d), terrain.floor(cx, cz - d)};
			// With no reading at the centre, the floor is guessed from the biome: 30 below sea
			// level if its path contains deep, else 16. With sea 63 that gives 33 or 47.
			if (sample[0] == Integer.MIN_VALUE) {
				String biome = path(terrain.biome(cx, sea - 8, cz));
				floor = sea - (biome.contains("deep") ? 30 : 16);
			} else {
				// Index 2 of five sorted values is the median, e.g. {40,38,45,41,12} gives 40, so
				// one outlier cannot move it. A missing side sample sorts lowest; with three or four
				// missing, the centre's floor is taken.
				int centre = sample[0];
				Arrays.sort(sample);
				floor = sample[2] == Integer.MIN_VALUE ? centre : sample[2];
			}
			// Sunken wrecks need at least three blocks of water above the floor. With sea 63, a
			// floor of 60 passes and 61 is rejected.
			if (floor > sea - 3) return null;
		}

		BlockPos pos = new BlockPos(cx, floor, cz);
		// The style's biome is read at the floor, but no deeper than eight blocks under sea level.
		String biome = path(terrain.biome(cx, Math.max(floor, sea - 8), cz));
		// The seed comes from the world seed, the chunk coordinates and the beached flag. The
		// depth passed is sea minus floor, so a beached floor at sea + 1 gives -1.
		ShipPlanner.Plan plan = Planning.plan(Planning.seed(start.worldSeed, start.chunkX, start.chunkZ,
				beached), Style.fromBiomePath(biome), pos, beached, sea - floor);
		// A null plan from the core means there is no wreck at this start.
		return plan == null ? null : toPlan(plan);
	}

	public Model build(Plan plan) {
		return NONE;
	}

	public void place(Plan plan, World world) {
		// The variant is decoded again on every call, and decode throws on an unknown format.
		ShipPlanner.Plan ship = decode(plan);
		Blueprint bp = ShipPlanner.get(ship);
		// The world's extent becomes the clip box. Shifting its min corner right by 4 gives the
		// chunk, e.g. minX 160 gives chunk 10.
		BoundingBox box = new BoundingBox(world.minX(), world.minY(), world.minZ(),
				world.maxX(), world.maxY(), world.maxZ());
		Placer.placeChunk(new LibView(world), bp, ship, world.minX() >> 4, world.minZ() >> 4, box, true);
	}

	public String hidesVanilla() {
		return "minecraft:shipwreck";
	}

	public void wipeVanilla(Start start, Plan plan, World world) {
		int[] box = start.vanillaBox();
		// Nothing is wiped when the start has no vanilla box.
		if (box == null) return;
		int sea = world.seaLevel();
		// For example, box[4] of 70 with sea 63 gives 87, since sea + 24 is higher.
		int above = Math.max(box[4], sea + 24);
		// Above sea level the vanilla wreck's blocks become air, below it water.
		Vanilla.replace(world, box[0], box[2], box[3], box[5], above, sea, VANILLA_WRECK,
				Palette.AIR, above + 1);
		Vanilla.replace(world, box[0], box[2], box[3], box[5], sea - 1, world.minY(), VANILLA_WRECK,
				Palette.WATER, above + 1);
	}

	/**
	 * Eleven shapes for each of six woods, plus chest: 6 × 11 + 1 = 67 ids.
	 */
	private static final BlockSet VANILLA_WRECK = vanillaWreck();

	private static BlockSet vanillaWreck() {
		List<String> ids = new ArrayList<String>();
		String[] woods = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak"};
		String[] shapes = {"%s_planks", "%s_log", "%s_wood", "stripped_%s_log", "stripped_%s_wood",
				"%s_slab", "%s_stairs", "%s_fence", "%s_fence_gate", "%s_trapdoor", "%s_door"};
		for (String wood : woods) {
			// For example, stripped_%s_log with dark_oak gives minecraft:stripped_dark_oak_log.
			for (String shape : shapes) ids.add("minecraft:" + String.format(shape, wood));
		}
		ids.add("minecraft:chest");
		return BlockSet.of(ids.toArray(new String[0]));
	}

	public Plan load(Plan stored, Saved saved) {
		// Saved data without a Ship tag gives no plan. Ship, style or wreck ids that byId does not
		// resolve fall back to sloop, temperate and upright.
		if (!saved.has("Ship")) return null;
		ShipType t = ShipType.byId(saved.getString("Ship"));
		Style s = Style.byId(saved.getString("Style"));
		Wreck w = Wreck.byId(saved.getString("Wreck"));
		ShipPlanner.Plan plan = new ShipPlanner.Plan(saved.getLong("Seed"),
				t == null ? ShipType.SLOOP : t,
				s == null ? Style.TEMPERATE : s,
				w == null ? Wreck.UPRIGHT : w, saved.getInt("Yaw"),
				new BlockPos(saved.getInt("OX"), saved.getInt("OY"), saved.getInt("OZ")),
				saved.getBoolean("Beached"), saved.getDouble("Decay"), saved.getDouble("Crew"));
		// Keeps the stored box but rewrites the variant in the current format, so decode accepts
		// it later.
		return new Plan(stored.x, stored.y, stored.z, stored.sizeX, stored.sizeY, stored.sizeZ,
				plan.seed(), encode(plan));
	}

	static Plan toPlan(ShipPlanner.Plan plan) {
		// Sizes count both ends, so minX 10 and maxX 25 give sizeX 16.
		BoundingBox box = ShipPlanner.get(plan).bounds();
		return new Plan(box.minX(), box.minY(), box.minZ(),
				box.maxX() - box.minX() + 1, box.maxY() - box.minY() + 1, box.maxZ() - box.minZ() + 1,
				plan.seed(), encode(plan));
	}

	/**
	 * Eleven fields joined by ';', led by the format version "1"; {@link #decode} rejects
	 * anything else.
	 */
	static String encode(ShipPlanner.Plan plan) {
		// The field order must match the indices in decode. The seed is not in the string; it
		// travels in the Plan's own seed field.
		return String.join(";", "1", plan.type().id(), plan.style().id(), plan.wreck().id(),
				String.valueOf(plan.yaw()),
				String.valueOf(plan.origin().getX()), String.valueOf(plan.origin().getY()),
				String.valueOf(plan.origin().getZ()),
				plan.beached() ? "1" : "0", Double.toString(plan.decay()), Double.toString(plan.crew()));
	}

	static ShipPlanner.Plan decode(Plan plan) {
		// A part count other than eleven, or a first field other than "1", throws. Malformed
		// numbers make parseInt or parseDouble throw NumberFormatException.
		String[] parts = plan.variant.split(";");
		if (parts.length != 11 || !parts[0].equals("1")) {
			throw new IllegalArgumentException("Better Shipwrecks: unknown wreck " + plan.variant);
		}
		ShipType t = ShipType.byId(parts[1]);
		Style s = Style.byId(parts[2]);
		Wreck w = Wreck.byId(parts[3]);
		return new ShipPlanner.Plan(plan.seed,
				t == null ? ShipType.SLOOP : t,
				s == null ? Style.TEMPERATE : s,
				w == null ? Wreck.UPRIGHT : w, Integer.parseInt(parts[4]),
				new BlockPos(Integer.parseInt(parts[5]), Integer.parseInt(parts[6]), Integer.parseInt(parts[7])),
				parts[8].equals("1"), Double.parseDouble(parts[9]), Double.parseDouble(parts[10]));
	}

	/**
	 * Locale.ROOT keeps case folding independent of the default locale, so "PLACE" matches place
	 * on any system.
	 */
	static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}
}
