// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.state;

import com.enderio.core.common.network.menu.ValueSyncSlot;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A machine's states kept in step from server to client. */
public final class MachineStatesSyncSlot extends ValueSyncSlot<Set<MachineState>> {
    private static final StreamCodec<RegistryFriendlyByteBuf, MachineState> STATE_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> MachineStateType.values()[i], MachineStateType::ordinal), MachineState::type,
            ComponentSerialization.STREAM_CODEC, MachineState::component,
            MachineState::new);

    private static final StreamCodec<RegistryFriendlyByteBuf, Set<MachineState>> CODEC =
            ByteBufCodecs.collection(LinkedHashSet::new, STATE_CODEC);

    private MachineStatesSyncSlot(Supplier<Set<MachineState>> source) {
        super(source, CODEC, Set.of());
    }

    public static MachineStatesSyncSlot readOnly(Supplier<Set<MachineState>> source) {
        return new MachineStatesSyncSlot(() -> new LinkedHashSet<>(source.get()));
    }

    public static MachineStatesSyncSlot standalone() {
        return new MachineStatesSyncSlot(null);
    }
}
