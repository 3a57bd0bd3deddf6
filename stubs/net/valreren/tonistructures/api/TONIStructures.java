// Stand-in for the structure library's entry point (net.valreren.tonistructures.api), written
// from the mod's calls. It keeps the registered definitions and commands, picks starts on each
// definition's Grid, asks plan, calls wipeVanilla then place chunk by chunk, keeps the plans and
// saves them as records, dispatches commands and suggestions, and answers for the game's version
// and block registry. The game stand-in hands it the level with host(...) and open(...).
package net.valreren.tonistructures.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;

public final class TONIStructures {
    private static final Map<String, StructureDef> DEFS = new LinkedHashMap<>();
    private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
    private static final Map<String, Integer> LEVELS = new HashMap<>();
    /** Per definition: start chunk key to plan; NONE where a start was planned empty. */
    private static final Map<String, Map<Long, Plan>> PLANS = new HashMap<>();
    private static final Plan NONE = new Plan(0, 0, 0, 0, 0, 0, 0, "");
    private static final Map<String, Set<String>> TAGS = new HashMap<>();
    private static volatile Set<String> blocks = new LinkedHashSet<>(ServerLevel.BLOCKS);
    private static volatile String version = "1.21.11";
    private static ServerLevel level;

    private TONIStructures() {
    }

    // ---- what the mod calls ----

    public static synchronized void register(StructureDef def) {
        DEFS.put(def.id, def);
    }

    public static synchronized StructureDef get(String id) {
        return DEFS.get(id);
    }

    public static synchronized void command(String name, int permissionLevel, Command command) {
        COMMANDS.put(name, command);
        LEVELS.put(name, permissionLevel);
    }

