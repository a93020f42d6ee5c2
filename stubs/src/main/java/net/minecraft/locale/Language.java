// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The en_us translations, read from {@code assets/<namespace>/lang/en_us.json} on the classpath
 * (the mod's namespace and the hosts' ones, when present).
 */
public class Language {
    private static final List<String> NAMESPACES = List.of("minecraft", "neoforge", "enderio", "jade", "ender_laser_quarry");
    private static volatile Language instance;

    private final Map<String, String> storage = new ConcurrentHashMap<>();

    protected Language() {
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                language = instance;
            }
        }
        return language;
    }

    private static Language loadDefault() {
        Language language = new Language();
        ClassLoader loader = Language.class.getClassLoader();
        for (String namespace : NAMESPACES) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            // Values are stored exactly as written, whereas the game's loader
                            // rewrites %d and %f style placeholders to %s, so such strings format
                            // differently here.
                            language.storage.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(Language.class).warn("Failed to read {} translations", namespace, e);
            }
        }
        return language;
    }

    /** Adds translations (the stand-in's seam for tests and other hosts' keys). */
    public void putAll(Map<String, String> translations) {
        storage.putAll(translations);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }
}
