// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Textures by identifier. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** Registers a texture, closing one previously registered under the same identifier. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
