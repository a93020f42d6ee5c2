package com.zenrerel.content.asteroid.sampling;

import com.zenrerel.ZenreRel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * The sampling dimensions, one per source dimension, and the cleanup of their
 * folders when the server starts and stops.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class SamplingDimensions {

    /**
     * ResourceKey.create returns one shared instance per registry and id, so isSampling can
     * compare these keys with ==.
     */
    public static final ResourceKey<Level> OVERWORLD = key("sampling_overworld");
    public static final ResourceKey<Level> NETHER = key("sampling_nether");
    public static final ResourceKey<Level> END = key("sampling_end");

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("ender_laser_quarry", path));
    }

    /** Whether a level is one of the sampling dimensions. */
    public static boolean isSampling(ResourceKey<Level> dimension) {
        // Identity comparison works because keys from ResourceKey.create are interned; a key built
        // elsewhere for the same id is the same object.
        return dimension == OVERWORLD || dimension == NETHER || dimension == END;
    }

    /** Whether a level stem belongs to one of the sampling dimensions. */
    public static boolean isSamplingStem(ResourceKey<LevelStem> stem) {
        return isSampling(Registries.levelStemToLevel(stem));
    }

    /**
     * The sampling dimension for a given real dimension: the Nether and the End
     * have their own, every other dimension uses the overworld one.
     */
    public static ResourceKey<Level> forSource(ResourceKey<Level> source) {
        // Every dimension other than the Nether and the End, modded ones included, maps to the
        // overworld sampling dimension.
        return source == Level.NETHER ? NETHER : source == Level.END ? END : OVERWORLD;
    }

    @SubscribeEvent
    public static void onAboutToStart(ServerAboutToStartEvent event) {
        // Wiping before the start means sampling data left from an earlier run is never loaded.
        wipe(event.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        wipe(event.getServer());
    }

    /**
     * Deletes the sampling dimensions' folders, and any other sampling folders
     * found up to three levels below the world root.
     */
    public static void wipe(MinecraftServer server) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        // The fixed storage folders of the three known sampling dimensions.
        for (ResourceKey<Level> key : new ResourceKey[] {OVERWORLD, NETHER, END}) {
            deleteTree(DimensionType.getStorageFolder(key, root));
        }
        // Anything nested under the current tree that still names the mod
        try (Stream<Path> found = Files.find(root, 3,
                (path, attrs) -> attrs.isDirectory() && isSamplingFolder(path))) {
            // The matches are collected before any deletion, so the find stream isn't walking
            // directories while they are removed.
            found.toList().forEach(SamplingDimensions::deleteTree);
        } catch (IOException e) {
            // A failed search is only logged, and the server start or stop goes on.
            ZenreRel.LOGGER.warn("Couldn't look for sampling leftovers in {}", root, e);
        }
    }

    private static boolean isSamplingFolder(Path path) {
        // A path without a file name, such as a root, never matches either rule.
        String name = path.getFileName() == null ? ""
                : path.getFileName().toString().toLowerCase(Locale.ROOT);
        // A folder whose name carries both the mod id and "sampling"
        if (name.contains("ender_laser_quarry") && name.contains("sampling")) {
            return true;
        }
        // Or a "sampling_*" folder directly inside a folder named after the mod
        Path parent = path.getParent();
        return name.startsWith("sampling_")
                && parent != null && parent.getFileName() != null
                && parent.getFileName().toString().equals("ender_laser_quarry");
    }

    private static void deleteTree(Path folder) {
        // A folder that is missing or is a plain file is left alone.
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(folder)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when its turn comes.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    // A file that can't be deleted is logged and the walk goes on; its parent
                    // folders then stay behind.
                    ZenreRel.LOGGER.warn("Couldn't delete sampling file {}", path, e);
                }
            });
        } catch (IOException e) {
            ZenreRel.LOGGER.warn("Couldn't clear sampling folder {}", folder, e);
        }
    }

    private SamplingDimensions() {}
}
