package net.valreren.bettershipwrecks.gen;

import java.util.Locale;

/**
 * the five resting poses of a sunken ship.
 */
public enum Wreck {
    UPRIGHT, LISTING, BROKEN, CAPSIZED, UPSIDE_DOWN;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Wreck byId(String id) {
        // exact match on the lowercase id; any other string returns null.
        for (Wreck wreck : values()) if (wreck.id().equals(id)) return wreck;
        return null;
    }
}
