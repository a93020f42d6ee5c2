// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.inventory;

/** One int a menu keeps in step between server and client. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    /** A slot holding its own value (the client side). */
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        };
    }

    /** Whether the value moved since the last check. */
    public boolean checkAndClearUpdateFlag() {
        int value = get();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}
