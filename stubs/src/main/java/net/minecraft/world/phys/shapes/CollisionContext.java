// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
