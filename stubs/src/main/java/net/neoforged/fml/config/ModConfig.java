// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.config;

/** One registered config of a mod. */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;

    public ModConfig(Type type, IConfigSpec spec) {
        // The spec is dropped here. NeoForge's ModConfig keeps it for getSpec.
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
