// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning by an angle about it. */
@FunctionalInterface
public interface Axis {
    Axis XN = angle -> new Quaternionf().rotationX(-angle);
    Axis XP = angle -> new Quaternionf().rotationX(angle);
    Axis YN = angle -> new Quaternionf().rotationY(-angle);
    Axis YP = angle -> new Quaternionf().rotationY(angle);
    Axis ZN = angle -> new Quaternionf().rotationZ(-angle);
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    /** Radians. */
    Quaternionf rotation(float angle);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180f));
    }
}
