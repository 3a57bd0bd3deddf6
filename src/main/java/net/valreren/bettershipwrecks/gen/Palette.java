/*
 * Chooses the woods and dyes for one ship from its style, hull type and seed. Every choice comes
 * from Noise.mix of the seed plus a fixed offset, so the same inputs always give the same palette.
 * of() rolls a banner dye first and passes it to rare(), which may return an unusual look. Only
 * when rare() returns null does of() use its longship table and then its per-style table, and both
 * tables also pick their variant from that dye roll.
 */
package net.valreren.bettershipwrecks.gen;

import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.mc.DyeColor;

/** A per-ship colour scheme, chosen by biome style and hull type and rolled from the seed: woods for
 *  the hull, lower part, deck, trim and wale, dyes for the sail, its patches and the flag. */
public final class Palette {
    /**
     * The woods per ship part: hull, lower part, deck, trim and wale.
     */
    public final Wood hull, lower, deck, trim, wale;
    public final DyeColor sail, patch, flag;
    /**
     * Set only by the frozen and pirate rare looks, the pirate longship look and the ordinary
     * pirate look.
     */
    public final boolean soulLights;

    private Palette(Wood hull, Wood lower, Wood deck, Wood trim, Wood wale, DyeColor sail, DyeColor patch,
                    DyeColor flag, boolean soulLights) {
        this.hull = hull; this.lower = lower; this.deck = deck; this.trim = trim; this.wale = wale;
        this.sail = sail; this.patch = patch; this.flag = flag; this.soulLights = soulLights;
    }

