// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.config;

/** One registered config of a mod: its type and spec. */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }
}
