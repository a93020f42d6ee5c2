// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforgespi.language;

/** What is known of a loaded mod. */
public interface IModInfo {
    String getModId();

    /** The mod's version, as its metadata gives it. */
    String getVersion();
}