    /** Rare, off-the-wall looks, rolled against Settings.rareLooks. Null when none is rolled. */
    private static Palette rare(Style style, ShipType type, long seed, DyeColor banner) {
        // floorMod keeps the roll in 0..999 even when mix is negative. It is compared with
        // rareLooks scaled to thousandths, so rareLooks 0.02 gives a threshold of 20 and rolls
        // 0..19 go on. A rareLooks of 0 never passes, and 1 or more always passes, because the
        // roll tops out at 999.
        if (Math.floorMod(Noise.mix(seed + 991L), 1000L) >= Math.round(Settings.rareLooks * 1000.0)) return null;
        // Outside the pirate style, half the rare rolls get a look tied to the hull type.
        if (style != Style.PIRATE && Math.floorMod(Noise.mix(seed + 1993L), 2L) == 0L) switch (type) {
            // The galleon look keeps its own yellow flag, while the other three hull looks below
            // take the rolled banner.
            case GALLEON: return new Palette(Wood.DARK_OAK, Wood.SPRUCE, Wood.OAK, Wood.BIRCH, Wood.BIRCH,
                              DyeColor.PURPLE, DyeColor.YELLOW, DyeColor.YELLOW, false);
            case MERCHANT: return new Palette(Wood.ACACIA, Wood.DARK_OAK, Wood.BIRCH, Wood.JUNGLE, Wood.DARK_OAK,
                                DyeColor.GREEN, DyeColor.YELLOW, banner, false);
            case BRIG: return new Palette(Wood.MANGROVE, Wood.DARK_OAK, Wood.SPRUCE, Wood.DARK_OAK, Wood.DARK_OAK,
                            DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
            case SLOOP: return new Palette(Wood.BIRCH, Wood.SPRUCE, Wood.OAK, Wood.SPRUCE, Wood.DARK_OAK,
                            DyeColor.CYAN, DyeColor.WHITE, banner, false);
            // A longship lands here and then gets the longship look below.
            default: break;
        }
        if (type == ShipType.LONGSHIP)   // longships have one rare look, whatever the style
            return new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.SPRUCE, Wood.BIRCH, Wood.DARK_OAK,
                    DyeColor.BLUE, DyeColor.WHITE, DyeColor.BLUE, false);
        // Pirate ships that are not longships always land in this switch. So do other styles that
        // lost the coin flip above, or whose hull has no look of its own.
        switch (style) {
            case WARM: return new Palette(Wood.CHERRY, Wood.JUNGLE, Wood.BIRCH, Wood.ACACIA, Wood.MANGROVE,
                               DyeColor.ORANGE, DyeColor.YELLOW, banner, false);
            // Lukewarm and temperate share one cherry look.
            case LUKEWARM: case TEMPERATE: return new Palette(Wood.CHERRY, Wood.DARK_OAK, Wood.BIRCH, Wood.CHERRY, Wood.DARK_OAK,
                               DyeColor.PINK, DyeColor.WHITE, banner, false);
            case COLD: return new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.OAK, Wood.DARK_OAK, Wood.DARK_OAK,
                               DyeColor.BLUE, DyeColor.LIGHT_BLUE, DyeColor.BLUE, false);
            case FROZEN: return new Palette(Wood.PALE_OAK, Wood.SPRUCE, Wood.PALE_OAK, Wood.DARK_OAK, Wood.DARK_OAK,
                               DyeColor.LIGHT_GRAY, DyeColor.GRAY, DyeColor.WHITE, true);
            case PIRATE: return new Palette(Wood.DARK_OAK, Wood.DARK_OAK, Wood.SPRUCE, Wood.MANGROVE, Wood.MANGROVE,
                               DyeColor.RED, DyeColor.BLACK, DyeColor.BLACK, true);
            default: return null;
        }
    }

    /**
     * Returns the rare look when one is rolled. Otherwise it uses the longship table or the style
     * table, where dye 1 usually picks one variant and dyes 0 and 2 share the other.
     */
    public static Palette of(Style style, ShipType type, long seed) {
        // A value from 0 to 2. It sets the banner colour and also picks the variant in the tables
        // below, so each variant comes with a matching banner.
        int dye = (int)Math.floorMod(Noise.mix(seed + 77L), 3L);
        // 0 gives red, 1 gives blue and 2 gives yellow.
        DyeColor banner = dye == 0 ? DyeColor.RED : dye == 1 ? DyeColor.BLUE : DyeColor.YELLOW;
        Palette rare = rare(style, type, seed, banner);
        if (rare != null) return rare;

        // Longships ignore the banner and always fly red, or black for pirates.
        if (type == ShipType.LONGSHIP) switch (style) {
            case WARM: case LUKEWARM:
                return new Palette(Wood.OAK, Wood.JUNGLE, Wood.OAK, Wood.JUNGLE, Wood.JUNGLE, DyeColor.RED, DyeColor.WHITE, DyeColor.RED, false);
            case PIRATE:
                return new Palette(Wood.DARK_OAK, Wood.SPRUCE, Wood.SPRUCE, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.BLACK, DyeColor.RED, DyeColor.BLACK, true);
            default:
                // Covers temperate, cold and frozen longships: dye 1 gives an oak hull, and dye 0
                // or 2 gives a spruce hull.
                return dye == 1 ? new Palette(Wood.OAK, Wood.SPRUCE, Wood.SPRUCE, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.RED, DyeColor.WHITE, DyeColor.RED, false)
                                : new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.SPRUCE, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.RED, DyeColor.WHITE, DyeColor.RED, false);
        }

        // Warm and temperate have three variants, one for each dye. For example, a warm ship with
        // dye 2 gets a jungle hull and mangrove lower part, under a yellow banner.
        switch (style) {
            case WARM:
                switch (dye) {
                    case 0:  return new Palette(Wood.BIRCH, Wood.JUNGLE, Wood.JUNGLE, Wood.ACACIA, Wood.JUNGLE, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                    case 1:  return new Palette(Wood.ACACIA, Wood.JUNGLE, Wood.BIRCH, Wood.JUNGLE, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                    default: return new Palette(Wood.JUNGLE, Wood.MANGROVE, Wood.BIRCH, Wood.ACACIA, Wood.MANGROVE, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                }
            case LUKEWARM:
                return dye == 1 ? new Palette(Wood.BIRCH, Wood.OAK, Wood.SPRUCE, Wood.SPRUCE, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false)
                                : new Palette(Wood.OAK, Wood.JUNGLE, Wood.BIRCH, Wood.OAK, Wood.JUNGLE, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
            case TEMPERATE:
                switch (dye) {
                    case 0:  return new Palette(Wood.OAK, Wood.DARK_OAK, Wood.SPRUCE, Wood.SPRUCE, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                    case 1:  return new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.OAK, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                    default: return new Palette(Wood.OAK, Wood.SPRUCE, Wood.BIRCH, Wood.SPRUCE, Wood.SPRUCE, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
                }
            case COLD:
                return dye == 1 ? new Palette(Wood.DARK_OAK, Wood.SPRUCE, Wood.SPRUCE, Wood.SPRUCE, Wood.SPRUCE, DyeColor.LIGHT_GRAY, DyeColor.WHITE, banner, false)
                                : new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.SPRUCE, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
            case FROZEN:
                return dye == 1 ? new Palette(Wood.BIRCH, Wood.SPRUCE, Wood.SPRUCE, Wood.SPRUCE, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false)
                                : new Palette(Wood.SPRUCE, Wood.DARK_OAK, Wood.BIRCH, Wood.DARK_OAK, Wood.DARK_OAK, DyeColor.WHITE, DyeColor.LIGHT_GRAY, banner, false);
            case PIRATE:
                // Pirates have a single ordinary look, black sail with a gray patch, whatever the
                // dye.
                return new Palette(Wood.DARK_OAK, Wood.DARK_OAK, Wood.SPRUCE, Wood.MANGROVE, Wood.MANGROVE, DyeColor.BLACK, DyeColor.GRAY, DyeColor.BLACK, true);
            default: throw new IllegalStateException();
        }
    }
}
