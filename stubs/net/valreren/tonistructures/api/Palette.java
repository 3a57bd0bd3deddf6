// Stand-in for the structure library's Palette (net.valreren.tonistructures.api): short ids for
// block states of the running game's registry.
package net.valreren.tonistructures.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Palette {
    private static final List<String> STATES = new ArrayList<>();
    private static final Map<String, Short> IDS = new HashMap<>();

    public static final short AIR = intern("minecraft:air");
    public static final short WATER = intern("minecraft:water");

    private Palette() {
    }

    private static synchronized short intern(String state) {
        Short id = IDS.get(state);
        if (id != null) return id;
        short next = (short) STATES.size();
        STATES.add(state);
        IDS.put(state, next);
        return next;
    }

    /**
     * The id of the first '|'-joined candidate whose block is in the registry, e.g.
     * "minecraft:chain[axis=y]|minecraft:iron_chain[axis=y]"; air when none is.
     */
    public static short id(String candidates) {
        for (String state : candidates.split("\\|")) {
            if (TONIStructures.hasBlock(blockOf(state))) return intern(state);
        }
        return AIR;
    }

    /** The state text of an id. */
    public static synchronized String state(int id) {
        return STATES.get(id);
    }

    static String blockId(int id) {
        return blockOf(state(id));
    }

    static String blockOf(String state) {
        int bracket = state.indexOf('[');
        return bracket < 0 ? state : state.substring(0, bracket);
    }
}
