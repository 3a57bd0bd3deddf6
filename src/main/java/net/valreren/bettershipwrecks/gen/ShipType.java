package net.valreren.bettershipwrecks.gen;

import java.util.Locale;

/** The kinds of hull, each with the least depth it needs. */
public enum ShipType {
    /**
     * A minDepth of 0 puts no lower limit on depth.
     */
    SLOOP(0),
    BRIG(7),
    MERCHANT(9),
    GALLEON(13),
    LONGSHIP(0);

    /** The shallowest water this hull is allowed to appear at. */
    public final int minDepth;

    ShipType(int minDepth) { this.minDepth = minDepth; }

    /** Stable lowercase id, used to ask for a specific hull. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** The hull with this id, or null when there is none. */
    public static ShipType byId(String id) {
        // The match is exact and case-sensitive. A null id finds nothing and returns null.
        for (ShipType t : values()) if (t.id().equals(id)) return t;
        return null;
    }
}
