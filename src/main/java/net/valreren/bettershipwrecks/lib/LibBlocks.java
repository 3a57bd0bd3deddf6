package net.valreren.bettershipwrecks.lib;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.valreren.bettershipwrecks.core.Fallbacks;
import net.valreren.bettershipwrecks.mc.Block;
import net.valreren.bettershipwrecks.mc.BlockState;
import net.valreren.bettershipwrecks.mc.Blocks;
import net.valreren.bettershipwrecks.mc.Natives;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.TONIStructures;

/** Palette ids of block states and whether they block motion. */
public final class LibBlocks {
	/**
	 * Keyed by identity, so two equal but distinct state objects get separate entries. All access
	 * locks on the map itself.
	 */
	private static final Map<BlockState, Boolean> MOTION =
			new IdentityHashMap<BlockState, Boolean>();

	private LibBlocks() {
	}

	/** Hands the motion check to the core's natives. */
	public static void install() {
		Natives.install(LibBlocks::blocksMotion);
	}

	/** Palette id of a state, cached on the state once the fallbacks are ready. */
	public static int id(BlockState state) {
		Object cached = state.nativeState;
		// A Short here means an earlier call already cached this state's palette id.
		if (cached instanceof Short) return ((Short) cached).shortValue();
		// Feed the library's block ids to the fallbacks if they are not set up yet.
		if (!Fallbacks.ready()) {
			Collection<String> ids = TONIStructures.blockIds();
			if (!ids.isEmpty()) Fallbacks.registry(ids);
		}

		String full = state.serialize();
		int bracket = full.indexOf('[');
		// The property suffix runs from the first '[' on, e.g. "[facing=north]". It is empty when
		// the state has no properties.
		String props = bracket < 0 ? "" : full.substring(bracket);
		List<String> candidates = Fallbacks.candidates(state.getBlock().id);

		StringBuilder id = new StringBuilder();
		// Every candidate gets the same properties and, if unnamespaced, "minecraft:". The results
		// are joined by '|', e.g. "minecraft:a[x=1]|minecraft:b[x=1]".
		for (String candidate : candidates) {
			if (id.length() > 0) id.append('|');
			if (candidate.indexOf(':') < 0) candidate = "minecraft:" + candidate;
			id.append(candidate).append(props);
		}

		short paletteId = Palette.id(id.toString());
		// Only cache once the fallbacks are ready.
		if (Fallbacks.ready()) state.nativeState = Short.valueOf(paletteId);
		return paletteId;
	}

	/**
	 * Whether a state blocks motion. The library's answer is cached per state; when it has
	 * none, an approximation is used and nothing is cached.
	 */
	static boolean blocksMotion(BlockState state) {
		synchronized (MOTION) {
			Boolean known = MOTION.get(state);
			// The lock is released before asking the library, so two threads may both query one
			// state; the later put wins.
			if (known != null) return known.booleanValue();
		}
		Boolean answer = TONIStructures.blocksMotion(Palette.state(id(state)));
		// A null answer is not stored, so the library is asked again on the next call.
		if (answer == null) return approximate(state);
		synchronized (MOTION) {
			MOTION.put(state, answer);
		}
		return answer.booleanValue();
	}

	/**
	 * Rough guess: anything but air, water, seagrass, kelp, cobweb, snow and coral blocks
	 * motion; coral blocks do.
	 */
	private static boolean approximate(BlockState state) {
		Block block = state.getBlock();
		return (!state.isAir()
				&& block != Blocks.WATER
				&& block != Blocks.SEAGRASS
				&& block != Blocks.KELP
				&& block != Blocks.KELP_PLANT
				&& block != Blocks.COBWEB
				&& block != Blocks.SNOW
				&& !block.id.contains("coral"))
				|| block.id.endsWith("coral_block");
	}
}
