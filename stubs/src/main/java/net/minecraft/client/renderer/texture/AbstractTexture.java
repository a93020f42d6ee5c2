// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.texture;

/** A texture known to the texture manager; there is no GPU here, so it only holds its data. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
