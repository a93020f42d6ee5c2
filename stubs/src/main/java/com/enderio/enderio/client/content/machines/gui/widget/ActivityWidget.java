// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.content.machines.gui.widget;

import com.enderio.enderio.client.foundation.widgets.EIOWidget;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStateType;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A 16×16 light: red with an error, yellow when idle, green when active; the tooltip lists the states. */
public class ActivityWidget extends EIOWidget {
    private final Supplier<Set<MachineState>> states;

    public ActivityWidget(int x, int y, Supplier<Set<MachineState>> states) {
        super(x, y, 16, 16, Component.empty());
        this.states = states;
    }

    /** The state that counts most, or null when there is none. */
    public MachineState worst() {
        return states.get().stream().max(Comparator.comparingInt(state -> state.type().getPriority())).orElse(null);
    }

    @Override
    protected void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MachineState worst = worst();
        MachineStateType type = worst == null ? MachineStateType.ACTIVE : worst.type();
        int color = switch (type) {
            case ERROR -> 0xFFD02020;
            case IDLE -> 0xFFE0C020;
            case ACTIVE -> 0xFF20C020;
        };
        graphics.fill(getX() + 3, getY() + 3, getX() + 13, getY() + 13, color);
    }

    @Override
    public void renderToolTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isHovered(mouseX, mouseY)) return;
        List<Component> lines = states.get().stream()
                .sorted(Comparator.comparingInt((MachineState state) -> state.type().getPriority()).reversed())
                .map(MachineState::component).toList();
        if (lines.isEmpty()) lines = List.of(MachineState.ACTIVE.component());
        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, lines, mouseX, mouseY);
    }
}
