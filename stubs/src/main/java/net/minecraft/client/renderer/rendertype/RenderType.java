// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A way of drawing: a pipeline plus its textures. Two render types with the same name, pipeline and
 * textures are equal, so buffers are grouped by them as the game groups them.
 */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    /** The texture bound to Sampler0, if any. */
    public @Nullable Identifier texture() {
        return setup.textures().get("Sampler0");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && setup.equals(other.setup);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + setup.hashCode();
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + setup + "]";
    }
}
