/*
 * Draws the satellite dish's machine GUI on a 176 by 166 panel. init, after the base setup, adds
 * an energy bar whose tooltip reports usage, a redstone mode picker, an activity indicator, and an
 * IO configuration overlay with its toggle button. All of these are bound to the menu through
 * method references, so they read the menu's current values when queried. extractBackground paints
 * the panels, and extractLabels writes four status rows from the dish block entity: first the
 * obelisk link, then either a capacitor error or the formed and beaming state.
 */
package com.zenrerel.client.screen;

import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.RedstoneControlPickerWidget;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.dish.EndergyCapacitors;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.dish.SatelliteDishMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SatelliteDishScreen extends MachineScreen<SatelliteDishMenu> {

    private static final int TEXT_COLOR = 0xFF404040;

    public SatelliteDishScreen(SatelliteDishMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
        // With the 166-pixel height this gives 166 - 94 = 72, just above the player inventory grid
        // drawn at y 84.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();

        // Energy bar; its tooltip adds the current and maximum usage.
        this.addRenderableOnly(new UsageEnergyWidget(
                this.leftPos + 15, this.topPos + 14, 9, 42,
                menu::getEnergyStorage,
                menu::isCapacitorInstalled,
                () -> List.of(
                        Component.translatable("gui.ender_laser_quarry.energy.usage",
                                UsageEnergyWidget.FORMAT.format(menu.getUsage())).withStyle(ChatFormatting.AQUA),
                        Component.translatable("gui.ender_laser_quarry.energy.max_usage",
                                UsageEnergyWidget.FORMAT.format(menu.getMaxUsage())).withStyle(ChatFormatting.GRAY))));

        // Right-hand column: imageWidth - 6 - 16 fits a 16-pixel widget with a 6-pixel margin, at
        // x 154 from the left edge. The redstone picker, IO config button and activity widget
        // stack there at y 6, 24 and 64.
        this.addRenderableWidget(new RedstoneControlPickerWidget(
                this.leftPos + this.imageWidth - 6 - 16, this.topPos + 6,
                menu::getRedstoneControl, menu::setRedstoneControl, EIOCommonLang.REDSTONE_MODE));

        this.addRenderableWidget(new ActivityWidget(
                this.leftPos + this.imageWidth - 6 - 16, this.topPos + 64,
                menu::getMachineStates));

        // The overlay is created first because the button needs it to toggle. Its 162 by 76 area
        // at (7, 83) covers the player inventory part of the panel.
        IOConfigOverlay overlay = this.addIOConfigOverlay(1,
                this.leftPos + 7, this.topPos + 83, 162, 76);
        this.addIOConfigButton(this.leftPos + this.imageWidth - 6 - 16, this.topPos + 24, overlay);
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiPanels.panel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The 11 by 44 inset at (14, 13) frames the 9 by 42 energy bar at (15, 14) with one pixel
        // on every side.
        GuiPanels.inset(g, this.leftPos + 14, this.topPos + 13, 11, 44);             // energy
        GuiPanels.slot(g, this.leftPos + 12, this.topPos + 60);                      // capacitor
        GuiPanels.inset(g, this.leftPos + 32, this.topPos + 16, 116, 48);            // status panel
        GuiPanels.playerInventory(g, this.leftPos + 8, this.topPos + 84);            // player inv
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);

        SatelliteDishBlockEntity dish = menu.getBlockEntity();
        BlockPos obelisk = dish.getObeliskPos();

        // x 36 sits four pixels inside the status panel, which starts at 32. Rows sit at y 19, 29,
        // 40 and 51, and the coordinate row and the capacitor hint row are indented a further 4.
        int x = 36;

        // Status lines sit inside the recessed panel (y 16..64).
        g.text(this.font, Component.translatable("gui.ender_laser_quarry.dish.obelisk"), x, 19, TEXT_COLOR, false);
        // A linked dish shows the obelisk coordinates as X, Y, Z; the unlinked message uses a
        // different color.
        g.text(this.font,
                obelisk != null
                        ? Component.literal(obelisk.getX() + ", " + obelisk.getY() + ", " + obelisk.getZ())
                        : Component.translatable("gui.ender_laser_quarry.dish.not_linked"),
                x + 4, 29,
                obelisk != null ? 0xFF1F5FBF : 0xFFA02020, false);

        // A non-null problem for the dish's tier and installed capacitor replaces both the formed
        // row and the beaming row.
        MachineState capacitorProblem = EndergyCapacitors.dishProblem(dish.getTier(), dish.getCapacitorItem());
        if (capacitorProblem != null) {
            g.text(this.font, Component.translatable("gui.ender_laser_quarry.dish.wrong_capacitor"), x, 40, 0xFFC02020, false);
            // Only CAPACITOR_UNSUPPORTED picks the unsupported hint; every other problem gets the
            // wrong-capacitor hint.
            g.text(this.font,
                    Component.translatable(capacitorProblem == QuarryStates.CAPACITOR_UNSUPPORTED
                            ? "gui.ender_laser_quarry.dish.unsupported_capacitor_hint"
                            : "gui.ender_laser_quarry.dish.wrong_capacitor_hint"),
                    x + 4, 51, 0xFFC02020, false);
        } else {
            g.text(this.font,
                    Component.translatable(dish.isFormed() ? "gui.ender_laser_quarry.dish.formed"
                            : "gui.ender_laser_quarry.dish.incomplete"),
                    x, 40, dish.isFormed() ? 0xFF2F8F2F : 0xFFA02020, false);
            g.text(this.font,
                    Component.translatable(dish.isBeaming() ? "gui.ender_laser_quarry.dish.beaming"
                            : "gui.ender_laser_quarry.dish.idle"),
                    x, 51, dish.isBeaming() ? 0xFF7A2FBF : TEXT_COLOR, false);
        }
    }
}
