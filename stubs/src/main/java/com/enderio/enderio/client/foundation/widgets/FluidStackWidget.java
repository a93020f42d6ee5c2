// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.foundation.widgets;

import com.enderio.enderio.foundation.fluid.FluidStorageInfo;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A tank gauge: fills from the bottom by how full the tank is; the tooltip names fluid and amount. */
public class FluidStackWidget extends EIOWidget {
    private static final int FLUID_COLOR = 0xFF3F76E4;

    private final Supplier<FluidStorageInfo> fluid;

    public FluidStackWidget(int x, int y, int width, int height, Supplier<FluidStorageInfo> fluid) {
        super(x, y, width, height, Component.empty());
        this.fluid = fluid;
    }

    @Override
    protected void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        FluidStorageInfo info = fluid.get();
        if (info == null || info.capacity() <= 0 || info.contents().isEmpty()) return;
        int filled = (int) Math.ceil((double) getHeight() * Math.min(info.contents().getAmount(), info.capacity()) / info.capacity());
        // Every fluid is drawn as the same flat blue in this stub, unlike EnderIO, which draws the
        // fluid's own texture and tint.
        graphics.fill(getX(), getY() + getHeight() - filled, getX() + getWidth(), getY() + getHeight(), FLUID_COLOR);
    }

    @Override
    public void renderToolTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isHovered(mouseX, mouseY)) return;
        FluidStorageInfo info = fluid.get();
        if (info == null) return;
        Component name = info.contents().isEmpty()
                ? Component.translatableWithFallback("gui.enderio.tank.empty", "Empty") : info.contents().getHoverName();
        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(name,
                Component.translatableWithFallback("gui.enderio.tank.amount", "%s / %s mB",
                        info.contents().getAmount(), info.capacity()).withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
    }
}
