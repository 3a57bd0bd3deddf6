// Stand-in for Minecraft's server, dedicated or integrated: Fabric's part (the mod's entry
// points), the world in ./world (its seed a setting in server.properties, kept in the world
// folder), a console on standard input for one player, and the data packs and their reload.
// Settings in server.properties: level-seed, game-version (default 1.21.11), add-blocks and
// remove-blocks (comma-separated block ids added to or taken from the game's registry).
// Console: /tp x z [yaw], /locate <structure>, /inspect [radius], /reload, /stop, the commands
// the structure library registers, and a line ending in a tab for suggestions.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;
import net.valreren.tonistructures.api.CommandContext;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.World;

public class MinecraftServer {
    /** Chunks around the player generated on arrival. */
    static final int VIEW = 6;

    private final Path runDir;
    private final Properties settings = new Properties();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private volatile Thread thread;
    private ServerLevel level;
    private PackRepository packs;
    private Path worldDir;
    private int x, z;
    private float yaw;

    public MinecraftServer(Path runDir) throws IOException {
        this.runDir = runDir;
        Path props = runDir.resolve("server.properties");
        if (Files.exists(props)) {
            try (Reader in = Files.newBufferedReader(props)) {
                settings.load(in);
            }
        }
        Set<String> blocks = new LinkedHashSet<>(ServerLevel.BLOCKS);
        blocks.addAll(list("add-blocks"));
        blocks.removeAll(list("remove-blocks"));
        TONIStructures.host(settings.getProperty("game-version", "1.21.11").trim(), blocks);
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String id : settings.getProperty(key, "").split(",")) if (!id.isBlank()) out.add(id.trim());
        return out;
    }

    /** The dedicated server: the mod, the world, then console lines until /stop or the end of input. */
    public static void main(String[] args) throws Exception {
        // The game starts its dedicated server from a separate Main class with much more setup,
        // while here this class holds the entry point.
        MinecraftServer server = new MinecraftServer(Paths.get(""));
        FabricLoader.launch(EnvType.SERVER, server);
        server.start();
        server.console(System.in);
    }

    /** Opens (or makes) the world and starts the server thread. */
    public void start() throws IOException {
        worldDir = runDir.resolve("world").toAbsolutePath();
        Files.createDirectories(worldDir);
        Path seedFile = worldDir.resolve("seed.txt");
        long seed;
        if (Files.exists(seedFile)) {
            seed = Long.parseLong(Files.readString(seedFile).trim());
        } else {
            String text = settings.getProperty("level-seed", "").trim();
            seed = text.isEmpty() ? new java.util.Random().nextLong() : text.matches("-?\\d+") ? Long.parseLong(text) : text.hashCode();
            Files.writeString(seedFile, seed + "\n");
        }
        packs = new PackRepository(getWorldPath(LevelResource.DATAPACK_DIR));
        level = new ServerLevel(seed);
        level.load(worldDir);
        TONIStructures.open(level);
        int restored = TONIStructures.loadRecords(worldDir);
        System.out.println("Game " + TONIStructures.version() + ", world " + worldDir + ", seed " + seed
                + (restored > 0 ? ", " + restored + " structures restored" : ""));
        TONIStructures.generateAround(x, z, VIEW);
        running = true;
        thread = new Thread(this::loop, "Server thread");
        thread.start();
        System.out.println("Done! Type /stop to stop.");
    }

    /**
     * Only queued tasks run here, each waited for up to 50 ms, while the game's server thread also
     * ticks the levels twenty times a second between tasks.
     */
    private void loop() {
        while (running || !tasks.isEmpty()) {
            try {
                Runnable task = tasks.poll(50, TimeUnit.MILLISECONDS);
                if (task != null) task.run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs a task on the server thread. */
    public void execute(Runnable task) {
        // A task is always queued here, even when called on the server thread, where the game's
        // server runs it at once.
        tasks.add(task);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    /** Reads console lines and runs each on the server thread, until /stop or the end of input. */
    public void console(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while (running && (line = reader.readLine()) != null) {
            String command = line;
            Object done = new Object();
            synchronized (done) {
                execute(() -> {
                    run(command);
                    synchronized (done) {
                        done.notify();
                    }
                });
                done.wait();
            }
        }
        if (running) stop();
        thread.join();
    }

    /** Saves the world and the structure records, and ends the server thread once its tasks are done. */
    public void stop() {
        try {
            level.save(worldDir);
            TONIStructures.saveRecords(worldDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        running = false;
        System.out.println("Stopping the server: world saved.");
        try {
            if (Thread.currentThread() != thread) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One console line. */
    public void run(String line) {
        if (line.endsWith("\t")) {
            System.out.println(String.join("  ", TONIStructures.suggest(line.substring(0, line.length() - 1))));
            return;
        }
        String[] w = line.trim().replaceFirst("^/", "").split("\\s+");
        try {
            switch (w[0]) {
                case "": return;
                case "stop": stop(); return;
                case "tp":
                    x = Integer.parseInt(w[1]);
                    z = Integer.parseInt(w[2]);
                    if (w.length > 3) yaw = Float.parseFloat(w[3]);
                    TONIStructures.generateAround(x, z, VIEW);
                    System.out.println("Teleported to " + x + ", " + z + " (yaw " + yaw + "), " + level.biome(x, z)
                            + ", floor " + level.floor(x, z));
                    return;
                case "locate":
                    String at = TONIStructures.locate(w[1], x, z);
                    System.out.println(at == null ? "Could not find " + w[1] + " nearby" : "The nearest " + w[1] + " is at " + at);
                    return;
                case "inspect": inspect(w.length > 1 ? Integer.parseInt(w[1]) : 40); return;
                case "reload":
                    // As the game's /reload: a rescan, then every pack found (none is disabled here).
                    packs.reload();
                    reloadResources(packs.getAvailableIds());
                    return;
                default:
                    if (!TONIStructures.dispatch(new Player(), line, 4)) System.out.println("Unknown command: " + w[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        }
    }

    /** What the box around the player holds: blocks that differ from plain water, air and ground, chests and mobs. */
    private void inspect(int radius) {
        Map<String, Integer> counts = new TreeMap<>();
        List<String> chests = new ArrayList<>();
        for (int bx = x - radius; bx <= x + radius; bx++) {
            for (int bz = z - radius; bz <= z + radius; bz++) {
                for (int y = ServerLevel.MIN_Y + 1; y <= ServerLevel.SEA_LEVEL + 40; y++) {
                    String state = Palette.state(level.block(bx, y, bz));
                    String id = state.replaceFirst("\\[.*", "");
                    if (Arrays.asList("minecraft:water", "minecraft:air", "minecraft:stone", "minecraft:dirt",
                            "minecraft:grass_block", "minecraft:sand", "minecraft:gravel").contains(id)) continue;
                    counts.merge(id, 1, Integer::sum);
                    if (id.equals("minecraft:chest"))
                        chests.add(bx + " " + y + " " + bz + " " + level.loot(bx, y, bz));
                }
            }
        }
        System.out.println("Within " + radius + " blocks of " + x + ", " + z + ": " + counts);
        for (String chest : chests) System.out.println("  chest " + chest);
        int mobs = 0;
        for (String mob : level.mobs()) {
            String[] m = mob.split(" ");
            if (Math.abs(Integer.parseInt(m[1]) - x) > radius || Math.abs(Integer.parseInt(m[3]) - z) > radius) continue;
            mobs++;
            System.out.println("  mob " + mob);
        }
        System.out.println("  " + chests.size() + " chests, " + mobs + " mobs");
    }

    public PackRepository getPackRepository() {
        return packs;
    }

    /** As the game's reload: selects the given packs, then loads the recipes of the selected ones in the world folder. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // The returned future is already complete here, and only the recipes of file/ packs are
        // read and printed, while the game's reload loads all data of the selected packs off the
        // server thread and completes later.
        packs.setSelected(selectedIds);
        String folder = TONIStructures.isAtLeast("1.21") ? "recipe" : "recipes";
        System.out.println("Reloading data packs " + packs.getSelectedIds() + " (" + folder + "/)");
        for (String pack : packs.getSelectedIds()) {
            if (!pack.startsWith("file/")) continue;
            Path data = getWorldPath(LevelResource.DATAPACK_DIR).resolve(pack.substring(5)).resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals(folder)
                            || !file.toString().endsWith(".json")) continue;
                    String id = rel.getName(0) + ":" + rel.subpath(2, rel.getNameCount()).toString().replaceFirst("\\.json$", "");
                    System.out.println(recipe(id, Files.readString(file)));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return CompletableFuture.completedFuture(null);
    }

    /** A recipe as the log shows it, or why it does not parse in this version. */
    private static String recipe(String id, String json) {
        JsonObject r;
        try {
            r = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return "Couldn't parse recipe " + id + ": " + e.getMessage();
        }
        boolean plainIngredients = TONIStructures.isAtLeast("1.21.2");
        List<String> in = new ArrayList<>();
        // Only recipes with an ingredients array are read here, so a shaped recipe, which the game
        // loads from a key and pattern, has none and ends in an exception.
        for (JsonElement e : r.getAsJsonArray("ingredients")) {
            // The game takes an array of alternatives as one ingredient in either form, but here
            // it is rejected from 1.21.2 on and read before that only when it holds a single
            // element.
            if (e.isJsonPrimitive() != plainIngredients)
                return "Couldn't parse recipe " + id + ": ingredient " + e + " is not in this version's form";
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            in.add(o == null ? e.getAsString() : o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString());
        }
        JsonObject result = r.getAsJsonObject("result");
        // Either result key is taken in every version here, while the game reads the item from
        // item before 1.20.5 and from id since then.
        String item = result.has("id") ? result.get("id").getAsString() : result.get("item").getAsString();
        String book = "";
        JsonObject components = result.getAsJsonObject("components");
        if (components != null && components.has("minecraft:written_book_content")) {
            JsonObject content = components.getAsJsonObject("minecraft:written_book_content");
            // Before 1.21.5 a page is a string of JSON text; from then on any text component.
            boolean anyText = TONIStructures.isAtLeast("1.21.5");
            for (JsonElement page : content.getAsJsonArray("pages")) {
                // Before 1.21.5 the game also accepts a page as an object holding raw and filtered
                // text, which this check rejects.
                if (!anyText && !page.isJsonPrimitive())
                    return "Couldn't parse recipe " + id + ": a page is not in this version's form";
            }
            book = " \"" + content.get("title").getAsString() + "\" by " + content.get("author").getAsString()
                    + ", " + content.getAsJsonArray("pages").size() + " pages";
        }
        return "Loaded recipe " + id + ": " + String.join(" + ", in) + " -> " + item + book;
    }

    /** The console's player. */
    private final class Player implements CommandContext {
        public int x() {
            return x;
        }

        public int z() {
            return z;
        }

        public float yaw() {
            return yaw;
        }

        public long seed() {
            return level.seed;
        }

        public World world(int minX, int minZ, int maxX, int maxZ) {
            return TONIStructures.area(minX, minZ, maxX, maxZ);
        }

        public Plan structureAt(StructureDef def) {
            return TONIStructures.structureAt(def, x, z);
        }

        public void reply(String text, boolean broadcast) {
            System.out.println(broadcast ? "[Server] " + text : text);
        }

        public void fail(String text) {
            System.out.println("Error: " + text);
        }
    }
}
