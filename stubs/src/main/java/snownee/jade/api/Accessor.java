// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** What the player looks at, with the data the server sent about it. */
public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    T getHitResult();

    /** The data the server providers wrote (empty until it arrived). */
    CompoundTag getServerData();

    default RegistryAccess registryAccess() {
        return getLevel().registryAccess();
    }
}
