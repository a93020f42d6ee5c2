// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to play. */
public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    float getPitch();
}
