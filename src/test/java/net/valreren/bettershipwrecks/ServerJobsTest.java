/*
 * Starts one server with a fixed seed in a temporary folder, launches the Fabric server entry
 * point on it, and then checks the server through what its console prints. The start captures
 * standard output while the guide recipe loads and keeps that log for the recipe test. Every other
 * test sends console lines through run, which swaps System.out around one line. All tests share
 * the one server and its player, so goTo and the /tp lines set the player's position before each
 * info or place command.
 */
package net.valreren.bettershipwrecks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.TONIStructures;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server jobs from the Fabric start on, through the stand-in's console and dispatcher. */
class ServerJobsTest {
    /**
     * Written to server.properties before the server exists; the sunken-wreck test builds a level
     * from the same seed to find the vanilla wreck's box.
     */
    static final long SEED = 12345;
    @TempDir
    static Path dir;
    static MinecraftServer server;
    /** What the start printed, and the server thread for a second after the first recipe loaded. */
    static String startLog;

    /**
     * Runs once for the whole class, so the tests share this server.
     */
    @BeforeAll
    static void start() throws Exception {
        Files.writeString(dir.resolve("server.properties"), "level-seed=" + SEED + "\n");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so the loop below can poll the buffer for the recipe line while the server
        // runs.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            server = new MinecraftServer(dir);
            FabricLoader.launch(EnvType.SERVER, server);
            server.start();
            // GuideBoot's thread hands the running server to GuideRecipe every 500 ms.
            for (int i = 0; i < 100 && !buffer.toString(StandardCharsets.UTF_8).contains("Loaded recipe"); i++)
                Thread.sleep(50);
            // The loop above waits at most 100 × 50 ms, which is 5 seconds. This extra second
            // catches a second recipe load, if one happens, in startLog, where the once-only test
            // counts it.
            Thread.sleep(1000);
        } finally {
            // Restored in finally, so a start that throws does not leave later output captured.
            System.setOut(out);
        }
        startLog = buffer.toString(StandardCharsets.UTF_8);
    }

    /** What a console line prints. */
    static String run(String line) {
        // Only what prints before server.run returns lands in the buffer, which is read after
        // System.out is restored.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            server.run(line);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Locates the structure and moves there; returns its centre {x, z}. */
    static int[] goTo(String id) {
        // Each search starts from 0, 0, so /locate gives the same answer whatever an earlier test
        // moved to.
        run("/tp 0 0");
        // Everything up to " is at " is dropped and the rest is split on spaces, so a reply ending
        // "is at -312 40" gives -312 and 40. The first two words must be integers, or parseInt
        // throws.
        String[] at = run("/locate " + id).trim().replaceFirst(".* is at ", "").split(" ");
        int[] xz = {Integer.parseInt(at[0]), Integer.parseInt(at[1])};
        run("/tp " + xz[0] + " " + xz[1]);
        return xz;
    }

    @Test
    void startRegistersBothWrecksTheCommandAndWritesTheConfig() {
        assertNotNull(TONIStructures.get("bettershipwrecks:shipwreck"));
        assertNotNull(TONIStructures.get("bettershipwrecks:shipwreck_beached"));
        assertEquals(Arrays.asList("bettershipwrecks"), TONIStructures.suggest("/bettership"));
        // The config path is relative to the working directory, not to the temporary world folder.
        assertTrue(Files.exists(Path.of("config", "bettershipwrecks-common.toml")));
    }

    @Test
    void theRunningServerLoadsTheGuideRecipeOnce() {
        String loaded = "Loaded recipe bettershipwrecks:guide: minecraft:book + #minecraft:boats -> "
                + "minecraft:written_book \"Shipwreck Guide\" by Better Shipwrecks, 7 pages\n";
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences, even when one ends the log.
        assertEquals(1, startLog.split("Loaded recipe", -1).length - 1, startLog);
        assertTrue(startLog.contains(loaded), startLog);
    }

    @Test
    void sunkenWreckGeneratesInTheOceanOverTheWipedVanillaOne() {
        int[] at = goTo("bettershipwrecks:shipwreck");
        assertTrue(at[0] < 0, "the ocean lies west of the coast");
        String info = run("/bettershipwrecks info");
        assertTrue(info.startsWith("You are at a "), info);
        assertFalse(info.contains("beached"), info);
        String inspect = run("/inspect 48");
        assertTrue(inspect.contains("minecraft:chests/shipwreck_"), inspect);
        // Chunk coordinates are block coordinates shifted right by 4, which is floor division by
        // 16; for example, -312 >> 4 is -20.
        int[] vanilla = new ServerLevel(SEED).vanillaBox(at[0] >> 4, at[1] >> 4);
        // No chest may be listed one block above vanilla[1] at the centre x and z + 2. The
        // trailing space stops a longer number from matching.
        assertFalse(inspect.contains("chest " + at[0] + " " + (vanilla[1] + 1) + " " + (at[1] + 2) + " "), inspect);
    }

    @Test
    void beachedWreckGeneratesOnTheBeach() {
        int[] at = goTo("bettershipwrecks:shipwreck_beached");
        assertTrue(at[0] >= 0 && at[0] < 96, "the beach runs from x 0 to 96");
        assertTrue(run("/bettershipwrecks info").contains(", beached)"));
    }

    @Test
    void placeTakesIdsAndRandomAndNamesBadOnes() {
        // West of the coast, so these wrecks are placed over ocean.
        run("/tp -200 0");
        assertTrue(run("/bettershipwrecks place brig warm broken").contains("Wrecked a warm brig (broken)"));
        assertTrue(run("/bettershipwrecks place random").contains("Wrecked a "));
        assertTrue(run("/bettershipwrecks place boat").contains("Error: Unknown ship. Use one of: sloop,"));
        assertTrue(run("/bettershipwrecks place brig hot").contains("Error: Unknown style."));
        assertTrue(run("/bettershipwrecks place brig warm sunk").contains("Error: Unknown wreck."));
        // x 40 lies within the beach strip, so the same command reports a beached wreck there.
        run("/tp 40 2000");
        assertTrue(run("/bettershipwrecks place sloop cold capsized").contains("(listing, beached)"));
    }

    @Test
    void infoAwayFromAnyWreckSaysWhereThePlayerIs() {
        run("/tp 3000 0");
        assertTrue(run("/bettershipwrecks info").startsWith(
                "Error: You are not at a Better Shipwrecks wreck (here: minecraft:plains, sea floor at"));
    }

    @Test
    void testSubcommandReportsEveryShipAsRepliesWhenThePlannerPasses() {
        // The planner's self-check passes on this world's seed, so no line goes out as an error.
        String report = run("/bettershipwrecks test");
        assertTrue(report.startsWith("OK - 90 wrecks planned"), report);
        assertFalse(report.contains("Error: "), report);
        // The leading newline requires each ship name to start its own line of the report.
        for (String ship : new String[]{"sloop", "brig", "merchant", "galleon", "longship"})
            assertTrue(report.contains("\n" + ship + ": "), report);
    }

    @Test
    void suggestionsFollowTheWordsAndAnythingElseGetsTheUsage() {
        assertEquals(Arrays.asList("place", "info", "test"), TONIStructures.suggest("/bettershipwrecks "));
        assertEquals(Arrays.asList("brig"), TONIStructures.suggest("/bettershipwrecks place b"));
        assertEquals(Arrays.asList("warm"), TONIStructures.suggest("/bettershipwrecks place brig wa"));
        assertEquals(Arrays.asList("upright", "listing", "broken", "capsized", "upside_down"),
                TONIStructures.suggest("/bettershipwrecks place brig warm "));
        String usage = "Error: /bettershipwrecks place <ship> [style] [wreck] | info | test";
        // trim drops the line end that the console adds.
        assertEquals(usage, run("/bettershipwrecks").trim());
        assertEquals(usage, run("/bettershipwrecks place").trim());
    }

    @Test
    void savedRecordsComeBackInBothForms(@TempDir Path saved) throws Exception {
        // The file gets a record in the older tab-separated key=value form added in front, so it
        // holds both forms.
        TONIStructures.saveRecords(saved);
        String records = Files.readString(saved.resolve("structures.txt"));
        Files.writeString(saved.resolve("structures.txt"), "id=bettershipwrecks:shipwreck\tchunk=-400,-400"
                + "\tbox=-6420,20,-6420,40,40,40\tShip=brig\tStyle=cold\tWreck=capsized\tSeed=42\tYaw=2"
                + "\tOX=-6400\tOY=40\tOZ=-6400\tBeached=0\tDecay=0.5\tCrew=1.0\n" + records);
        // A count above one means the added record loaded along with those the server saved.
        assertTrue(TONIStructures.loadRecords(saved) > 1);
        // -6400 / 16 is chunk -400, the chunk the added record names.
        Plan old = TONIStructures.structureAt(TONIStructures.get("bettershipwrecks:shipwreck"), -6400, -6400);
        // The old keys map in order: format 1, Ship, Style, Wreck, Yaw 2, OX -6400, OY 40, OZ
        // -6400, Beached 0, Decay 0.5, Crew 1.0.
        assertEquals("1;brig;cold;capsized;2;-6400;40;-6400;0;0.5;1.0", old.variant);
        run("/tp -6400 -6400");
        assertTrue(run("/bettershipwrecks info").startsWith("You are at a cold brig wreck (capsized) centred at -6400, 40, -6400"));
    }
}
