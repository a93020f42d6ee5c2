// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.core;

/** Where a registry entry came from: built into the game or loaded from data. */
public record RegistrationInfo(boolean builtIn) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(true);
    public static final RegistrationInfo DATA = new RegistrationInfo(false);
}
