/*
 * Produces, for a block id the host may lack, an ordered list of ids to try. registry must run
 * once with the host's block ids: when backported blocks are enabled it maps vanilla wood-family
 * and single blocks to a loaded mod namespace that has them. candidates then lists the original
 * id, that modded id when present, and fixed vanilla substitutes. Before registry has run,
 * candidates just leaves out the modded entries.
 */
package net.valreren.bettershipwrecks.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Fallback materials for blocks the host's registry lacks: blocks of loaded mods with the
 * same path, then fixed vanilla substitutes (a pale-oak wreck takes birch timber). */
public final class Fallbacks {

    private static final String[] WOODS = {"mangrove", "cherry", "pale_oak"};
    /**
     * Each format is filled with a wood name. A namespace counts only if it has all seven parts
     * for that wood, so cherry needs cherry_planks, cherry_log, stripped_cherry_log, cherry_stairs
     * and the rest.
     */
    private static final String[] WOOD_PARTS = {"%s_planks", "%s_log", "stripped_%s_log",
            "%s_stairs", "%s_slab", "%s_fence", "%s_trapdoor"};
    private static final String[] SINGLES = {"chain", "lantern", "soul_lantern", "lightning_rod"};

    /** Vanilla id -> id of a loaded mod's block with the same path; null until registry()
     * has run, after which ready() is true and later calls do nothing. */
    private static volatile Map<String, String> modded;

    private Fallbacks() {}

    public static boolean ready() {
        return modded != null;
    }

    /**
     * Synchronized together with the null check, so it runs once; later calls are ignored even
     * with different ids. With backportedBlocks off the map stays empty, but ready() still becomes
     * true.
     */
    public static synchronized void registry(Collection<String> ids) {
        if (modded != null) return;
        Map<String, String> found = new HashMap<>();
        if (Settings.backportedBlocks) {
            Set<String> have = new HashSet<>(ids);
            Set<String> namespaces = new TreeSet<>(); // deterministic pick order
            for (String id : ids) {
                int colon = id.indexOf(':');
                // colon > 0 skips ids without a namespace or with an empty one, and vanilla ids
                // are never a source.
                if (colon > 0 && !id.startsWith("minecraft:")) namespaces.add(id.substring(0, colon));
            }
            for (String wood : WOODS) {
                for (String ns : namespaces) {
                    boolean whole = true;
                    for (String part : WOOD_PARTS)
                        if (!have.contains(ns + ":" + String.format(part, wood))) { whole = false; break; }
                    if (!whole) continue;
                    for (String part : WOOD_PARTS) {
                        String path = String.format(part, wood);
                        found.put("minecraft:" + path, ns + ":" + path);
                    }
                    break; // first namespace with the whole wood family wins
                }
            }
            // Single blocks need no family: the alphabetically first namespace that has the path
            // wins.
            for (String path : SINGLES)
                for (String ns : namespaces)
                    if (have.contains(ns + ":" + path)) {
                        found.put("minecraft:" + path, ns + ":" + path);
                        break;
                    }
        }
        // The map is published only after it is complete, so readers of the volatile field never
        // see a partial map.
        modded = found;
    }

    public static List<String> candidates(String id) {
        List<String> out = new ArrayList<>(4);
        // The original id always comes first. For minecraft:cherry_planks with a mapping, the list
        // is cherry_planks, then the modded cherry_planks, then minecraft:birch_planks.
        out.add(id);
        // Chain also tries iron_chain right after itself, ahead of any modded block.
        if (id.equals("minecraft:chain")) out.add("minecraft:iron_chain");
        Map<String, String> moddedNow = modded;
        String family = moddedNow == null ? null : moddedNow.get(id);
        if (family != null) out.add(family);
        if (id.contains("mangrove")) out.add(id.replace("mangrove", "jungle"));
        if (id.contains("cherry")) out.add(id.replace("cherry", "birch"));
        if (id.contains("pale_oak")) out.add(id.replace("pale_oak", "birch"));
        if (id.equals("minecraft:chain")) out.add("minecraft:iron_bars");
        else if (id.equals("minecraft:lightning_rod")) out.add("minecraft:end_rod");
        else if (id.equals("minecraft:soul_lantern")) {
            out.add("minecraft:lantern");
            out.add("minecraft:torch");
        } else if (id.equals("minecraft:lantern")) out.add("minecraft:torch");
        else if (id.equals("minecraft:barrel")) out.add("minecraft:spruce_planks");
        else if (id.equals("minecraft:cartography_table")) out.add("minecraft:crafting_table");
        else if (id.equals("minecraft:composter")) out.add("minecraft:cauldron");
        else if (id.equals("minecraft:bell")) out.add("minecraft:air");
        return out;
    }
}
