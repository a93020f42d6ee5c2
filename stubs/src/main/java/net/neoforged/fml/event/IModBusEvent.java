// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.event;

/**
 * Marker of the events posted on a mod's bus. The mod bus is built with
 * {@code BusBuilder.builder().markerType(IModBusEvent.class)}; the game bus refuses these events.
 */
public interface IModBusEvent {
}
