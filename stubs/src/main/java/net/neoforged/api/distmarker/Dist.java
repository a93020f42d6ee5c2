// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.api.distmarker;

/** The physical side a piece of code runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
