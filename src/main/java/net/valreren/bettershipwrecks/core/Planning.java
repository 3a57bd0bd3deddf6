/*
 * Turns a chunk into a wreck plan, and builds wrecks on command. seed mixes the world seed, the
 * chunk and the beach flag into a plan seed. plan then draws ship type, a possible pirate restyle,
 * wreck kind and rotation from that seed, each draw using a different offset, with weights from
 * Settings. placeCommand instead resolves the caller's ids or random picks, finds the floor, then
 * builds and places the blueprint through ShipPlanner and Placer and reports timings.
 */
package net.valreren.bettershipwrecks.core;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.valreren.bettershipwrecks.gen.Blueprint;
import net.valreren.bettershipwrecks.gen.Noise;
import net.valreren.bettershipwrecks.gen.ShipPlanner;
import net.valreren.bettershipwrecks.gen.ShipType;
import net.valreren.bettershipwrecks.gen.Style;
import net.valreren.bettershipwrecks.gen.Wreck;
import net.valreren.bettershipwrecks.mc.BlockPos;

/** Ship, style and wreck selection for planned wrecks. */
public final class Planning {
    private Planning() {}

    /** Derives a stable, well-distributed plan seed for a chunk. */
    public static long seed(long worldSeed, int chunkX, int chunkZ, boolean beached) {
        // The chunk key is multiplied by a large odd constant to spread neighbouring chunks apart,
        // and the beached flag flips fixed bits so a beach wreck and a sea wreck in the same chunk
        // get different seeds.
        long base = worldSeed ^ (BlockPos.chunkKey(chunkX, chunkZ) * 0x9E3779B97f4A7C15L) ^ (beached ? 0x5DEECE66DL : 0L);
        return Noise.mix(base);
    }

    /** Chooses the ship for a wreck; ships other than merchants and longships may become pirate ships. */
    public static ShipPlanner.Plan plan(long seed, Style style, BlockPos origin, boolean beached, int depth) {
        ShipType type = pickType(seed, style, beached, depth);
        Style realStyle = style;
        // The pirate draw happens only when the style is not already pirate and the type is
        // neither merchant nor longship, and is compared against Settings.pirateChance.
        if (realStyle != Style.PIRATE && type != ShipType.MERCHANT && type != ShipType.LONGSHIP
                && Noise.rand(seed, 0, 0, 0, 13) < Settings.pirateChance) {
            realStyle = Style.PIRATE;
        }
        // Beached wrecks are only upright or listing, upright when the draw is below 0.45; sea
        // wrecks use the weighted pickWreck.
        Wreck wreck = beached
                ? (Noise.rand(seed, 0, 0, 0, 17) < 0.45 ? Wreck.UPRIGHT : Wreck.LISTING)
                : pickWreck(seed);
        // floorMod keeps the rotation in 0 to 3 even when the mixed value is negative.
        int rotation = (int) Math.floorMod(Noise.mix(seed + 3), 4L);
        return new ShipPlanner.Plan(seed, type, realStyle, wreck, rotation, origin, beached, Settings.decay, Settings.crew);
    }

