/*
 * Energy bar that keeps the capacitor bar's drawing but builds its own hover tooltip. The tooltip
 * is a stored-of-capacity line read from the storage supplier, followed by whatever lines the
 * usage supplier returns at that moment.
 */
package com.zenrerel.client.screen;

import com.enderio.enderio.client.content.machines.gui.widget.CapacitorEnergyWidget;
import com.enderio.enderio.foundation.energy.EnergyStorageInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Capacitor energy bar whose tooltip shows the stored energy followed by
 * caller-supplied usage lines.
 */
public class UsageEnergyWidget extends CapacitorEnergyWidget {

    /**
     * English grouping, so 12500 prints as 12,500; SatelliteDishScreen formats its usage lines
     * with it too.
     */
    public static final NumberFormat FORMAT = NumberFormat.getInstance(Locale.ENGLISH);

    /**
     * Kept here as well as in the superclass because the tooltip reads it directly.
     */
    private final Supplier<EnergyStorageInfo> storage;
    private final Supplier<List<Component>> usageLines;

    public UsageEnergyWidget(int x, int y, int width, int height,
                             Supplier<EnergyStorageInfo> storage,
                             Supplier<Boolean> capacitorInstalled,
                             Supplier<List<Component>> usageLines) {
        super(x, y, width, height, storage, capacitorInstalled);
        this.storage = storage;
        this.usageLines = usageLines;
    }

    public void renderToolTip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // No tooltip is queued while the mouse is outside the bar.
        if (!isHovered(mouseX, mouseY)) return;

        EnergyStorageInfo energy = storage.get();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.ender_laser_quarry.energy.stored",
                FORMAT.format(energy.energy()), FORMAT.format(energy.capacity())));
        // The supplier is called on each tooltip render, so the usage lines show current values.
        lines.addAll(usageLines.get());
        g.setComponentTooltipForNextFrame(
                Minecraft.getInstance().font, lines, mouseX, mouseY);
    }
}
