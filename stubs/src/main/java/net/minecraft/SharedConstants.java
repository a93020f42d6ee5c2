// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft;

/** Constants of the game build. */
public final class SharedConstants {
    private static final WorldVersion VERSION = new WorldVersion.Simple("1.21.11-standin", "1.21.11", 4556, true);

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return VERSION;
    }
}
