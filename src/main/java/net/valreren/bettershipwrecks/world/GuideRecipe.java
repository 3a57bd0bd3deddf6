package net.valreren.bettershipwrecks.world;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;
import net.valreren.bettershipwrecks.BetterShipwrecks;
import net.valreren.bettershipwrecks.guide.GuideBook;
import net.valreren.tonistructures.api.TONIStructures;

/**
 * Gives a running server the guide's crafting recipe: a data pack in its world folder holding
 * {@link GuideBook#recipe(String)} in the running version's format, then a reload as /reload does.
 * {@link net.valreren.bettershipwrecks.guide.GuideBoot} calls {@link #pump(Object)} every 500 ms.
 */
public final class GuideRecipe {
    /** Servers that already have the recipe; weak, so a closed world's server is not kept. */
    private static final Set<MinecraftServer> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());

    private GuideRecipe() {
    }

    /**
     * FALSE for anything that is not a running server; TRUE once the server has the recipe. A
     * failed write throws, so the next call tries again.
     */
    public static synchronized Boolean pump(Object server) throws IOException {
        if (!(server instanceof MinecraftServer) || !((MinecraftServer) server).isRunning()) {
            return Boolean.FALSE;
        }
        MinecraftServer running = (MinecraftServer) server;
        if (INSTALLED.contains(running)) {
            return Boolean.TRUE;
        }
        // The recipe's form follows the version: "c" from 1.21.5, "b" from 1.21.2, the object form
        // from 1.20.5, and an item-only result before that. The folder lost its "s" in 1.21.
        String format = TONIStructures.isAtLeast("1.21.5") ? "c"
                : TONIStructures.isAtLeast("1.21.2") ? "b"
                : TONIStructures.isAtLeast("1.20.5") ? "a" : "nbt";
        Path pack = running.getWorldPath(LevelResource.DATAPACK_DIR).resolve(BetterShipwrecks.MOD_ID + "_guide");
        Path recipes = pack.resolve("data").resolve(BetterShipwrecks.MOD_ID)
                .resolve(TONIStructures.isAtLeast("1.21") ? "recipe" : "recipes");
        Files.createDirectories(recipes);
        Files.write(pack.resolve("pack.mcmeta"), ("{\n  \"pack\": {\n    \"pack_format\": 15,\n"
                + "    \"description\": \"Better Shipwrecks guide recipe\"\n  }\n}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(recipes.resolve(GuideBook.RECIPE + ".json"), GuideBook.recipe(format).getBytes(StandardCharsets.UTF_8));
        // As /reload: a rescan finds the new pack, which joins the selected ones.
        running.execute(() -> {
            PackRepository packs = running.getPackRepository();
            packs.reload();
            Collection<String> selected = new ArrayList<>(packs.getSelectedIds());
            String id = "file/" + pack.getFileName();
            if (!selected.contains(id)) {
                selected.add(id);
            }
            running.reloadResources(selected);
        });
        INSTALLED.add(running);
        return Boolean.TRUE;
    }
}
