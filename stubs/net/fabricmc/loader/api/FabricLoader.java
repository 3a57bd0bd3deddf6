// Stand-in for Fabric Loader: getInstance, getEnvironmentType and getGameInstance, and the
// launcher's part: read every fabric.mod.json on the class path, create the main entry points
// and call onInitialize.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile EnvType env = EnvType.SERVER;
    private volatile Object game;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return env;
    }

    /** The running server on a dedicated server, the client object on a client. */
    public Object getGameInstance() {
        return game;
    }

    /** Loads the mods on the class path into the given game. */
    public static void launch(EnvType env, Object game) throws Exception {
        INSTANCE.env = env;
        INSTANCE.game = game;
        ClassLoader loader = FabricLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            System.out.println("[Fabric] Loading " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
            if (entrypoints == null || !entrypoints.has("main")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("main")) {
                Object entry = Class.forName(e.getAsString(), true, loader).getDeclaredConstructor().newInstance();
                if (entry instanceof ModInitializer) ((ModInitializer) entry).onInitialize();
            }
        }
    }
}
