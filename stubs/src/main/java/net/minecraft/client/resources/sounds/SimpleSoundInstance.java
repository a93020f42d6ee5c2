// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A sound played once, not placed in the world. */
public record SimpleSoundInstance(Identifier getIdentifier, float getVolume, float getPitch) implements SoundInstance {

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }
}