    /** Whether the running game's version is at least the given one, compared part by part. */
    public static boolean isAtLeast(String wanted) {
        String[] have = version.split("\\."), want = wanted.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0;
            int b = i < want.length ? Integer.parseInt(want[i]) : 0;
            if (a != b) return a > b;
        }
        return true;
    }

    /** The block ids of the game's registry. */
    public static Collection<String> blockIds() {
        return Collections.unmodifiableSet(blocks);
    }

    /** Whether a palette state blocks motion; null where the game has no knowledge of it. */
    public static Boolean blocksMotion(Object state) {
        return ServerLevel.blocksMotion(String.valueOf(state));
    }

    // ---- what the game stand-in calls ----

    /** The running game's version and block registry. */
    public static void host(String gameVersion, Collection<String> registry) {
        version = gameVersion;
        blocks = new LinkedHashSet<>(registry);
    }

    public static String version() {
        return version;
    }

    static boolean hasBlock(String id) {
        return blocks.contains(id);
    }

    /** Opens a level: its plans start empty until records are read back. */
    public static synchronized void open(ServerLevel opened) {
        level = opened;
        PLANS.clear();
    }

    public static synchronized World area(int minX, int minZ, int maxX, int maxZ) {
        return new Area(level, minX, minZ, maxX, maxZ);
    }

    /** Generates the chunks within radius chunks of a block that are not generated yet. */
    public static synchronized void generateAround(int x, int z, int radius) {
        for (int cx = (x >> 4) - radius; cx <= (x >> 4) + radius; cx++)
            for (int cz = (z >> 4) - radius; cz <= (z >> 4) + radius; cz++)
                if (level.generated.add(chunkKey(cx, cz))) generate(cx, cz);
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cz << 32) | (cx & 0xFFFFFFFFL);
    }

    private static Start start(StructureDef def, int rx, int rz) {
        int[] c = def.grid().start(level.seed, rx, rz);
        boolean vanilla = "minecraft:shipwreck".equals(def.hidesVanilla());
        return new Start(c[0], c[1], level.seed, vanilla ? level.vanillaBox(c[0], c[1]) : null);
    }

    /** Places the part of every plan that reaches this chunk: the vanilla wipe first, then the structure. */
    private static void generate(int cx, int cz) {
        for (StructureDef def : DEFS.values()) {
            Grid grid = def.grid();
            int reach = (def.reach() + 15) >> 4;
            for (int rx = grid.region(cx - reach); rx <= grid.region(cx + reach); rx++) {
                for (int rz = grid.region(cz - reach); rz <= grid.region(cz + reach); rz++) {
                    Start start = start(def, rx, rz);
                    if (Math.abs(start.chunkX - cx) > reach || Math.abs(start.chunkZ - cz) > reach) continue;
                    Plan plan = plan(def, start);
                    if (plan == null || !plan.touches(cx << 4, cz << 4, (cx << 4) + 15, (cz << 4) + 15)) continue;
                    World chunk = area(cx << 4, cz << 4, (cx << 4) + 15, (cz << 4) + 15);
                    if (start.vanillaBox() != null) def.wipeVanilla(start, plan, chunk);
                    def.place(plan, chunk);
                }
            }
        }
    }

    /** The plan at a start, planned once. From 1.19 on the start's biome must be in the definition's tag. */
    private static Plan plan(StructureDef def, Start start) {
        Map<Long, Plan> plans = PLANS.computeIfAbsent(def.id, k -> new HashMap<>());
        long key = chunkKey(start.chunkX, start.chunkZ);
        Plan plan = plans.get(key);
        if (plan == null) {
            boolean allowed = !isAtLeast("1.19")
                    || tag(def.id).contains(level.biome(start.blockX(8), start.blockZ(8)));
            plan = allowed ? def.plan(start, area(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MAX_VALUE)) : null;
            if (plan == null) plan = NONE;
            plans.put(key, plan);
        }
        return plan == NONE ? null : plan;
    }

    /** The biomes of data/<ns>/tags/worldgen/biome/has_structure/<path>.json on the class path. */
    private static Set<String> tag(String id) {
        return TAGS.computeIfAbsent(id, k -> {
            Set<String> biomes = new HashSet<>();
            String[] parts = k.split(":", 2);
            String path = "data/" + parts[0] + "/tags/worldgen/biome/has_structure/" + parts[1] + ".json";
            try (InputStream in = TONIStructures.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return biomes;
                Matcher m = Pattern.compile("\"([a-z0-9_.-]+:[a-z0-9_/.-]+)\"")
                        .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) biomes.add(m.group(1));
            } catch (IOException e) {
                throw new IllegalStateException(path, e);
            }
            return biomes;
        });
    }

    /** The plan of the definition whose box holds the column. */
    public static synchronized Plan structureAt(StructureDef def, int x, int z) {
        for (Plan plan : PLANS.getOrDefault(def.id, Collections.emptyMap()).values())
            if (plan != NONE && plan.touches(x, z, x, z)) return plan;
        return null;
    }

    /** The nearest start of the definition with a plan, as "x z", searching rings of regions. */
    public static synchronized String locate(String id, int x, int z) {
        StructureDef def = DEFS.get(id);
        if (def == null) return null;
        Grid grid = def.grid();
        int rx0 = grid.region(x >> 4), rz0 = grid.region(z >> 4);
        for (int ring = 0; ring <= 6; ring++) {
            Start best = null;
            long bestDist = Long.MAX_VALUE;
            for (int rx = rx0 - ring; rx <= rx0 + ring; rx++) {
                for (int rz = rz0 - ring; rz <= rz0 + ring; rz++) {
                    if (Math.max(Math.abs(rx - rx0), Math.abs(rz - rz0)) != ring) continue;
                    Start start = start(def, rx, rz);
                    if (plan(def, start) == null) continue;
                    long dx = start.blockX(8) - x, dz = start.blockZ(8) - z, dist = dx * dx + dz * dz;
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = start;
                    }
                }
            }
            if (best != null) return best.blockX(8) + " " + best.blockZ(8);
        }
        return null;
    }

    // ---- commands ----

    /** Runs "/name args..." when name is a registered command; false otherwise. */
    public static boolean dispatch(CommandContext ctx, String line, int permissionLevel) {
        String[] words = words(line);
        Command command;
        synchronized (TONIStructures.class) {
            command = words.length == 0 ? null : COMMANDS.get(words[0]);
        }
        if (command == null) return false;
        if (permissionLevel < LEVELS.get(words[0])) {
            ctx.fail("You do not have permission to use this command");
            return true;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        command.run(ctx, args);
        return true;
    }

    /** Suggestions for the word being typed at the end of the line, filtered by its start. */
    public static List<String> suggest(String line) {
        String[] words = words(line);
        boolean fresh = line.isEmpty() || Character.isWhitespace(line.charAt(line.length() - 1));
        String typed = fresh || words.length == 0 ? "" : words[words.length - 1];
        int before = fresh ? words.length : words.length - 1;
        List<String> out = new ArrayList<>();
        synchronized (TONIStructures.class) {
            if (before == 0) {
                out.addAll(COMMANDS.keySet());
            } else if (COMMANDS.containsKey(words[0])) {
                String[] args = new String[before - 1];
                System.arraycopy(words, 1, args, 0, args.length);
                out.addAll(COMMANDS.get(words[0]).suggest(args));
            }
        }
        out.removeIf(s -> !s.startsWith(typed));
        return out;
    }

    private static String[] words(String line) {
        String s = line.trim();
        if (s.startsWith("/")) s = s.substring(1);
        return s.isEmpty() ? new String[0] : s.split("\\s+");
    }

    // ---- records ----

    /** Writes every plan as a record line of tab-separated key=value pairs. */
    public static synchronized void saveRecords(Path dir) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<Long, Plan>> defPlans : PLANS.entrySet()) {
            for (Map.Entry<Long, Plan> e : defPlans.getValue().entrySet()) {
                Plan p = e.getValue();
                if (p == NONE) continue;
                lines.add("id=" + defPlans.getKey() + "\tchunk=" + (int) (long) e.getKey() + "," + (int) (e.getKey() >> 32)
                        + "\tbox=" + p.x + "," + p.y + "," + p.z + "," + p.sizeX + "," + p.sizeY + "," + p.sizeZ
                        + "\tseed=" + p.seed + "\tvariant=" + p.variant);
            }
        }
        Files.createDirectories(dir);
        Files.write(dir.resolve("structures.txt"), lines, StandardCharsets.UTF_8);
    }

    /**
     * Reads the records back and hands each to its definition's load; the stored plan stays where
     * load answers null. Returns how many were restored.
     */
    public static synchronized int loadRecords(Path dir) throws IOException {
        Path file = dir.resolve("structures.txt");
        if (!Files.exists(file)) return 0;
        int restored = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            Map<String, String> values = new LinkedHashMap<>();
            for (String pair : line.split("\t")) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            StructureDef def = DEFS.get(values.remove("id"));
            if (def == null) continue;
            String[] chunk = values.remove("chunk").split(",");
            String[] box = values.remove("box").split(",");
            Plan stored = new Plan(Integer.parseInt(box[0]), Integer.parseInt(box[1]), Integer.parseInt(box[2]),
                    Integer.parseInt(box[3]), Integer.parseInt(box[4]), Integer.parseInt(box[5]),
                    Long.parseLong(values.getOrDefault("seed", "0")),
                    values.getOrDefault("variant", ""));
            Plan loaded = def.load(stored, new Saved(values));
            PLANS.computeIfAbsent(def.id, k -> new HashMap<>()).put(
                    chunkKey(Integer.parseInt(chunk[0]), Integer.parseInt(chunk[1])), loaded == null ? stored : loaded);
            restored++;
        }
        return restored;
    }
}
