/*
 * Starts a server per game version, lets GuideRecipe.pump install the guide recipe, and compares
 * the written file with GuideBook's recipe in that version's format.
 */
package net.valreren.bettershipwrecks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.valreren.bettershipwrecks.guide.GuideBook;
import net.valreren.tonistructures.api.TONIStructures;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuideRecipeTest {

    @AfterEach
    void restore() {
        // Sets the host version back to 1.21.11 so the version of the last case does not reach
        // other tests.
        TONIStructures.host("1.21.11", ServerLevel.BLOCKS);
    }

    @Test
    void theRecipeTakesTheRunningVersionsFormAndFolder(@TempDir Path dir) throws Exception {
        // Each case is version, folder, format: 1.21 is at least 1.21 but below 1.21.2, so it gets
        // the "recipe" folder and form "a".
        String[][] cases = {{"1.21.3", "recipe", "b"}, {"1.21", "recipe", "a"}, {"1.20.5", "recipes", "a"},
                {"1.20.4", "recipes", "nbt"}};
        for (String[] c : cases) {
            Path run = Files.createDirectories(dir.resolve(c[0]));
            Files.writeString(run.resolve("server.properties"), "game-version=" + c[0] + "\n");
            MinecraftServer server = new MinecraftServer(run);
            server.start();
            GuideRecipe.pump(server);
            Path recipe = run.resolve("world/datapacks/bettershipwrecks_guide/data/bettershipwrecks/" + c[1] + "/guide.json");
            assertEquals(GuideBook.recipe(c[2]), Files.readString(recipe), c[0]);
            server.stop();
        }
    }
}
