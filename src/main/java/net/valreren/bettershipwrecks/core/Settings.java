/*
 * Holds the mod's tunable values as static fields and fills them from a small TOML-like file in a
 * given folder. load runs read and then GuideBoot.start. When the file is missing, read writes the
 * built-in text and keeps the coded defaults. Otherwise it parses every key = value line into a
 * section-qualified map, lets readInt, readDouble and the boolean check consume the known keys
 * with range clamping, warns about whatever keys are left, and appends the extras section if the
 * file has none. Problems are reported on standard error, not thrown.
 */
package net.valreren.bettershipwrecks.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.valreren.bettershipwrecks.guide.GuideBoot;

/**
 * Fields are volatile so a thread reading them sees each one's latest write; read assigns them one
 * at a time, so a reader during a load can see a mix of old and new values.
 */
public final class Settings {
    private Settings() {}

    // Ship classes: relative weights (0 disables a class)
    public static volatile int weightSloop = 20;
    public static volatile int weightBrig = 30;
    public static volatile int weightMerchant = 20;
    public static volatile int weightGalleon = 16;
    public static volatile int weightLongship = 15;

    // Wreck states: relative weights
    public static volatile int weightUpright = 30;
    public static volatile int weightListing = 30;
    public static volatile int weightBroken = 18;
    public static volatile int weightCapsized = 12;
    public static volatile int weightUpsideDown = 10;

    // Wreck generation: 0 = nearly intact hulls, 1 = torn apart
    public static volatile double decay = 0.4;

    // Multiplier for the drowned crew; 0 disables it entirely
    public static volatile double crew = 1.0;

    // Chance (0-1) that a sloop, brig or galleon is a black-sailed pirate ship
    public static volatile double pirateChance = 0.15;

    // Chance (0-1) that a wreck gets one of the rare looks (cherry hulls, ghost ships, royal flagships...)
    public static volatile double rareLooks = 0.2;

    // Multiplier for the cargo and guns spilled on the seabed around a wreck; 0 scatters none
    public static volatile double spilledCargo = 1.0;

    // On versions without mangrove/cherry/pale-oak wood, chains, lanterns or lightning rods, use those blocks
    // from an installed backport mod instead of the older vanilla stand-in.
    public static volatile boolean backportedBlocks = true;

    // Contents of a freshly written config file; EXTRAS is also appended to existing files that lack an
    // [extras] section.
    private static final String DEFAULT = String.join("\n",
        "#How often each ship class is picked (relative weights, 0 disables a class).",
        "[ships]",
        "\t#Small one-masted sloop with a fore-and-aft sail and a stern cabin.",
        "\t# Default: 20",
        "\t# Range: 0 ~ 1000",
        "\tsloop = 20",
        "\t#Two-masted brig with forecastle, quarterdeck and deck guns.",
        "\t# Default: 30",
        "\t# Range: 0 ~ 1000",
        "\tbrig = 30",
        "\t#Deep-bellied merchantman with a cargo hold and a tall stern.",
        "\t# Default: 20",
        "\t# Range: 0 ~ 1000",
        "\tmerchant = 20",
        "\t#Three-masted galleon with a gun deck and a stern gallery (deep water only).",
        "\t# Default: 16",
        "\t# Range: 0 ~ 1000",
        "\tgalleon = 16",
        "\t#Viking longship with shields and a striped sail (mostly cold waters).",
        "\t# Default: 15",
        "\t# Range: 0 ~ 1000",
        "\tlongship = 15",
        "",
        "#How often each kind of wreck is picked for sunken ships (beached ones are always upright or listing).",
        "[wrecks]",
        "\t#Settled upright on the sea floor.",
        "\t# Default: 30",
        "\t# Range: 0 ~ 1000",
        "\tupright = 30",
        "\t#Heeled over to one side.",
        "\t# Default: 30",
        "\t# Range: 0 ~ 1000",
        "\tlisting = 30",
        "\t#Snapped in two, both halves pitched up.",
        "\t# Default: 18",
        "\t# Range: 0 ~ 1000",
        "\tbroken = 18",
        "\t#Lying on its side.",
        "\t# Default: 12",
        "\t# Range: 0 ~ 1000",
        "\tcapsized = 12",
        "\t#Keel up.",
        "\t# Default: 10",
        "\t# Range: 0 ~ 1000",
        "\tupsideDown = 10",
        "",
        "[generation]",
        "\t#How damaged wrecks are: 0 = nearly intact, 1 = torn apart.",
        "\t# Default: 0.4",
        "\t# Range: 0.0 ~ 1.0",
        "\tdecay = 0.4",
        "\t#Multiplier for the drowned crew inside sunken wrecks (0 = none).",
        "\t# Default: 1.0",
        "\t# Range: 0.0 ~ 3.0",
        "\tcrew = 1.0",
        "\t#Chance that a sloop, brig or galleon is a black-sailed pirate ship.",
        "\t# Default: 0.15",
        "\t# Range: 0.0 ~ 1.0",
        "\tpirateChance = 0.15",
        "");

