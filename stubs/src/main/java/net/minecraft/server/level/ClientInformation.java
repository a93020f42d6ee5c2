// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.level;

/** What a client tells the server about itself. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        // Minecraft's own default view distance is 2, not 5.
        return new ClientInformation("en_us", 5);
    }
}
