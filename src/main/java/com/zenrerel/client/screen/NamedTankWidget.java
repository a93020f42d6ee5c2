/*
 * Shows a fluid tank bar that still names the fluid it is meant to hold when the tank is empty.
 * The constructor memoizes the registry lookup of the fluid id, so it resolves on first use
 * instead of at construction. renderToolTip uses the base tooltip whenever the tank info is null,
 * holds fluid, or the id does not resolve to a real fluid. Otherwise it builds its own empty-tank
 * tooltip.
 */
package com.zenrerel.client.screen;

import com.enderio.enderio.client.foundation.widgets.FluidStackWidget;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.google.common.base.Suppliers;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** Fluid tank whose hover names what the tank holds even when the tank is empty. */
public class NamedTankWidget extends FluidStackWidget {

    private final Supplier<FluidStorageInfo> tank;
    private final Supplier<Fluid> fluid;

    public NamedTankWidget(int x, int y, int width, int height, Supplier<FluidStorageInfo> tank, String fluidId) {
        super(x, y, width, height, tank);
        this.tank = tank;
        this.fluid = Suppliers.memoize(() -> BuiltInRegistries.FLUID.getValue(Identifier.parse(fluidId)));
    }

    @Override
    public void renderToolTip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        FluidStorageInfo info = tank.get();
        Fluid expected = fluid.get();
        // Substitute the expected fluid's name only when the tank holds nothing.
        boolean empty = info != null && info.contents().isEmpty() && expected != null && expected != Fluids.EMPTY;
        if (!empty) {
            super.renderToolTip(g, mouseX, mouseY);
            return;
        }
        // The base tooltip is skipped on this path, so the hover check is done here.
        if (!isHovered(mouseX, mouseY)) return;

        // Amount 1 is used because a zero-amount stack counts as empty and would not give the
        // fluid's name.
        Component name = new FluidStack(expected, 1).getHoverName();
        g.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(
                Component.translatable("gui.ender_laser_quarry.tank.empty", name),
                Component.translatable("gui.ender_laser_quarry.tank.amount", 0, UsageEnergyWidget.FORMAT.format(info.capacity()))
                        .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
    }
}
