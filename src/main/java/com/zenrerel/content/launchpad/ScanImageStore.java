package com.zenrerel.content.launchpad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongPredicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * Scanned chunk images, one entry per chunk — a chunk scanned many times stores only the newest image.
 *
 * <p>{@link #changedSince} returns only images stored after a given revision; a rescan that lands the
 * same pixels stores nothing and bumps nothing.
 */
public final class ScanImageStore {

    /** A stored chunk image tagged with the revision it was written at. */
    public record ScanImage(long chunk, byte[] pixels, int revision) {}

    /**
     * Keyed by ChunkPos.pack(), the same long that ScanImage.chunk and the inArea predicate see.
     */
    private final Map<Long, ScanImage> images = new HashMap<>();
    /** Bumps on every stored change. */
    private int revision;

    /** The stored image for {@code chunk}, or null when it has never been scanned. */
    public byte @Nullable [] get(ChunkPos chunk) {
        ScanImage image = images.get(chunk.pack());
        return image == null ? null : image.pixels();
    }

    /**
     * Stores the image, replacing any held one. Identical pixels are not stored at all, so
     * {@link #changedSince} stays quiet for unchanged terrain.
     *
     * @return whether the store changed
     */
    public boolean put(ChunkPos chunk, byte[] pixels) {
        long key = chunk.pack();
        ScanImage old = images.get(key);
        // Arrays.equals compares contents, not identity.
        if (old != null && Arrays.equals(old.pixels(), pixels)) return false;
        // The array is kept as given, so the caller must not change it afterwards. Pre-increment
        // makes the first image revision 1, so changedSince(0, ...) returns everything.
        images.put(key, new ScanImage(key, pixels, ++revision));
        return true;
    }

    public int revision() {
        return revision;
    }

    /**
     * Every image stored after {@code since} whose chunk passes {@code inArea}. At most {@code limit}
     * come back, oldest first.
     */
    public List<ScanImage> changedSince(int since, LongPredicate inArea, int limit) {
        List<ScanImage> changed = new ArrayList<>();
        for (ScanImage image : images.values()) {
            // Scans every image on each call.
            if (image.revision() > since && inArea.test(image.chunk())) changed.add(image);
        }
        changed.sort(Comparator.comparingInt(ScanImage::revision));
        // The result may be a subList view of the sorted list. Because results come oldest first,
        // passing the last returned revision as since picks up the remainder next time. A negative
        // limit throws.
        return changed.size() > limit ? changed.subList(0, limit) : changed;
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }

    /** The whole store as a tag, keyed by packed chunk position. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Only the pixels are saved, not the revisions.
        images.forEach((chunk, image) -> tag.putByteArray(Long.toString(chunk), image.pixels()));
        return tag;
    }

    /** Replaces the store's contents from a saved tag. */
    public void load(CompoundTag tag) {
        images.clear();
        // Revisions restart: after loading n images they are numbered 1 to n in key-iteration
        // order, not in their old order.
        revision = 0;
        for (String key : tag.keySet()) {
            // Long.parseLong throws on a key that is not a number; keys written by save() always
            // are.
            tag.getByteArray(key).ifPresent(pixels -> put(ChunkPos.unpack(Long.parseLong(key)), pixels));
        }
    }
}
