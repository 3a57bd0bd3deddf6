package net.valreren.bettershipwrecks.gen;

import java.util.Locale;

/** Which look a hull wears, mostly following the biome it sits in. */
public enum Style {
    TEMPERATE,
    WARM,
    LUKEWARM,
    COLD,
    FROZEN,
    PIRATE;

    /** Pick a style from a biome's resource path by keywords in it; anything unmatched is temperate. */
    public static Style fromBiomePath(String path) {
        String s = path.toLowerCase(Locale.ROOT);
        // Lukewarm must be tested before warm, because "lukewarm_ocean" also contains "warm".
        if (s.contains("lukewarm")) return LUKEWARM;
        if (s.contains("warm") || s.contains("tropic") || s.contains("coral") || s.contains("mangrove"))
            return WARM;
        // Frozen keywords are tested before cold ones, so a path such as "snowy_taiga" is frozen,
        // not cold. Matching is by substring, so any path containing "ice" is frozen.
        if (s.contains("frozen") || s.contains("snow") || s.contains("ice") || s.contains("glacier"))
            return FROZEN;
        if (s.contains("cold") || s.contains("stony") || s.contains("taiga"))
            return COLD;
        // This never returns PIRATE. That look is only reached through byId or a direct choice.
        return TEMPERATE;
    }

    /** Stable lowercase id, used to ask for a specific look. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** The look with this id, or null when there is none. */
    public static Style byId(String id) {
        for (Style s : values()) if (s.id().equals(id)) return s;
        return null;
    }
}
