// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows of the payload's arrival. */
public interface IPayloadContext {
    /** The receiving side's player: the sender on the server, the local player on the client. */
    Player player();
}
