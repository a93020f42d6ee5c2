// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The mods loaded in this game: the host's own ({@code minecraft}, {@code neoforge}), every mod
 * described by a {@code META-INF/neoforge.mods.toml} on the classpath, and the stood-in mods the
 * start declares with {@link #addMod}.
 */
public final class ModList {
    private static ModList instance;

    private record ModInfo(String getModId, String getVersion) implements IModInfo {
    }

    private final List<IModInfo> mods = new ArrayList<>();

    private ModList() {
        // These versions are fixed here. NeoForge reports those of the running game.
        addMod("minecraft", "1.21.11");
        addMod("neoforge", "21.11.0");
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    readToml(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the mods' metadata", e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    /** Each [[mods]] table gives one mod: its modId and version. */
    private void readToml(String text) {
        // Only double-quoted modId and version lines are read, and placeholders such as
        // ${file.jarVersion} stay as written. NeoForge parses the full TOML and fills those
        // placeholders from the jar.
        Pattern pair = Pattern.compile("^\\s*(modId|version)\\s*=\\s*\"([^\"]*)\"", Pattern.MULTILINE);
        for (String table : text.split("\\[\\[")) {
            if (!table.startsWith("mods]]")) {
                continue;
            }
            String id = null;
            String version = "0";
            Matcher m = pair.matcher(table);
            while (m.find()) {
                if (m.group(1).equals("modId")) id = m.group(2);
                else version = m.group(2);
            }
            if (id != null) addMod(id, version);
        }
    }

    /** Declares a loaded mod (the start does this for the stood-in mods that have no metadata). */
    public void addMod(String modId, String version) {
        if (!isLoaded(modId)) {
            mods.add(new ModInfo(modId, version));
        }
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public List<IModInfo> getMods() {
        return Collections.unmodifiableList(mods);
    }
}
