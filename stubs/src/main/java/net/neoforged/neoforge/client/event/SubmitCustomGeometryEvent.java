// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.neoforged.bus.api.Event;

/**
 * Posted on the game bus each frame while the level is drawn, so mods submit geometry of their
 * own; the pose stack is in camera space.
 */
public class SubmitCustomGeometryEvent extends Event {
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;

    public SubmitCustomGeometryEvent(PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }
}