    /**
     * Picks by weight from Settings, with weights indexed in the same order as ShipType.values();
     * if every weight is zero, SLOOP is returned.
     */
    private static ShipType pickType(long seed, Style style, boolean beached, int depth) {
        boolean cold = style == Style.COLD || style == Style.FROZEN;
        // The longship weight keeps its full value for cold or frozen styles and drops to a third
        // otherwise, with integer division, so a weight of 5 becomes 1.
        int[] weights = {
            Settings.weightSloop, Settings.weightBrig, Settings.weightMerchant,
            Settings.weightGalleon, Settings.weightLongship * (cold ? 3 : 1) / 3
        };
        ShipType[] types = ShipType.values();
        // Index 3 holds the galleon weight; beached galleons keep a third of it.
        if (beached) weights[3] /= 3;
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            // At sea, a type is excluded when depth is below its minDepth; beached plans ignore
            // depth.
            if (!beached && depth < types[i].minDepth) weights[i] = 0;
            total += weights[i];
        }
        if (total <= 0) return ShipType.SLOOP;
        // roll lies in 0 to total-1, and weights are subtracted until it goes negative; with
        // weights 4,3,2,1,0 and roll 7 the steps give 3, 0, then -2, so index 2 is chosen.
        long roll = Math.floorMod(Noise.mix(seed + 11), total);
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll < 0) return types[i];
        }
        return ShipType.SLOOP;
    }

    /**
     * Same weighted scheme over Wreck.values() order with its own seed offset; if every weight is
     * zero, UPRIGHT is returned.
     */
    private static Wreck pickWreck(long seed) {
        int[] weights = {
            Settings.weightUpright, Settings.weightListing, Settings.weightBroken,
            Settings.weightCapsized, Settings.weightUpsideDown
        };
        int total = 0;
        for (int w : weights) total += w;
        if (total <= 0) return Wreck.UPRIGHT;
        long roll = Math.floorMod(Noise.mix(seed + 19), total);
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll < 0) return Wreck.values()[i];
        }
        return Wreck.UPRIGHT;
    }

    /**
     * Builds and places a wreck at the floor height of the given column.
     * Each wreck argument accepts an id or a literal "random"; any random choice also
     * mixes a fresh random value into the seed.
     *
     * @param yaw
     *            the Minecraft yaw in degrees (player rotation)
     * @return a chat-ready confirmation
     */
    public static String placeCommand(WorldView view, long seed, int x, int z, float yaw, String type, String style, String wreck) {
        ThreadLocalRandom tlr = ThreadLocalRandom.current();
        boolean typeRandom = "random".equalsIgnoreCase(type);
        // When style or wreck is omitted it follows the ship: random if the ship is random,
        // otherwise temperate and upright below.
        boolean styleRandom = style == null ? typeRandom : "random".equalsIgnoreCase(style);
        boolean wreckRandom = wreck == null ? typeRandom : "random".equalsIgnoreCase(wreck);
        ShipType shipType = typeRandom ? ShipType.values()[tlr.nextInt(ShipType.values().length)]
                : ShipType.byId(type.toLowerCase(Locale.ROOT));
        // An unknown id returns a message starting with "!" that lists the valid ids, before
        // anything is built.
        if (shipType == null) {
            return "!Unknown ship. Use one of: " + String.join(", ", SHIPS);
        }
        Style actualStyle = styleRandom ? Style.values()[tlr.nextInt(Style.values().length)]
                : style == null ? Style.TEMPERATE : Style.byId(style.toLowerCase(Locale.ROOT));
        if (actualStyle == null) {
            return "!Unknown style. Use one of: " + String.join(", ", STYLES);
        }
        Wreck actualWreck = wreckRandom ? Wreck.values()[tlr.nextInt(Wreck.values().length)]
                : wreck == null ? Wreck.UPRIGHT : Wreck.byId(wreck.toLowerCase(Locale.ROOT));
        if (actualWreck == null) {
            return "!Unknown wreck. Use one of: " + String.join(", ", WRECKS);
        }
        int seaFloor = view.floorHeight(x, z);
        // A floor at or above one block below sea level counts as beached.
        boolean beached = seaFloor >= view.seaLevel() - 1;
        // Beached wrecks allow only upright or listing; another explicit choice becomes listing,
        // and a random one becomes either with equal odds.
        if (beached && actualWreck != Wreck.UPRIGHT && actualWreck != Wreck.LISTING) {
            actualWreck = wreckRandom && tlr.nextBoolean() ? Wreck.UPRIGHT : Wreck.LISTING;
        }
        BlockPos origin = new BlockPos(x, seaFloor, z);
        // Yaw snaps to the nearest quarter turn: yaw -100 gives -1.11, which rounds to -1, and
        // floorMod yields 3.
        int rotation = Math.floorMod(Math.round(yaw / 90f), 4);
        // The seed depends on the world seed and origin, so fixed choices at one spot rebuild the
        // same wreck; any random choice xors in a fresh value so repeated random commands differ.
        long planSeed = seed ^ (origin.asLong() * 31L);
        if (typeRandom || styleRandom || wreckRandom) planSeed ^= tlr.nextLong();
        ShipPlanner.Plan plan = new ShipPlanner.Plan(planSeed, shipType, actualStyle, actualWreck,
                rotation, origin, beached, Settings.decay, Settings.crew);
        // Planning and placing are timed separately for the reply.
        long t0 = System.nanoTime();
        Blueprint blueprint = ShipPlanner.build(plan);
        long t1 = System.nanoTime();
        Placer.placeAll(view, blueprint, plan);
        long t2 = System.nanoTime();
        return String.format(Locale.ROOT,
                "Wrecked a %s %s (%s%s): %d blocks, %d chests, %d crew. Planned in %d ms, placed in %d ms.",
                actualStyle.id(), shipType.id(), actualWreck.id(), beached ? ", beached" : "",
                blueprint.size(), blueprint.chests().size(), blueprint.mobs().size(),
                (t1 - t0) / 1_000_000L, (t2 - t1) / 1_000_000L);
    }

    /** A human readable account of a wreck plan. */
    public static String describe(ShipPlanner.Plan plan) {
        return "You are at a " + plan.style().id() + " " + plan.type().id() + " wreck ("
                + plan.wreck().id() + (plan.beached() ? ", beached" : "") + ") centred at "
                + plan.origin().toShortString();
    }

    /**
     * These lists feed the error messages and include "random" alongside the ids.
     */
    public static final String[] SHIPS = {"sloop", "brig", "merchant", "galleon", "longship", "random"};
    public static final String[] STYLES = {"temperate", "warm", "lukewarm", "cold", "frozen", "pirate", "random"};
    public static final String[] WRECKS = {"upright", "listing", "broken", "capsized", "upside_down", "random"};
}
