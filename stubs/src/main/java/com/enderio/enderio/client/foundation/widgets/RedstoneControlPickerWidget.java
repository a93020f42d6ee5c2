// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.client.foundation.widgets;

import com.enderio.enderio.api.io.RedstoneControl;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A 16×16 button stepping through the redstone control modes. */
public class RedstoneControlPickerWidget extends EIOWidget {
    private final Supplier<RedstoneControl> getter;
    private final Consumer<RedstoneControl> setter;
    private final Component title;

    public RedstoneControlPickerWidget(int x, int y, Supplier<RedstoneControl> getter, Consumer<RedstoneControl> setter,
            Component title) {
        super(x, y, 16, 16, title);
        this.getter = getter;
        this.setter = setter;
        this.title = title;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setter.accept(getter.get().next());
    }

    @Override
    protected void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Each mode here is a square of one colour, unlike EnderIO, which shows an icon for each
        // mode.
        int color = switch (getter.get()) {
            case ALWAYS_ACTIVE -> 0xFF808080;
            case ACTIVE_WITH_SIGNAL -> 0xFFFF2020;
            case ACTIVE_WITHOUT_SIGNAL -> 0xFF601010;
            case NEVER_ACTIVE -> 0xFF202020;
        };
        graphics.fill(getX() + 2, getY() + 2, getX() + 14, getY() + 14, color);
    }

    @Override
    public void renderToolTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isHovered(mouseX, mouseY)) return;
        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(title,
                Component.literal(getter.get().name()).withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
    }
}
