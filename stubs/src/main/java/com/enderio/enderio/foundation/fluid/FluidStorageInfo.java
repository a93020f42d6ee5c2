// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.fluid;

import com.enderio.core.common.storage.FluidStorage;
import com.enderio.core.common.storage.slot.ResourceSlotId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** A snapshot of one tank, as a screen shows it. */
public record FluidStorageInfo(FluidStack contents, int capacity) {
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStorageInfo> STREAM_CODEC = StreamCodec.composite(
            FluidStack.OPTIONAL_STREAM_CODEC, FluidStorageInfo::contents,
            ByteBufCodecs.VAR_INT, FluidStorageInfo::capacity,
            FluidStorageInfo::new);

    public static final FluidStorageInfo EMPTY = new FluidStorageInfo(FluidStack.EMPTY, 0);

    /** The tank's contents and its capacity for what it holds. */
    public static FluidStorageInfo of(FluidStorage storage, ResourceSlotId<FluidResource> slot) {
        return new FluidStorageInfo(storage.getStack(slot).copy(),
                storage.getCapacityAsInt(slot, storage.getResource(slot)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidStorageInfo other && capacity == other.capacity
                && FluidStack.matches(contents, other.contents);
    }

    @Override
    public int hashCode() {
        return 31 * FluidStack.hashFluidAndComponents(contents) + contents.getAmount() * 7 + capacity;
    }
}
