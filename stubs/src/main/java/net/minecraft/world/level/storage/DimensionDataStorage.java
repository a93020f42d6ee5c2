// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** A dimension's saved data: made on first use, read from and written to its data folder. */
public class DimensionDataStorage {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path file(Identifier id) {
        return (id.getNamespace().equals("minecraft") ? dataFolder : dataFolder.resolve(id.getNamespace()))
                .resolve(id.getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type);
        if (cached == null && !cache.containsKey(type)) {
            cached = readFromFile(type);
            cache.put(type, cached);
        }
        return (T) cached;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    private <T extends SavedData> @Nullable T readFromFile(SavedDataType<T> type) {
        Path path = file(type.id());
        if (!Files.exists(path)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            Tag data = root.getCompoundOrEmpty("data");
            return type.codec().parse(registries.createSerializationContext(NbtOps.INSTANCE), data).result().orElse(null);
        } catch (IOException e) {
            LOGGER.error("Could not load saved data {}", path, e);
            return null;
        }
    }

    /** Writes every changed saved data to its file. */
    public void saveAll() {
        cache.forEach((type, data) -> {
            if (data != null && data.isDirty()) save(type, data);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        type.codec().encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), (T) data).result().ifPresent(tag -> {
            // Only the data entry goes into the root here. Minecraft also stamps the current
            // DataVersion into the root and runs data fixers over older files when reading them.
            CompoundTag root = new CompoundTag();
            root.put("data", tag);
            Path path = file(type.id());
            try {
                Files.createDirectories(path.getParent());
                NbtIo.writeCompressed(root, path);
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", path, e);
            }
        });
    }
}
