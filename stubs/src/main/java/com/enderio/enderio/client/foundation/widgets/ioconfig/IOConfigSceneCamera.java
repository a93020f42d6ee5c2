// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.foundation.widgets.ioconfig;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The overlay's orbiting camera: looks at {@code target} from the given yaw and pitch, at a
 * scale of {@code zoom} (view units per block).
 */
public class IOConfigSceneCamera {
    private final Vector3f target = new Vector3f();
    private float yaw = (float) Math.toRadians(45);
    private float pitch = (float) Math.toRadians(30);
    private float zoom = 1f;

    public void setTarget(float x, float y, float z) {
        target.set(x, y, z);
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(0.05f, zoom);
    }

    /** Turns the camera by a mouse drag (radians). */
    public void rotate(float dYaw, float dPitch) {
        yaw += dYaw;
        pitch = Math.max((float) -Math.PI / 2, Math.min((float) Math.PI / 2, pitch + dPitch));
    }

    /** World to view space, looking down -Z: the target at the origin, turned by pitch and yaw, scaled by zoom. */
    public Matrix4f viewMatrix() {
        return new Matrix4f().scale(zoom).rotateX(pitch).rotateY(yaw).translate(-target.x, -target.y, -target.z);
    }
}
