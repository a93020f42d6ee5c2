// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.content.machines.gui.screen.base;

import com.enderio.core.client.gui.screen.EnderContainerScreen;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.MultiConfigurable;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.enderio.enderio.foundation.menu.MachineMenu;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** A machine's screen, with the I/O configuration overlay and its toggle button. */
public abstract class MachineScreen<T extends MachineMenu<?>> extends EnderContainerScreen<T> {
    protected MachineScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(menu, playerInventory, title, imageWidth, imageHeight);
        this.shouldRenderLabels = true;
    }

    /**
     * Adds the I/O overlay over the given area, hidden until its button shows it. It shows the
     * machine's configurable blocks: its ports for a multiblock, else the machine itself.
     */
    protected IOConfigOverlay addIOConfigOverlay(int layer, int x, int y, int width, int height) {
        MachineBlockEntity machine = menu.getBlockEntity();
        List<BlockPos> configurables = machine instanceof MultiConfigurable multi
                ? multi.getConfigurables() : List.of(machine.getBlockPos());
        IOConfigOverlay overlay = new IOConfigOverlay(x, y, width, height, machine.getLevel(), configurables);
        overlay.visible = false;
        return addRenderableWidget(overlay);
    }

    /** A button that shows and hides the overlay. */
    protected Button addIOConfigButton(int x, int y, IOConfigOverlay overlay) {
        Button button = Button.builder(EIOCommonLang.IOCONFIG, b -> overlay.visible = !overlay.visible)
                .bounds(x, y, 16, 16).build();
        return addRenderableWidget(button);
    }
}
