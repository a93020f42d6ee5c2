/*
 * Routes server-to-client payloads on the client: minimap and space-map data reach the open quarry
 * controller screen only when it shows the payload's controller, and are otherwise dropped; remote
 * satellite payloads always go to RemoteSatellites.
 */
package com.zenrerel.client;

import com.zenrerel.client.screen.QuarryControllerScreen;
import com.zenrerel.network.MinimapPayload;
import com.zenrerel.network.RemoteSatellitePayload;
import com.zenrerel.network.SpaceMapPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-side handling of server-to-client payloads.
 */
public final class ClientPayloadHandler {

    public static void handleMinimap(final MinimapPayload payload) {
        if (Minecraft.getInstance().screen instanceof QuarryControllerScreen screen
                && screen.isFor(payload.controllerPos())) {
            screen.setMinimap(payload);
        }
    }

    public static void handleSpaceMap(final SpaceMapPayload payload) {
        if (Minecraft.getInstance().screen instanceof QuarryControllerScreen screen
                && screen.isFor(payload.controllerPos())) {
            screen.setSpaceMap(payload);
        }
    }

    public static void handleRemoteSatellite(final RemoteSatellitePayload payload) {
        // RemoteSatellites stores snapshots as ghost pads and uses keep-alives to refresh their
        // expiry time.
        RemoteSatellites.handle(payload);
    }

    private ClientPayloadHandler() {
    }
}
