// Stand-in for Minecraft's I18n: English texts from every assets/<namespace>/lang/en_us.json on
// the class path, read on first use; a missing key comes back as itself.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class I18n {
    private static Map<String, String> texts;

    private I18n() {
    }

    /**
     * The arguments are ignored here, while the game's I18n formats them into the text of the
     * chosen language rather than English alone.
     */
    public static String get(String key, Object... args) {
        return texts().getOrDefault(key, key);
    }

    private static synchronized Map<String, String> texts() {
        if (texts != null) return texts;
        texts = new HashMap<>();
        try {
            ClassLoader loader = I18n.class.getClassLoader();
            for (URL root : java.util.Collections.list(loader.getResources("assets"))) {
                // Class path roots inside jars are skipped here.
                if (!"file".equals(root.getProtocol())) continue;
                File[] namespaces = new File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (File ns : namespaces) {
                    URL lang = loader.getResource("assets/" + ns.getName() + "/lang/en_us.json");
                    if (lang == null) continue;
                    try (Reader in = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                            texts.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[I18n] Could not read the language files: " + e);
        }
        return texts;
    }
}
