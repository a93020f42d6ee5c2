// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.storage;

/** A named place inside a world's folder. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
