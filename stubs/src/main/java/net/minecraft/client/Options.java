// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client;

/** The client's settings the mod reads. */
public class Options {
    private int renderDistance = 12;
    private int serverRenderDistance;

    /** Chunks; the server's view distance caps it when the server sets one. */
    public int getEffectiveRenderDistance() {
        // This is always 12 here, since nothing sets either field; the game reads the player's
        // setting.
        return serverRenderDistance > 0 ? Math.min(renderDistance, serverRenderDistance) : renderDistance;
    }
}
