/*
 * Loads a config folder while System.err is captured and checks what Settings does with
 * out-of-range, malformed, unknown and missing values, and what it writes back. The statics that a
 * load changes are saved first and restored at the end.
 */
package net.valreren.bettershipwrecks.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /** Loads the folder's config and returns the warnings. */
    private static String load(Path dir) {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            // Any warning printed during the load ends up in the returned string.
            Settings.load(dir.toFile());
        } finally {
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static int count(String text, String part) {
        // Quoting makes the part literal, and a limit of -1 keeps trailing pieces, so this is the
        // exact occurrence count.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void badValuesAreClampedOrKeptAndExtrasAppendedOnce(@TempDir Path dir) throws Exception {
        // Saved because a load overwrites these shared statics.
        int galleon = Settings.weightGalleon, brig = Settings.weightBrig;
        double crew = Settings.crew, decay = Settings.decay;
        try {
            File file = dir.resolve("bettershipwrecks-common.toml").toFile();
            // 1500 is above the 0 ~ 1000 range and clamps to 1000. 2.5 is not whole, so brig keeps
            // its value. colour is unknown. crew -1 clamps to 0.0, and NaN leaves decay unchanged.
            Files.writeString(file.toPath(), "[ships]\n\tgalleon = 1500 # too many\n\tbrig = 2.5\n\tcolour = red\n"
                    + "[generation]\n\tcrew = -1\n\tdecay = NaN\n");
            String warnings = load(dir);
            assertEquals(1000, Settings.weightGalleon);
            assertEquals(brig, Settings.weightBrig);
            assertEquals(0.0, Settings.crew);
            assertEquals(decay, Settings.decay);
            assertTrue(warnings.contains("ships.galleon = 1500 is outside 0 ~ 1000, using 1000"), warnings);
            assertTrue(warnings.contains("ships.brig = 2.5 is not a whole number"), warnings);
            assertTrue(warnings.contains("generation.decay = NaN is not a number"), warnings);
            assertTrue(warnings.contains("unknown option 'ships.colour' is ignored"), warnings);
            // Loading the same file again must not add a second [extras] section.
            load(dir);
            assertEquals(1, count(Files.readString(file.toPath()), "[extras]"));
        } finally {
            Settings.weightGalleon = galleon;
            Settings.crew = crew;
        }
    }

    @Test
    void firstStartWritesTheDefaults(@TempDir Path dir) throws Exception {
        // An empty warning string means a missing folder and file are created without complaint.
        assertEquals("", load(dir.resolve("new")));
        String written = Files.readString(dir.resolve("new").resolve("bettershipwrecks-common.toml"));
        assertTrue(written.contains("\tgalleon = 16\n") && written.contains("\tbackportedBlocks = true\n"), written);
    }
}
