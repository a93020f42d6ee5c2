// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.config;

/** A config specification a mod registers through its container. */
public interface IConfigSpec {
}