    /**
     * Starts with an empty string, so once joined the section is set off from the text before it
     * by a blank line; its keys are the ones read under extras.
     */
    private static final String EXTRAS = String.join("\n",
        "",
        "#Options added in Better Shipwrecks 1.1.",
        "[extras]",
        "\t#Chance that a wreck gets one of the rare looks (cherry hulls, ghost ships, coloured sails, royal flagships...). 0 = never.",
        "\t# Default: 0.2",
        "\t# Range: 0.0 ~ 1.0",
        "\trareLooks = 0.2",
        "\t#Multiplier for the cargo and guns spilled on the seabed around a wreck (0 = none).",
        "\t# Default: 1.0",
        "\t# Range: 0.0 ~ 3.0",
        "\tspilledCargo = 1.0",
        "\t#On Minecraft versions without mangrove, cherry or pale oak wood (or chains, lanterns and lightning rods), use",
        "\t#those blocks from an installed backport mod instead of the older vanilla stand-in.",
        "\t# Default: true",
        "\tbackportedBlocks = true",
        "");

    /** Reads the config from this folder, then starts the guide. */
    public static void load(File dir) {
        // read catches every Exception itself, so the guide is started even when the file can't be
        // read or written.
        read(dir);
        GuideBoot.start();
    }

    private static void read(File dir) {
        File file = new File(dir, "bettershipwrecks-common.toml");
        try {
            // A missing file is written as DEFAULT then EXTRAS and nothing is parsed, so the
            // fields keep their current values. If the folder can't be created, the
            // FileOutputStream throws into the catch below.
            if (!file.exists()) {
                dir.mkdirs();
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                try { out.write(DEFAULT); out.write(EXTRAS); } finally { out.close(); }
                return;
            }
            // Keys are stored as section.name, and a repeated key keeps its last value; file order
            // is kept so leftover keys are warned about in the order they appear.
            Map<String, String> values = new LinkedHashMap<String, String>();
            boolean hasExtras = false;
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                // Keys before any header get an empty section and become names like .sloop, which
                // no reader asks for, so they are reported as unknown.
                String category = "";
                for (String line; (line = in.readLine()) != null;) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        category = line.substring(1, line.length() - 1).trim();
                        // Any header named extras counts, even one with no keys below it, so the
                        // extras block is appended only while no such header exists.
                        hasExtras |= category.equals("extras");
                        continue;
                    }
                    // sep > 0 drops lines without '=' and lines whose key would be empty; under
                    // [ships], "sloop = 20 # note" becomes key ships.sloop with value 20 once the
                    // trailing comment is cut.
                    int sep = line.indexOf('=');
                    if (sep > 0) {
                        String value = line.substring(sep + 1).trim();
                        // Everything from the first '#' on is dropped, so a value can't itself
                        // contain '#'.
                        int comment = value.indexOf('#');
                        if (comment >= 0) value = value.substring(0, comment).trim();
                        values.put(category + "." + line.substring(0, sep).trim(), value);
                    }
                }
            } finally { in.close(); }

            // Each reader removes its key and falls back to the field's current value when the key
            // is missing or unusable, so a second load keeps earlier values instead of resetting.
            // For example brig = 2000 is stored as 1000 with a warning.
            weightSloop = readInt(values, "ships.sloop", weightSloop, 0, 1000);
            weightBrig = readInt(values, "ships.brig", weightBrig, 0, 1000);
            weightMerchant = readInt(values, "ships.merchant", weightMerchant, 0, 1000);
            weightGalleon = readInt(values, "ships.galleon", weightGalleon, 0, 1000);
            weightLongship = readInt(values, "ships.longship", weightLongship, 0, 1000);

            weightUpright = readInt(values, "wrecks.upright", weightUpright, 0, 1000);
            weightListing = readInt(values, "wrecks.listing", weightListing, 0, 1000);
            weightBroken = readInt(values, "wrecks.broken", weightBroken, 0, 1000);
            weightCapsized = readInt(values, "wrecks.capsized", weightCapsized, 0, 1000);
            weightUpsideDown = readInt(values, "wrecks.upsideDown", weightUpsideDown, 0, 1000);

            decay = readDouble(values, "generation.decay", decay, 0.0, 1.0);
            crew = readDouble(values, "generation.crew", crew, 0.0, 3.0);
            pirateChance = readDouble(values, "generation.pirateChance", pirateChance, 0.0, 1.0);

            rareLooks = readDouble(values, "extras.rareLooks", rareLooks, 0.0, 1.0);
            spilledCargo = readDouble(values, "extras.spilledCargo", spilledCargo, 0.0, 3.0);
            // Anything but a case-insensitive false, misspellings included, leaves
            // backportedBlocks true; a missing key keeps the current value.
            String backport = values.remove("extras.backportedBlocks");
            if (backport != null) {
                if (!"true".equalsIgnoreCase(backport) && !"false".equalsIgnoreCase(backport))
                    warn("extras.backportedBlocks = " + backport + " is not true or false, using true");
                backportedBlocks = !"false".equalsIgnoreCase(backport);
            }

            // Must run after every reader has removed its key, so only names that no reader asked
            // for remain.
            for (String key : values.keySet()) warn("unknown option '" + key + "' is ignored");

            // Append mode adds the extras defaults at the end and leaves the existing lines as
            // they are; the values just read are not changed.
            if (!hasExtras) {
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                try { out.write(EXTRAS); } finally { out.close(); }
            }
        } catch (Exception e) {
            // On an exception the fields assigned so far keep their new values and the rest keep
            // their old ones.
            System.err.println("[BetterShipwrecks] Could not read " + file + ": " + e);
        }
    }

    /**
     * A missing key returns fallback silently. Text that Integer.parseInt rejects, such as 20.5 or
     * a number beyond the int range, returns fallback with a warning instead of being clamped. -5
     * with range 0 ~ 1000 gives 0, and the warning names the raw text.
     */
    private static int readInt(Map<String, String> values, String key, int fallback, int min, int max) {
        String raw = values.remove(key);
        if (raw == null) return fallback;
        int value;
        try { value = Integer.parseInt(raw); }
        catch (NumberFormatException e) { warn(key + " = " + raw + " is not a whole number, using " + fallback); return fallback; }
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped != value) warn(key + " = " + raw + " is outside " + min + " ~ " + max + ", using " + clamped);
        return clamped;
    }

    /**
     * Text that won't parse becomes NaN, so one check covers both it and a literal NaN, and both
     * return fallback with a warning. Parsed values are clamped, so crew = 5 becomes 3.0 with a
     * warning.
     */
    private static double readDouble(Map<String, String> values, String key, double fallback, double min, double max) {
        String raw = values.remove(key);
        if (raw == null) return fallback;
        double value;
        try { value = Double.parseDouble(raw.toLowerCase(Locale.ROOT)); }
        catch (NumberFormatException e) { value = Double.NaN; }
        if (Double.isNaN(value)) { warn(key + " = " + raw + " is not a number, using " + fallback); return fallback; }
        double clamped = Math.max(min, Math.min(max, value));
        if (clamped != value) warn(key + " = " + raw + " is outside " + min + " ~ " + max + ", using " + clamped);
        return clamped;
    }

    private static void warn(String message) {
        System.err.println("[BetterShipwrecks] Config: " + message);
    }
}
