// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft;

/** The game version: its id and name. */
public interface WorldVersion {
    String id();

    String name();

    int protocolVersion();

    boolean stable();

    record Simple(String id, String name, int protocolVersion, boolean stable) implements WorldVersion {
    }
}
