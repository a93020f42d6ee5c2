// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/** A screen over a menu: a centred panel with the menu's slots, its labels and the hovered slot. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    protected @Nullable Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth,
                                   int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    /** Centres the panel in the window. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Background, widgets, then (in panel coordinates) the slot items and labels. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the slot items and labels are added here, with no panel background, slot highlight,
        // carried item or tooltip for the hovered slot, all of which the game draws.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                graphics.item(slot.getItem(), slot.x, slot.y);
            }
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
            }
        }
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    /** The title and the player inventory label, in panel coordinates. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** A click no widget takes goes to the slot under it: shift moves the stack across, else picks it up. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        for (Slot slot : menu.slots) {
            if (isHovering(slot, event.x(), event.y()) && minecraft.gameMode != null) {
                // Every button maps to PICKUP or QUICK_MOVE here, while the game also handles
                // double clicks, middle-click cloning and clicks outside the panel.
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, event.button(),
                        event.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void tick() {
        super.tick();
        // Runs every tick here, while the game closes the container instead once the player is
        // dead or removed.
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
