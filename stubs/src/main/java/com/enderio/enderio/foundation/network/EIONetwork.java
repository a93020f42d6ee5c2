// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.network;

import com.enderio.core.common.menu.BaseBlockEntityMenu;
import com.enderio.core.common.network.menu.MenuActionPayload;
import com.enderio.core.common.network.menu.SyncSlotPayload;
import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.io.CycleIOModePayload;
import com.enderio.enderio.foundation.menu.MachineMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** EnderIO's payloads: menu sync slots, menu settings and I/O mode changes. */
public final class EIONetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(SyncSlotPayload.TYPE, SyncSlotPayload.STREAM_CODEC, EIONetwork::handleSyncSlots);
        registrar.playToServer(MenuActionPayload.TYPE, MenuActionPayload.STREAM_CODEC, EIONetwork::handleMenuAction);
        registrar.playToServer(CycleIOModePayload.TYPE, CycleIOModePayload.STREAM_CODEC, EIONetwork::handleCycleIOMode);
    }

    private static void handleSyncSlots(SyncSlotPayload payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof BaseBlockEntityMenu<?> menu && menu.containerId == payload.containerId()) {
            menu.applySyncSlotUpdates(payload.updates());
        }
    }

    private static void handleMenuAction(MenuActionPayload payload, IPayloadContext context) {
        Player player = context.player();
        if (player.containerMenu instanceof MachineMenu<?> menu && menu.containerId == payload.containerId()
                && menu.stillValid(player)) {
            menu.handleAction(payload.action(), payload.value());
        }
    }

    /** Only a side of a block the open machine menu shows in its overlay, and only when players may change it. */
    private static void handleCycleIOMode(CycleIOModePayload payload, IPayloadContext context) {
        Player player = context.player();
        if (!(player.containerMenu instanceof MachineMenu<?> menu) || !menu.stillValid(player)) return;
        MachineBlockEntity machine = menu.getBlockEntity();
        List<BlockPos> shown = machine instanceof MultiConfigurable multi ? multi.getConfigurables() : List.of(machine.getBlockPos());
        if (!shown.contains(payload.pos())) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof IOConfigurable config && config.isIOConfigMutable()) {
            config.setIOMode(payload.side(), config.getIOMode(payload.side()).next());
        }
    }

    private EIONetwork() {
    }
}
