// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.saveddata;

/** Data a level keeps beside its chunks; marked dirty when it must be written again. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
