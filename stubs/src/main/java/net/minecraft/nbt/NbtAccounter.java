// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.nbt;

/** A limit on how much tag data a read may take; the stand-in reads trusted local files, so it only counts. */
public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        // Minecraft throws NbtAccounterException rather than IllegalStateException, and also
        // limits nesting depth.
        if (usage > quota) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    public long getUsage() {
        return usage;
    }
}
