// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.client.foundation.widgets.EIOWidget;
import com.enderio.enderio.foundation.energy.EnergyStorageInfo;
import com.enderio.enderio.foundation.lang.EIOCommonLang;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A machine's energy bar; without a capacitor it shows empty and says so. */
public class CapacitorEnergyWidget extends EIOWidget {
    private static final int ENERGY_COLOR = 0xFFD02020;

    private final Supplier<EnergyStorageInfo> storage;
    private final Supplier<Boolean> capacitorInstalled;

    public CapacitorEnergyWidget(int x, int y, int width, int height, Supplier<EnergyStorageInfo> storage,
            Supplier<Boolean> capacitorInstalled) {
        super(x, y, width, height, Component.empty());
        this.storage = storage;
        this.capacitorInstalled = capacitorInstalled;
    }

    @Override
    protected void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        EnergyStorageInfo info = storage.get();
        if (!capacitorInstalled.get() || info == null || info.capacity() <= 0) return;
        // The bar here is a flat fill of one colour, unlike EnderIO, which draws its energy bar
        // from a texture.
        int filled = (int) Math.ceil((double) getHeight() * Math.min(info.energy(), info.capacity()) / info.capacity());
        graphics.fill(getX(), getY() + getHeight() - filled, getX() + getWidth(), getY() + getHeight(), ENERGY_COLOR);
    }

    @Override
    public void renderToolTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isHovered(mouseX, mouseY)) return;
        EnergyStorageInfo info = storage.get();
        Component line = !capacitorInstalled.get() ? EIOCommonLang.NO_CAPACITOR.copy().withStyle(ChatFormatting.RED)
                : Component.translatableWithFallback("gui.enderio.energy", "%s / %s µI", info.energy(), info.capacity());
        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(line), mouseX, mouseY);
    }
}
