/*
 * Draws the crystal obelisk's container screen: a panel with the crystal slot, the player
 * inventory and an activity widget that reads machine states from the menu. Labels list the
 * installed crystal's enchantments, with an optional upgrade-cost line, beside the slot. Below
 * them come status, active and total dishes, satellite link state and remaining crystal
 * durability. The empty crystal slot shows a dimmed ghost crystal and, when hovered with an empty
 * cursor, a hint tooltip.
 */
package com.zenrerel.client.screen;

import com.enderio.core.client.gui.screen.EnderContainerScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.content.obelisk.CrystalObeliskMenu;
import com.zenrerel.content.obelisk.LaserCrystalItem;
import com.zenrerel.init.ModItems;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class CrystalObeliskScreen extends EnderContainerScreen<CrystalObeliskMenu> {

    private static final int TEXT_COLOR = 0xFF404040;
    /**
     * Translucent grey in ARGB, drawn over the ghost item to dim it.
     */
    private static final int GHOST_COVER = 0xB08B8B8B;
    private static final int ENCHANT_X = 52;
    private static final int ENCHANT_TOP = 17;
    /**
     * Status lines start here and each wrapped part advances 9 pixels.
     */
    private static final int STATUS_Y = 56;
    private static final int ENCHANT_COLOR = 0xFF7A2FBF;

    /** Ghost preview shown in the empty crystal slot. */
    private final ItemStack ghost = new ItemStack(ModItems.LASER_CRYSTAL.get());

    public CrystalObeliskScreen(CrystalObeliskMenu menu,
                                Inventory playerInventory, Component title) {
        super(menu, playerInventory, title,
                176, 178);
        // Moving the inventory label far off the panel keeps super.extractLabels from drawing it
        // while the title is still drawn.
        this.inventoryLabelY = -10000; // hide the inventory label
        this.shouldRenderLabels = true; // enchantments + status text
    }

    @Override
    protected void init() {
        super.init();
        centerAlignTitleLabelX();
        // The widget sits at x 8 on the crystal slot's row; the method reference lets it fetch
        // current states each time rather than a snapshot.
        addRenderableWidget(new ActivityWidget(leftPos + 8, topPos + CrystalObeliskMenu.CRYSTAL_Y,
                menu::getStates));
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GuiPanels.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        // Crystal slot, showing a dimmed ghost crystal while empty
        final int x = leftPos + CrystalObeliskMenu.CRYSTAL_X;
        final int y = topPos + CrystalObeliskMenu.CRYSTAL_Y;
        GuiPanels.slot(graphics, x, y);
        // Slot 0 is the crystal slot.
        if (!menu.getSlot(0).hasItem()) {
            // ghost silhouette without tooltip, dimmed by a translucent cover
            graphics.fakeItem(ghost, x, y);
            // The fill goes onto the next stratum so it draws over the fake item; the push and pop
            // leave the pose as it was.
            graphics.pose().pushMatrix();
            graphics.nextStratum();
            graphics.fill(x, y, x + 16, y + 16, GHOST_COVER);
            graphics.pose().popMatrix();
        }
        GuiPanels.playerInventory(graphics, leftPos + CrystalObeliskMenu.PLAYER_INV_X, topPos + CrystalObeliskMenu.PLAYER_INV_Y);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        MachineState problem = menu.getProblem();
        // A null problem means the obelisk is ready.
        Component state = problem != null
                ? problem.component().copy().withStyle(ChatFormatting.DARK_RED)
                : Component.translatable("message.ender_laser_quarry.obelisk.ready")
                .withStyle(ChatFormatting.DARK_GREEN);
        List<Component> lines = new ArrayList<>(List.of(
                Component.translatable("gui.ender_laser_quarry.obelisk.status", state),
                Component.translatable("gui.ender_laser_quarry.obelisk.dishes",
                        menu.getActiveDishes(), menu.getDishes()),
                Component.translatable("gui.ender_laser_quarry.obelisk.satellite",
                        Component.translatable(menu.isLinked()
                                ? "message.ender_laser_quarry.obelisk.linked"
                                : "message.ender_laser_quarry.obelisk.unlinked"))));
        // Installed crystal: remaining durability under the status lines,
        // highlighted once the crystal is worn.
        ItemStack crystal = menu.getSlot(0).getItem();
        // Broken crystals get no durability line. For max damage 1000 and damage 250, the line
        // receives 750 and 1000, gold once the crystal counts as worn.
        if (crystal.isDamageableItem() && !LaserCrystalItem.isBroken(crystal)) {
            int left = crystal.getMaxDamage() - crystal.getDamageValue();
            ChatFormatting color = LaserCrystalItem.isWorn(crystal)
                    ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY;
            lines.add(Component.translatable("gui.ender_laser_quarry.obelisk.durability",
                            left, crystal.getMaxDamage())
                    .withStyle(color));
        }
        // Installed crystal's enchantments + current combined upgrade price.
        ItemEnchantments enchantments = menu.getSlot(0).getItem().getEnchantments();
        // The cost line appears only with at least one enchantment and a multiplier above 1.0.
        boolean showCost = !enchantments.isEmpty()
                && menu.getCostMultiplier() > 1.0;
        // Centres 9-pixel lines on a 16-pixel band starting at y 27, clamped to ENCHANT_TOP. Two
        // lines give 27 + (16 − 18) / 2 = 26; five lines give 27 − 14 = 13, clamped to 17.
        int enchantY = Math.max(ENCHANT_TOP,
                27 + (16 - 9 * (enchantments.size() + (showCost ? 1 : 0))) / 2);
        // Keeps text 6 pixels from the right edge; plainSubstrByWidth cuts long names instead of
        // wrapping them.
        final int enchantWidth = imageWidth - ENCHANT_X - 6;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry
                : enchantments.entrySet()) {
            Component name = Enchantment.getFullname(entry.getKey(), entry.getIntValue());
            graphics.text(font, font.plainSubstrByWidth(name.getString(), enchantWidth),
                    ENCHANT_X, enchantY, ENCHANT_COLOR, false);
            enchantY += 9;
        }
        if (showCost) {
            Component cost = Component.translatable(
                    "gui.ender_laser_quarry.obelisk.enchant_cost",
                    LaserCrystalItem.formatMultiplier(menu.getCostMultiplier()));
            graphics.text(font, font.plainSubstrByWidth(cost.getString(), enchantWidth),
                    ENCHANT_X, enchantY, TEXT_COLOR, false);
        }

        int y = STATUS_Y;
        for (Component line : lines) {
            // Status lines wrap to imageWidth − 16 = 160 pixels, so one long translation can take
            // several rows.
            for (FormattedCharSequence part : font.split(line, imageWidth - 16)) {
                graphics.text(font, part, 8, y, TEXT_COLOR, false);
                y += 9;
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Hint for the empty crystal slot while nothing is carried.
        if (hoveredSlot == menu.getSlot(0) && !hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable("gui.ender_laser_quarry.obelisk.crystal_hint")
            ), mouseX, mouseY);
        }
    }
}
