package com.zenrerel.content.controller;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The ordered list of chunks a quarry mines, and where it is in that list.
 */
public final class ChunkQueue {

    private static final String TARGET_CHUNK = "TargetChunk";
    private static final String TARGET_CHUNKS = "TargetChunks";
    private static final String CHUNK_INDEX = "ChunkIndex";

    private final List<ChunkPos> chunks = new ArrayList<>();
    /**
     * Holds the packed positions of chunks, for constant-time contains. Every change to the list
     * must update this set and clear encoded.
     */
    private final LongOpenHashSet lookup = new LongOpenHashSet();
    private int index;
    @Nullable
    private String encoded;

    /** A snapshot of the queue. */
    public List<ChunkPos> chunks() {
        // A copy, so callers can't change the queue through it.
        return List.copyOf(chunks);
    }

    /** The queued chunks as "x,z;x,z;...", cached until the queue changes. */
    public String encoded() {
        if (encoded == null) {
            StringBuilder text = new StringBuilder();
            for (ChunkPos chunk : chunks) {
                // The separator goes only between entries, e.g. chunks (1,2) and (-3,4) give
                // "1,2;-3,4".
                if (!text.isEmpty()) {
                    text.append(';');
                }
                text.append(chunk.x()).append(',').append(chunk.z());
            }
            encoded = text.toString();
        }
        return encoded;
    }

    public ChunkPos get(int position) {
        return chunks.get(position);
    }

    public int size() {
        return chunks.size();
    }

    public boolean isEmpty() {
        return chunks.isEmpty();
    }

    public int index() {
        return index;
    }

    /** The chunk being mined, or null when the queue is exhausted. */
    @Nullable
    public ChunkPos current() {
        // After the last advance, index equals size and there is no current chunk.
        return index < chunks.size() ? chunks.get(index) : null;
    }

    public boolean contains(ChunkPos chunk) {
        return lookup.contains(chunk.pack());
    }

    /** Whether the chunk covering a block is queued. */
    public boolean containsBlock(BlockPos pos) {
        // Block to chunk coordinate is a floor division by 16, e.g. block x -1 is in chunk -1 and
        // block x 16 in chunk 1.
        return lookup.contains(ChunkPos.pack(
                SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ())));
    }

    /** True once every queued chunk has been finished. */
    public boolean isFinished() {
        // An empty queue is never finished.
        return !chunks.isEmpty() && index >= chunks.size();
    }

    public void add(ChunkPos chunk) {
        // A chunk already queued is ignored, so each chunk appears once, in the order it was first
        // added.
        if (lookup.add(chunk.pack())) {
            chunks.add(chunk);
            encoded = null;
        }
    }

    /**
     * Removes a chunk from the queue. Removing one before the current position
     * moves the index back so it still points at the same chunk.
     */
    public boolean remove(ChunkPos chunk) {
        // indexOf is a linear search over the list.
        int position = chunks.indexOf(chunk);
        if (position < 0) {
            return false;
        }
        chunks.remove(position);
        lookup.remove(chunk.pack());
        encoded = null;
        // Removing the current chunk itself leaves index on the chunk that followed it. Example:
        // index 2, remove position 0, index becomes 1.
        if (position < index) {
            index--;
        }
        return true;
    }

    public void clear() {
        chunks.clear();
        lookup.clear();
        encoded = null;
        index = 0;
    }

    public void advance() {
        // Not bounded; past the end, current() returns null and isFinished() is true.
        index++;
    }

    /** Start the whole queue over. */
    public void rewind() {
        index = 0;
    }

    public void save(ValueOutput tag) {
        tag.store(TARGET_CHUNKS, Codec.LONG_STREAM, chunks.stream().mapToLong(ChunkPos::pack));
        tag.putInt(CHUNK_INDEX, index);
    }

    public void load(ValueInput tag) {
        chunks.clear();
        lookup.clear();
        encoded = null;
        Optional<LongStream> queue = tag.read(TARGET_CHUNKS, Codec.LONG_STREAM);
        if (queue.isPresent()) {
            // Going through add() drops duplicate entries in the stored list.
            queue.get().forEach(packed -> add(ChunkPos.unpack(packed)));
        } else {
            // Fall back to the single target chunk of the older format
            tag.getLong(TARGET_CHUNK).ifPresent(packed -> add(ChunkPos.unpack(packed)));
        }
        // The index is read as saved; if it is at or past the loaded size, current() returns null.
        index = tag.getIntOr(CHUNK_INDEX, 0);
    }
}
