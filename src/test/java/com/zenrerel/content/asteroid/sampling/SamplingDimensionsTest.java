/*
 * Checks that the sampling levels' folders are deleted both when the server is about to start and
 * after it stops, while neighbouring files with similar names survive. The same two loops run once
 * per trigger: every file is recreated first, one trigger fires, then both lists are checked.
 */
package com.zenrerel.content.asteroid.sampling;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrerel.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

/** The sampling levels' folders go at server start and stop; nothing else does. */
class SamplingDimensionsTest {
    @Test
    void startAndStopWipeTheSamplingFoldersOnly() throws IOException {
        var server = TestGame.GAME.server;
        Path root = server.getWorldPath(LevelResource.ROOT);
        // Each of these lies under a folder that must be gone afterwards: the sampling nether's
        // own storage folder, a "sampling_old" folder and a backup copy folder.
        List<Path> wiped = List.of(DimensionType.getStorageFolder(SamplingDimensions.NETHER, root).resolve("region/r.0.0.mca"),
                root.resolve("ender_laser_quarry/sampling_old/data.dat"),
                root.resolve("backups/ender_laser_quarry_sampling_copy/level.dat"));
        // These share a prefix, a folder or the word "sampling" with the wiped paths but must
        // outlive both triggers.
        List<Path> kept = List.of(root.resolve("ender_laser_quarry/keep/data.dat"),
                root.resolve("dimensions/ender_laser_quarry/mine/level.dat"),
                DimensionType.getStorageFolder(Level.NETHER, root).resolve("sampling_notes.txt"));
        for (var event : List.of(new ServerAboutToStartEvent(server), new ServerStoppedEvent(server))) {
            // Files are recreated on every pass, so the stop trigger has something to delete even
            // though the start trigger already removed them.
            for (Path file : wiped) Files.createDirectories(file.getParent()).resolve(file.getFileName()).toFile().createNewFile();
            for (Path file : kept) Files.createDirectories(file.getParent()).resolve(file.getFileName()).toFile().createNewFile();
            // The start event goes through the game bus, so the registered listener is tested; the
            // stop handler is called directly.
            if (event instanceof ServerAboutToStartEvent start) NeoForge.EVENT_BUS.post(start);
            else SamplingDimensions.onStopped((ServerStoppedEvent) event);
            // The parent folder must be gone, not just the file inside it.
            for (Path file : wiped) assertFalse(Files.exists(file.getParent()), file.toString());
            for (Path file : kept) assertTrue(Files.exists(file), file.toString());
        }
    }
}
