// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.core.common.network.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * One value a menu keeps in step from server to client. On the server it reads its source each
 * sync; on the client it holds what the server sent last.
 */
public abstract class SyncSlot {
    /** Whether the value differs from the one sent last (the server side asks before sending). */
    public abstract boolean detectChanges();

    public abstract void encode(RegistryFriendlyByteBuf buf);

    public abstract void decode(RegistryFriendlyByteBuf buf);
}
