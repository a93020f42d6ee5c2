// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Reads {@code data/<namespace>/tags/<registry path>/**.json} from the classpath and merges each
 * tag into its registry: members are added to those already bound, unless a file says
 * {@code "replace": true}. Entries are ids, {@code #tag} references, or {@code {"id", "required"}}.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {
    }

    /** Loads the tags of every registry in {@code access}. */
    public static void loadAll(RegistryAccess access) {
        List<Path> roots = dataRoots();
        access.registries().forEach(entry -> load(entry.value(), roots));
    }

    private static <T> void load(Registry<T> registry, List<Path> roots) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        Map<Identifier, List<JsonObject>> files = readFiles(roots, Registries.tagsDirPath(registry.key()));
        if (files.isEmpty()) return;
        Map<TagKey<T>, List<Holder<T>>> result = new LinkedHashMap<>();
        registry.getTags().forEach(named -> result.put(named.key(), named.stream().toList()));
        Set<Identifier> done = new HashSet<>();
        for (Identifier id : files.keySet()) resolve(registry, id, files, result, done, new HashSet<>());
        mapped.bindTags(result);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Identifier id, Map<Identifier, List<JsonObject>> files,
                                               Map<TagKey<T>, List<Holder<T>>> result, Set<Identifier> done, Set<Identifier> visiting) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        if (done.contains(id) || !files.containsKey(id)) return result.getOrDefault(key, List.of());
        if (!visiting.add(id)) {
            LOGGER.warn("Tag {} refers to itself", key);
            return result.getOrDefault(key, List.of());
        }
        Set<Holder<T>> members = new LinkedHashSet<>(result.getOrDefault(key, List.of()));
        for (JsonObject file : files.get(id)) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) members.clear();
            if (!file.has("values")) continue;
            for (JsonElement value : file.getAsJsonArray("values")) {
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                        || value.getAsJsonObject().get("required").getAsBoolean();
                if (entry.startsWith("#")) {
                    Identifier ref = Identifier.parse(entry.substring(1));
                    // Unlike Minecraft, where a required entry or tag that cannot be found makes
                    // the whole tag fail to load, this stub only logs a warning, skips that entry
                    // and keeps the tag's other members.
                    if (!files.containsKey(ref) && registry.get(TagKey.create(registry.key(), ref)).isEmpty() && required) {
                        LOGGER.warn("Tag {} refers to unknown tag {}", key, ref);
                    }
                    members.addAll(resolve(registry, ref, files, result, done, visiting));
                } else {
                    Identifier element = Identifier.parse(entry);
                    var holder = registry.get(element);
                    if (holder.isPresent()) {
                        members.add(holder.get());
                    } else if (required) {
                        LOGGER.warn("Tag {} names unknown entry {}", key, element);
                    }
                }
            }
        }
        visiting.remove(id);
        done.add(id);
        List<Holder<T>> list = List.copyOf(members);
        result.put(key, list);
        return list;
    }

    /** Tag id to its files, in classpath order. */
    private static Map<Identifier, List<JsonObject>> readFiles(List<Path> roots, String dir) {
        Map<Identifier, List<JsonObject>> files = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path tags = namespace.resolve(dir);
                    if (!Files.isDirectory(tags)) continue;
                    try (Stream<Path> walk = Files.walk(tags)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String rel = tags.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.fromNamespaceAndPath(fileName(namespace), rel.substring(0, rel.length() - 5));
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                files.computeIfAbsent(id, k -> new ArrayList<>()).add(JsonParser.parseReader(reader).getAsJsonObject());
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Failed to read tags under {}", root, e);
            }
        }
        return files;
    }

    private static String fileName(Path path) {
        String name = path.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    /** Every {@code data} directory on the classpath (folders and jars). */
    private static List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = TagLoader.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    roots.add(fs.getPath("/data"));
                } else {
                    roots.add(Path.of(uri));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            LOGGER.warn("Failed to list data folders", e);
        }
        return roots;
    }
}
