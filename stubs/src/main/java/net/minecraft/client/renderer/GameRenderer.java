// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** The frame renderer; here it holds the camera. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}
