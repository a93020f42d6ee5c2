// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is drawn from. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
