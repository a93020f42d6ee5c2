// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

/** Server side: writes what the client's tooltip needs into the data sent along. */
public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
