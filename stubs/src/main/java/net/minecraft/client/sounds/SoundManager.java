// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds; there is no audio here, so playing does nothing. */
public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
