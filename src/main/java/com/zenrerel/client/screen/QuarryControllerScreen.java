/*
 * Runs the client side of a quarry controller, drawing a pickable chunk minimap around the
 * controller, an orbit planner that picks a satellite destination relative to the launch pad, and,
 * in void mode, an asteroid map handled by SpaceMapView. Server data comes in through setMinimap,
 * which paints per-chunk colour bytes into a dynamic texture, and through setSpaceMap, which hands
 * asteroid data to spaceView. containerTick polls the menu each tick: it re-requests the map on a
 * timer or on state edges, recomputes every button in updateButtons, and advances the planner's
 * transfer animation. Clicks, drags and scrolls never edit the queue locally; they send
 * QuarryActionPayload actions, and the queue shown always comes back through the menu. The map
 * view state (zoom, viewX, viewZ) is in blocks of the snapshot texture, and screenX/screenY turn
 * it into pixels for drawing, hit tests and the baked no-data hatch alike.
 */
package com.zenrerel.client.screen;

import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.RedstoneControlPickerWidget;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.lang.EIOCommonLang;
import com.zenrerel.ZenreRel;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.DepthMode;
import com.zenrerel.content.controller.MinimapSnapshot;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.controller.QuarryControllerMenu;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.init.ModItems;
import com.zenrerel.network.MinimapPayload;
import com.zenrerel.network.QuarryActionPayload;
import com.zenrerel.network.SpaceMapPayload;
import com.google.common.base.Suppliers;
import com.mojang.blaze3d.platform.NativeImage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.IntPredicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * The quarry controller: a chunk-picking minimap (the asteroid map in void mode, the orbit planner
 * when toggled), the machine's slots, its energy bar and tanks.
 */
public class QuarryControllerScreen extends MachineScreen<QuarryControllerMenu> {

    /**
     * Id the minimap texture is registered under. setMinimap registers it, releaseTexture frees it
     * and renderMinimap blits it, so all three must use this same id.
     */
    private static final Identifier MINIMAP_TEXTURE = ZenreRel.rl("dynamic/quarry_minimap");

    /**
     * Top-left of the map inside the GUI. Drawing and hit tests add leftPos/topPos to these, while
     * the label code uses them as they stand because labels are drawn relative to the GUI origin.
     */
    private static final int MAP_X = 8;
    private static final int MAP_Y = 18;
    /** Side of the square map area, in GUI pixels. */
    private static final int MAP_SIZE = 144;
    private static final int STATUS_STRIP_HEIGHT = 22;

    /**
     * Ticks between automatic map requests, two seconds at the usual 20 ticks a second.
     * requestMinimap resets ticksUntilRefresh to this and containerTick counts it down.
     */
    private static final int REFRESH_INTERVAL = 40;

    /** The depth mode button. */
    private static final int DEPTH_X = 214;
    /**
     * Also the top of the upper floor arrow; the lower arrow sits FLOOR_ARROW_HEIGHT below it.
     */
    private static final int DEPTH_Y = 136;

    /** The floor up/down pair, right of the depth button. */
    private static final int FLOOR_ARROW_X = DEPTH_X + 22;
    /**
     * Two stacked arrows of this height make 20 pixels, the depth button's height, which is why
     * isOverFloorControl uses twice this value as its height.
     */
    private static final int FLOOR_ARROW_WIDTH = 12;
    private static final int FLOOR_ARROW_HEIGHT = 10;

    /** How long after a click the arrows hold the click's value before the server's answer is
     *  allowed to take over again. */
    private static final int FLOOR_PENDING_TICKS = 20;

    /**
     * The colours below are ARGB with alpha in the top byte; these two alternate in the 8-pixel
     * checkerboard drawn where no image exists.
     */
    private static final int UNKNOWN_A = 0xFF2B2B2B;
    private static final int UNKNOWN_B = 0xFF333333;
    private static final int GRID = 0x40000000;
    private static final int HOVER = 0x60FFFFFF;
    private static final int BOX_ADD = 0xFF7DFFF0;
    private static final int BOX_REMOVE = 0xFFFFB347;
    /**
     * Used instead of BOX_ADD when the dragged box would push the queue past menu.getMaxChunks();
     * such a box is not sent on release.
     */
    private static final int BOX_TOO_MANY = 0xFFFF4A4A;
    private static final int SELECTED_FILL = 0x5000E5FF;
    private static final int SELECTED_EDGE = 0xFF00E5FF;
    /**
     * Chunks whose queue index is below menu.getChunkIndex() are drawn with this fill and
     * DONE_EDGE, as already worked.
     */
    private static final int DONE_FILL = 0x60000000;
    private static final int DONE_EDGE = 0xFF3A6A70;
    private static final int PAD_MARKER = 0xFFFF3A2A;
    private static final int CONTROLLER_MARKER = 0xFFFFD700;
    /**
     * Base of the no-data hatch. bakeNoData writes this colour and NO_DATA_LINE composited onto it
     * with over(), because the hatch texture holds final colours rather than layers.
     */
    private static final int NO_DATA = 0xD0141820;
    private static final int NO_DATA_LINE = 0x40FFFFFF;
    private static final int SCANNING_FILL = 0x403CFF6E;
    private static final int SCANNING_EDGE = 0xFF3CFF6E;

    /** The last minimap snapshot from the server. */
    @Nullable
    private MinimapSnapshot snapshot;
    /**
     * Launch pad position from the latest map payload, or null when the payload carries none. It
     * gates the planner, the pad marker and the link hint in the status strip.
     */
    @Nullable
    private BlockPos padPos;

    /**
     * One pixel per block, sizeInBlocks square, recreated whenever the snapshot covers a different
     * area.
     */
    @Nullable
    private DynamicTexture texture;
    /**
     * Sent back with each map request. It is reset to 0 whenever the texture is recreated or the
     * map kind switches, so the next request starts from revision 0 for a blank image.
     */
    private int imageRevision;

    /**
     * Not null-checked in updateButtons, so it has to exist before the first updateButtons call in
     * init.
     */
    private Button startStopButton;
    @Nullable
    private Button clearButton;
    @Nullable
    private Button depthButton;
    /**
     * Both arrows are hidden and inactive unless showsFloorControl holds; updateButtons sets that
     * each tick.
     */
    @Nullable private Button floorUpButton;
    @Nullable private Button floorDownButton;
    /** The value a floor click asked for, held until the server confirms it. */
    private @Nullable Integer pendingFloorY;
    /**
     * Counted down in containerTick only while pendingFloorY is set.
     */
    private int pendingFloorTicks;
    private Button refreshButton;
    /**
     * Hidden outside void mode through showsDew in updateButtons.
     */
    private NamedTankWidget dewTank;
    /**
     * Also used as a phase counter: the analysis blip plays when it is a multiple of 5 and the
     * flight blip when it is a multiple of 4.
     */
    private int ticksUntilRefresh;

    /** Whether the map shows the orbit planner instead of the chunk picker. */
    private boolean planning;
    /** The picked destination, as an offset from the pad's chunk; null when none is picked. */
    private @Nullable ChunkPos planned;
    /**
     * Sits inside the map's top-left corner and flips between opening and closing the planner.
     */
    private Button plannerButton;
    private static final int PLANNER_BUTTON_WIDTH = 52;
    /**
     * A 16-pixel item drawn at this scale is 10 pixels tall, which fits inside the 12-pixel-high
     * planner button.
     */
    private static final float PLANNER_ICON_SCALE = 0.625f;
    private static final int ORBIT_AREA_FILL = 0x2200E5FF;
    private static final int ORBIT_AREA_EDGE = 0xFF00E5FF;
    private static final int REACH_EDGE = 0xFF7DFFF0;
    private static final int GHOST_EDGE = 0xFFFFFFFF;
    private static final int GHOST_BAD = 0xFFFF4A4A;
    private static final int TARGET_EDGE = 0xFFFFC23A;
    /**
     * Dotted line from the pad's chunk centre to where the satellite currently is.
     */
    private static final int TETHER = 0x90A0B0C0;
    /** How long the arrival flash lasts. */
    private static final long FLASH_MS = 900;

    /**
     * Sends the transfer to the planned offset; shown only while a destination is picked and no
     * transfer is running.
     */
    private Button moveButton;

    /** Where the satellite started from; held while it moves so the glyph can travel between the two. */
    private int fromDx;
    private int fromDz;
    /** Last state seen, so a transition is a transition and not just a frame where
     *  something happens to be true. */
    private int lastTransferState;
    /** Start of the arrival flash, or -1 when none is showing. */
    private long arrivalFlashStart = -1;
    /**
     * Each scroll notch multiplies or divides zoom by this; a scrollY of 2 gives 1.25 squared, so
     * 1.5625 times.
     */
    private static final double ZOOM_STEP = 1.25;
    /** The most zoomed-in view still shows this many chunks across. */
    private static final int MIN_VIEW_CHUNKS = 5;

    /**
     * Fixed 258-pixel height; the player inventory label sits at y 165 under the map and status
     * strip.
     */
    public QuarryControllerScreen(QuarryControllerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, QuarryControllerMenu.GUI_WIDTH, 258);
        this.inventoryLabelX = QuarryControllerMenu.PLAYER_INV_X;
        this.inventoryLabelY = 165;
    }

    /**
     * Widgets are built in a fixed order: updateButtons runs right after the start/stop button
     * exists and again once the floor arrows exist, since it touches both.
     */
    @Override
    protected void init() {
        super.init();

        // One pixel left of the output slots, so buttons line up with the slot frames drawn one
        // pixel outside each slot.
        int columnX = leftPos + QuarryControllerMenu.OUTPUT_X - 1;
        int buttonWidth = 56;

        // Reads isRunning at click time, so the action sent matches what the menu currently
        // reports rather than the label from the last tick.
        startStopButton = addRenderableWidget(Button.builder(Component.empty(), b ->
                send(menu.isRunning() ? QuarryActionPayload.Action.STOP : QuarryActionPayload.Action.START))
                .bounds(columnX + 20, topPos + 94, 36, 20).build());
        // Sets the start/stop label at once; the other buttons are still null here and
        // updateButtons skips them.
        updateButtons();

        // In void mode this button starts a space scan instead of refreshing; updateButtons swaps
        // its label to match.
        refreshButton = addRenderableWidget(Button.builder(Component.translatable("gui.ender_laser_quarry.controller.refresh"), b ->
        {
            if (menu.isVoidMode())
                send(QuarryActionPayload.Action.SCAN_SPACE);
            else
                requestMinimap();
        })
                .bounds(columnX, topPos + 116, buttonWidth, 14).build());

        // Placed at the map's bottom-right above the status strip (MAP_Y + MAP_SIZE - 39 = 123 in
        // GUI coordinates). It sends the picked asteroid only while one is picked.
        analyzeButton = addRenderableWidget(Button.builder(
                        Component.translatable("gui.ender_laser_quarry.controller.analyze"),
                        b -> {
                            if (pickedAsteroid >= 0)
                                ClientPacketDistributor.sendToServer(
                                        QuarryActionPayload.analyzeAsteroid(menu.getBlockEntity().getBlockPos(), pickedAsteroid));
                        }).bounds(leftPos + MAP_X + MAP_SIZE - 54, topPos + MAP_Y + MAP_SIZE - 39, 52, 14)
                .build());
        analyzeButton.visible = false;

        // The label starts with spaces so renderPlannerIcon can draw the item at the button's left
        // edge without covering text.
        plannerButton = addRenderableWidget(Button.builder(plannerLabel(false), b -> togglePlanner())
                .bounds(leftPos + MAP_X + 2, topPos + MAP_Y + 2, PLANNER_BUTTON_WIDTH, 12)
                .build());

        // The planned value is an offset from the pad's chunk, not an absolute chunk, matching
        // what the server receives for a transfer.
        moveButton = addRenderableWidget(Button.builder(Component.translatable("gui.ender_laser_quarry.orbit.launch"), b -> {
                    if (planned != null)
                        ClientPacketDistributor.sendToServer(QuarryActionPayload.transferSatellite(
                                menu.getBlockEntity().getBlockPos(), planned.x(), planned.z()));
                })
                // Same spot as the analyze button; the two never show at once.
                .bounds(leftPos + MAP_X + MAP_SIZE - 54, topPos + MAP_Y + MAP_SIZE - 39, 52, 14)
                .build());
        moveButton.visible = false;

        addRenderableWidget(new RedstoneControlPickerWidget(columnX, topPos + 138,
                menu::getRedstoneControl, menu::setRedstoneControl, EIOCommonLang.REDSTONE_MODE));

        // The I/O overlay covers the map down to just above the status strip; while it is open,
        // map clicks, hovers and the map-overlaid buttons are turned off.
        ioConfigOverlay = addIOConfigOverlay(1, leftPos + MAP_X, topPos + MAP_Y, MAP_SIZE, 122);
        addIOConfigButton(columnX + 20, topPos + 138, ioConfigOverlay);
        addRenderableWidget(new ActivityWidget(columnX + 40, topPos + 138, menu::getMachineStates));

        // The energy bar and three tanks are laid out 15 pixels apart from here: energy, coolant,
        // xp, then dew.
        int tankLeft = leftPos + QuarryControllerMenu.ENERGY_X;
        int tankTop = topPos + QuarryControllerMenu.ENERGY_Y;

        // The tooltip lines are rebuilt on each call. The antenna line only appears when
        // getPadEnergy is non-negative, which is how the menu reports that a pad is linked.
        addRenderableOnly(new UsageEnergyWidget(tankLeft, tankTop, 9, 72,
                menu::getEnergyStorage, menu::isCapacitorInstalled, () -> {
            int own = menu.getOwnUsage();
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.ender_laser_quarry.energy.usage",
                    UsageEnergyWidget.FORMAT.format(own)).withStyle(ChatFormatting.AQUA));
            if (menu.getPadEnergy() >= 0)
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.antenna_sent",
                        UsageEnergyWidget.FORMAT.format(menu.getAntennaSent())).withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.intake",
                    UsageEnergyWidget.FORMAT.format(menu.getEnergyIntake())).withStyle(ChatFormatting.DARK_AQUA));
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.port_output",
                    UsageEnergyWidget.FORMAT.format(menu.getPortItemRate())).withStyle(ChatFormatting.DARK_AQUA));
            return lines;
        }));
        addRenderableOnly(new NamedTankWidget(tankLeft + 15, tankTop, 9, 72,
                menu::getCoolant, "minecraft:water"));
        addRenderableOnly(new NamedTankWidget(tankLeft + 30, tankTop, 9, 72,
                menu::getXp, "enderio:fluid_xp_juice_still"));
        // Kept in a field so updateButtons can hide it outside void mode; the other tanks are
        // always shown.
        dewTank = addRenderableOnly(new NamedTankWidget(tankLeft + 45, tankTop, 9, 72,
                this::dewInfo, "enderio:fluid_dew_of_the_void_still"));

        clearButton = addRenderableWidget(Button.builder(Component.translatable("gui.ender_laser_quarry.controller.clear"), b -> send(QuarryActionPayload.Action.CLEAR_SELECTION))
                .bounds(columnX, topPos + 157, buttonWidth, 14).build());

        // Each click sends the next depth mode in DepthMode's cycle; the custom contents draw the
        // mode's item and, for the Y-level mode, the floor value.
        depthButton = addRenderableWidget(new Button(leftPos + DEPTH_X, topPos + DEPTH_Y, 20, 20, Component.empty(),
                b -> ClientPacketDistributor.sendToServer(QuarryActionPayload.setDepthMode(menu.getBlockEntity().getBlockPos(),
                        menu.getDepthMode().next())), Supplier::get) {
            protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
                extractDefaultSprite(g);
                g.item(menu.getDepthMode().icon(), getX() + 2, getY() + 2);
                // Only the Y-level mode has a number worth showing.
                if (menu.getDepthMode() == DepthMode.Y_LEVEL) {
                    // shownFloorY, so a clicked value appears at once rather than after the
                    // server's answer.
                    String y = Integer.toString(shownFloorY());
                    g.pose().pushMatrix();
                    g.nextStratum();
                    // Right-aligned one pixel in from the button's right edge and nine pixels up
                    // from its bottom.
                    g.text(font, y, getX() + getWidth() - 1 - font.width(y), getY() + getHeight() - 9, -1, true);
                    g.pose().popMatrix();
                }
            }
        });

        // The up arrow sits level with the depth button's top, the down arrow directly below it.
        floorUpButton = addRenderableWidget(new FloorArrow(leftPos + FLOOR_ARROW_X, topPos + DEPTH_Y, true));
        floorDownButton = addRenderableWidget(new FloorArrow(leftPos + FLOOR_ARROW_X, topPos + DEPTH_Y + FLOOR_ARROW_HEIGHT, false));
        updateButtons();

        // Asks for the first map immediately instead of waiting out the refresh timer.
        requestMinimap();
    }

    /** The floor controls only apply to an Ender quarry digging to a Y level on the surface. */
    private boolean showsFloorControl() {
        // Needs all three: Ender tier, Y-level depth mode and not void mode.
        return menu.getBlockEntity().getTier() == QuarryTier.ENDER
                && menu.getDepthMode() == DepthMode.Y_LEVEL
                && !menu.isVoidMode();
    }

    /** The pending clicked value if there is one, otherwise the server's. */
    private int shownFloorY() {
        return pendingFloorY != null ? pendingFloorY : menu.getFloorY();
    }

    /** Shift steps by ten. */
    private void stepFloorY(int direction) {
        // Ignored while the quarry runs, matching the arrows being inactive then; scroll calls
        // reach here too, so the check is repeated.
        if (!showsFloorControl() || menu.isRunning()) return;
        Level level = menu.getBlockEntity().getLevel();
        // Shift makes each step ten; from floor 60, shift plus down asks for 50.
        int step = Minecraft.getInstance().hasShiftDown() ? 10 : 1;
        int next = shownFloorY() + direction * step;
        // Clamped to the level's range only when the block entity has a level; otherwise the raw
        // value is sent.
        if (level != null) next = DepthMode.clampY(level, next);
        // Nothing is sent when clamping left the value where it was, for example stepping up at
        // the top limit.
        if (next == shownFloorY()) return;
        // Holds the new value for FLOOR_PENDING_TICKS so the display does not flicker back to the
        // old server value before the answer arrives.
        pendingFloorY = next;
        pendingFloorTicks = FLOOR_PENDING_TICKS;
        ClientPacketDistributor.sendToServer(QuarryActionPayload.setFloorY(menu.getBlockEntity().getBlockPos(), next));
    }

    /** Covers the depth button and both arrows. */
    private boolean isOverFloorControl(double mouseX, double mouseY) {
        // Spans from the depth button's left edge to the arrows' right edge, 34 pixels (20 button,
        // 2 gap, 12 arrow), and 20 pixels down.
        int left = leftPos + DEPTH_X;
        int top = topPos + DEPTH_Y;
        return showsFloorControl()
                && mouseX >= left && mouseX < leftPos + FLOOR_ARROW_X + FLOOR_ARROW_WIDTH
                && mouseY >= top && mouseY < top + FLOOR_ARROW_HEIGHT * 2;
    }

    /**
     * One of the two floor arrows; clicking steps the floor by one, or ten with shift, through
     * stepFloorY.
     */
    private class FloorArrow extends Button {
        private final boolean up;

        FloorArrow(int x, int y, boolean up) {
            super(x, y, FLOOR_ARROW_WIDTH, FLOOR_ARROW_HEIGHT, Component.empty(),
                    b -> stepFloorY(up ? 1 : -1), Supplier::get);
            this.up = up;
        }

        /**
         * Draws a three-row triangle of widths 1, 3 and 5, apex up for the up arrow, vertically
         * centred: (10 - 3) / 2 = 3 pixels down.
         */
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(g);
            // Greyed while inactive, that is while the quarry runs.
            int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
            int cx = getX() + getWidth() / 2;
            int cy = getY() + (getHeight() - 3) / 2;
            for (int row = 0; row < 3; row++) {
                int half = up ? row : 2 - row;
                g.fill(cx - half, cy + row, cx + half + 1, cy + row + 1, color);
            }
        }
    }

    /**
     * Resets the refresh countdown first, so a request made for any reason pushes the next timed
     * one back a full interval.
     */
    private void requestMinimap() {
        ticksUntilRefresh = REFRESH_INTERVAL;
        BlockPos controller = menu.getBlockEntity().getBlockPos();
        ClientPacketDistributor.sendToServer(planning
                ? QuarryActionPayload.requestPlanner(controller, imageRevision)
                : QuarryActionPayload.requestMinimap(controller, imageRevision));
    }

    /**
     * The planner needs a surface quarry, a known pad and a positive transfer range.
     */
    private boolean canPlan() {
        return !menu.isVoidMode() && padPos != null && menu.getTransferRange() > 0;
    }

    /**
     * Flipping the map kind clears the pick and resets the revision, since the two maps answer
     * with different images; setMinimap drops any answer still in flight for the old kind.
     */
    private void togglePlanner() {
        planning = !planning;
        planned = null;
        imageRevision = 0;
        requestMinimap();
        playUi(planning ? SoundEvents.BEACON_POWER_SELECT : SoundEvents.UI_BUTTON_CLICK.value(),
                planning ? 1.8f : 1.0f, 0.35f);
    }

    private static void playUi(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /**
     * Needs padPos set; every caller runs only while the planner has a pad.
     */
    private ChunkPos padOffsetChunk(int dx, int dz) {
        ChunkPos pad = ChunkPos.containing(padPos);
        return new ChunkPos(pad.x() + dx, pad.z() + dz);
    }

    /**
     * Snapshot radius minus transfer range, never below 0. With radius 8 and range 3 this gives 5,
     * so the footprint is 11 chunks square. Needs a snapshot.
     */
    private int footprintRadius() {
        return Math.max(0, snapshot.radius() - menu.getTransferRange());
    }

    /**
     * Chebyshev distance from the pad: with range 3, offset (3, -2) is reachable and (4, 0) is
     * not.
     */
    private boolean canReach(int dx, int dz) {
        return Math.max(Math.abs(dx), Math.abs(dz)) <= menu.getTransferRange();
    }

    /**
     * Straight-line chunk distance from the satellite's current offset, not from the pad.
     */
    private double transferDistance(int dx, int dz) {
        double x = dx - menu.getOrbitDx();
        double z = dz - menu.getOrbitDz();
        return Math.sqrt(x * x + z * z);
    }

    /**
     * Base fuel plus distance times fuel per chunk, rounded up. From (0,0) to (3,4) with base 100
     * and 2.5 per chunk: distance 5, 12.5 rounds to 13, total 113.
     */
    private int transferCost(int dx, int dz) {
        return menu.getTransferBaseFuel() + (int) Math.ceil(transferDistance(dx, dz) * menu.getFuelPerChunk());
    }

    /**
     * True for any non-idle transfer state, fuelling or moving.
     */
    private boolean isMoving() {
        return menu.getTransferState() != 0;
    }

    /** The hovered chunk as an offset from the pad's chunk, while planning. */
    @Nullable
    private ChunkPos offsetAt(double mouseX, double mouseY) {
        if (!planning || padPos == null || snapshot == null)
            return null;
        ChunkPos chunk = chunkAt(mouseX, mouseY);
        if (chunk == null)
            return null;
        ChunkPos pad = ChunkPos.containing(padPos);
        return new ChunkPos(chunk.x() - pad.x(), chunk.z() - pad.z());
    }

    /**
     * Toggles only when the requested state differs, and opens only when canPlan holds; closing is
     * always allowed.
     */
    public void debugSetPlanner(boolean on) {
        if (on != planning && (canPlan() || planning))
            togglePlanner();
    }

    /**
     * Sets the pick directly, with none of the reach or current-spot checks a click makes.
     */
    public void debugPick(int dx, int dz) {
        planned = new ChunkPos(dx, dz);
    }

    /**
     * Presses launch only when the button is active, so it follows the same conditions
     * updateButtons sets.
     */
    public void debugLaunch() {
        if (moveButton != null && moveButton.active)
            moveButton.onPress(null);
    }

    /**
     * Middle block of the pad-relative chunk, for display in labels and tooltips.
     */
    private Component coords(int dx, int dz) {
        ChunkPos chunk = padOffsetChunk(dx, dz);
        return Component.translatable("gui.ender_laser_quarry.orbit.coords",
                chunk.getMiddleBlockX(), chunk.getMiddleBlockZ());
    }

    /**
     * Compares against this screen's controller position, so a caller can tell whether an incoming
     * payload belongs to this screen.
     */
    public boolean isFor(BlockPos controllerPos) {
        return menu.getBlockEntity().getBlockPos().equals(controllerPos);
    }

    /**
     * Takes a server map answer: replaces the snapshot, resets zoom when the map size changed,
     * recreates the texture when the area changed, paints the sent chunk images, then decides
     * whether to ask again.
     */
    public void setMinimap(MinimapPayload payload) {
        // An answer meant for the other map.
        if (payload.planner() != planning)
            return;
        MinimapSnapshot next = payload.snapshot();
        // Recorded before the snapshot is replaced, to tell a first answer from a change of area.
        boolean hadArea = snapshot != null;
        boolean sameArea = next.sameArea(snapshot);
        // A null old snapshot counts as resized, so the first answer always starts at zoom 1 with
        // the view at the corner.
        boolean resized = snapshot == null || snapshot.sizeInBlocks() != next.sizeInBlocks();
        snapshot = next;
        padPos = payload.padPos().orElse(null);
        // View coordinates are in blocks of the old map, so they make no sense for a different
        // size and go back to zoom 1 at the corner.
        if (resized) {
            zoom = 1.0;
            viewX = 0;
            viewZ = 0;
        }
        int size = snapshot.sizeInBlocks();
        // A new texture is needed when the area moved, when none exists yet, or when the existing
        // one has no pixel buffer.
        if (!sameArea || texture == null || texture.getPixels() == null) {
            releaseTexture();
            texture = new DynamicTexture("ender_laser_quarry_minimap", size, size, true);
            minecraft.getTextureManager().register(MINIMAP_TEXTURE, texture);
            imageRevision = 0;
        }
        NativeImage pixels = texture.getPixels();
        ChunkPos min = snapshot.minChunk();
        for (MinimapPayload.ChunkImage image : payload.images()) {
            ChunkPos chunk = ChunkPos.unpack(image.chunk());
            if (!snapshot.contains(chunk))
                continue;
            // Top-left pixel of this chunk in the texture: its chunk offset from the snapshot's
            // minimum chunk times 16.
            int originX = (chunk.x() - min.x()) * 16;
            int originZ = (chunk.z() - min.z()) * 16;
            byte[] data = image.pixels();
            // One packed map colour id per block, row by row.
            for (int i = 0; i < 256; i++)
                pixels.setPixel(originX + (i & 0xF), originZ + (i >> 4), MapColor.getColorFromPackedId(data[i] & 0xFF));
        }
        // Uploaded once after all chunks are written rather than per chunk.
        texture.upload();
        // A new area starts over from revision 0; otherwise keep asking while the server has more.
        if (hadArea && !sameArea) {
            requestMinimap();
        } else {
            imageRevision = payload.revision();
            if (payload.more())
                requestMinimap();
        }
    }

    /**
     * Asteroid data goes straight to the space view; the chunk texture is untouched.
     */
    public void setSpaceMap(SpaceMapPayload payload) {
        spaceView.set(payload);
    }

    /**
     * Frees the registered texture and clears the field, so setMinimap's null check creates a
     * fresh one next time.
     */
    private void releaseTexture() {
        if (texture != null) {
            minecraft.getTextureManager().release(MINIMAP_TEXTURE);
            texture = null;
        }
    }

    /**
     * Frees both dynamic textures and the space view's resources when the screen closes.
     */
    @Override
    public void removed() {
        super.removed();
        releaseTexture();
        if (noDataTexture != null) {
            minecraft.getTextureManager().release(NO_DATA_TEXTURE);
            noDataTexture = null;
        }
        spaceView.release();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Drop the held floor value once the server agrees, or after a short wait.
        if (pendingFloorY != null && (pendingFloorY == menu.getFloorY() || --pendingFloorTicks <= 0))
            pendingFloorY = null;
        // Runs every tick, so button states follow menu data without waiting for any event.
        updateButtons();
        // Timed refresh; requestMinimap resets the countdown.
        if (--ticksUntilRefresh <= 0)
            requestMinimap();
        // A finished space scan means new asteroids to fetch.
        float scan = menu.getSpaceScanProgress();
        // Scan progress is negative when no scan runs, so a drop from non-negative to negative
        // means a scan just ended. lastScanProgress starts at -1 so opening the screen does not
        // count as one.
        if (lastScanProgress >= 0 && scan < 0)
            requestMinimap();
        lastScanProgress = scan;
        int analyzing = menu.getAnalyzeId();
        // A change from a real analysis id means that analysis finished or another began, either
        // way the asteroid data may have changed.
        if (lastAnalyzeId >= 0 && analyzing != lastAnalyzeId)
            requestMinimap();
        // A soft blip every fifth tick while an analysis is progressing, pitch random between 1.3
        // and 2.0.
        if (analyzing >= 0 && !menu.isAnalyzeStalled() && ticksUntilRefresh % 5 == 0) {
            float pitch = 1.3f + (float) Math.random() * 0.7f;
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BIT.value(), pitch, 0.12f));
        }
        lastAnalyzeId = analyzing;
        // Runs last, after updateButtons, so button states read the transfer state from before
        // this tick's edge handling.
        tickOrbitPlanner();
    }

    /**
     * Tracks transfer state edges: closes the planner when it no longer applies, latches the start
     * offset, clears the pick when fuelling begins, and plays the arrival effects.
     */
    private void tickOrbitPlanner() {
        // The planner closes itself once it no longer applies.
        if (planning && !canPlan()) {
            planning = false;
            planned = null;
            imageRevision = 0;
            requestMinimap();
        }
        // Transfer states: 0 idle, 1 fuelling, 2 moving.
        int state = menu.getTransferState();
        // While not moving, the start offset follows the satellite; on entering state 2 it stops
        // updating, so it holds where the move began for the eased glyph and trail.
        if (state != 2) {
            fromDx = menu.getOrbitDx();
            fromDz = menu.getOrbitDz();
        }
        // Entering fuelling from idle clears the pick, since the transfer now carries the
        // destination.
        if (state == 1 && lastTransferState == 0)
            planned = null;
        // Leaving the moving state is an arrival, also when a short move ends while the rocket is
        // still landing (2 to 1). The flash, the sounds and a fresh map happen only on that edge.
        if (state != 2 && lastTransferState == 2) {
            arrivalFlashStart = System.currentTimeMillis();
            playUi(SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f, 0.8f);
            playUi(SoundEvents.PLAYER_LEVELUP, 1.6f, 0.25f);
            requestMinimap();
        }
        // A quiet random-pitched blip every fourth tick while moving.
        if (state == 2 && ticksUntilRefresh % 4 == 0)
            playUi(SoundEvents.NOTE_BLOCK_BIT.value(), 1.6f + (float) Math.random() * 0.5f, 0.08f);
        // Any state change refreshes the planner map, since the satellite's coverage changes with
        // it.
        if (state != lastTransferState && planning)
            requestMinimap();
        lastTransferState = state;
    }

    /**
     * Recomputes labels, visibility and active flags for every button from menu state; called
     * every tick and twice during init.
     */
    private void updateButtons() {
        boolean running = menu.isRunning();
        startStopButton.setMessage(Component.translatable(running
                ? "gui.ender_laser_quarry.controller.stop" : "gui.ender_laser_quarry.controller.start"));
        boolean voidMode = menu.isVoidMode();
        // Void mode judges the asteroid queue, otherwise the chunk queue.
        boolean hasQueue = voidMode ? !menu.getAsteroidQueue().isEmpty() : !menu.getQueue().isEmpty();
        // Active while running so the quarry can always be stopped, otherwise only with something
        // queued.
        startStopButton.active = running || hasQueue;
        if (clearButton != null)
            clearButton.active = !running && hasQueue;
        if (depthButton != null)
            depthButton.active = !running && !voidMode && menu.getBlockEntity().getTier() != QuarryTier.BASIC;
        boolean floorShown = showsFloorControl();
        for (Button arrow : new Button[]{floorUpButton, floorDownButton}) {
            if (arrow != null) {
                arrow.visible = floorShown;
                arrow.active = floorShown && !running;
            }
        }
        if (analyzeButton != null) {
            SpaceMapPayload.AsteroidInfo picked = pickedInfo();
            // Drops the pick once the asteroid is gone from the data or already analysed, so the
            // button cannot send a stale id.
            if (picked == null || picked.analyzed())
                pickedAsteroid = -1;
            // Hidden while the picked asteroid is the one being analysed, and while the I/O
            // overlay covers the map.
            analyzeButton.visible = voidMode && picked != null && !picked.analyzed()
                    && menu.getAnalyzeId() != picked.id() && spaceView.hasData()
                    && (ioConfigOverlay == null || !ioConfigOverlay.visible);
            // Only one job at a time: no analysis and no space scan may be running.
            analyzeButton.active = menu.getAnalyzeId() < 0 && menu.getSpaceScanProgress() < 0;
        }
        boolean ioOpen = ioConfigOverlay != null && ioConfigOverlay.visible;
        if (plannerButton != null) {
            // Visible only on the surface map with a pad. It stays active while planning even if
            // canPlan fails, so the player can always leave the planner.
            plannerButton.visible = !voidMode && padPos != null && !ioOpen;
            plannerButton.active = canPlan() || planning;
            plannerButton.setMessage(plannerLabel(planning));
        }
        if (moveButton != null) {
            moveButton.visible = planning && planned != null && !isMoving() && !ioOpen;
            // The fuel check runs only when planned is non-null, because the && before it
            // short-circuits.
            moveButton.active = planned != null && menu.isRocketReady() && menu.hasSatelliteInOrbit() && !running
                    && menu.getPadFuel() >= transferCost(planned.x(), planned.z());
        }
        if (refreshButton != null) {
            refreshButton.setMessage(Component.translatable(voidMode
                    ? "gui.ender_laser_quarry.controller.scan_space" : "gui.ender_laser_quarry.controller.refresh"));
            // On the surface it is always active. In void mode a scan needs the quarry stopped, no
            // scan or analysis running, and enough satellite dew for one scan.
            refreshButton.active = !voidMode || (!running && menu.getSpaceScanProgress() < 0
                    && menu.getAnalyzeId() < 0 && menu.getSatelliteDew() >= menu.getScanDew());
        }
        if (dewTank != null)
            dewTank.visible = showsDew();
    }

    private void send(QuarryActionPayload.Action action) {
        ClientPacketDistributor.sendToServer(QuarryActionPayload.of(menu.getBlockEntity().getBlockPos(), action));
    }

    /**
     * Zoom 1 shows the whole map. viewX and viewZ are the block offsets of the visible window's
     * top-left within the snapshot texture.
     */
    private double zoom = 1.0;
    private double viewX;
    private double viewZ;

    /** While dragging: true if the stroke adds chunks, false if it removes them. */
    @Nullable
    private Boolean dragQueues;
    /**
     * Absolute chunk positions of the drag's corners, in either order; the code takes min and max
     * wherever it needs a range.
     */
    @Nullable
    private ChunkPos boxStart;
    @Nullable
    private ChunkPos boxEnd;
    /** When true, a mouse move can only ever scroll the view, never paint the queue. */
    private boolean panning;

    /**
     * Blocks visible across the map. A radius-4 map is 9 chunks, 144 blocks; at zoom 2 it shows
     * 72.
     */
    private double viewSize() {
        return snapshot.sizeInBlocks() / zoom;
    }

    /**
     * Zoom at which MIN_VIEW_CHUNKS chunks fill the map, never below 1. Radius 4 gives 9 / 5 =
     * 1.8; radius 1 gives 3 / 5, raised to 1.
     */
    private double maxZoom() {
        return Math.max(1, (snapshot.radius() * 2 + 1) / (double) MIN_VIEW_CHUNKS);
    }

    /** Pan only as far as the map goes, so you can't fly off the texture. */
    private void clampView() {
        // At zoom 1 the maximum is 0, so the view stays pinned at the corner.
        double max = snapshot.sizeInBlocks() - viewSize();
        viewX = Mth.clamp(viewX, 0, max);
        viewZ = Mth.clamp(viewZ, 0, max);
    }

    /** Block -> screen, one axis each. */
    private int screenX(double blockX) {
        // Block offset to screen pixel. With viewSize 72 on the 144-pixel map, each block is 2
        // pixels, so block 10 with viewX 4 lands 12 pixels in from the map's left.
        return leftPos + MAP_X + (int) Math.round((blockX - viewX) * MAP_SIZE / viewSize());
    }

    private int screenY(double blockZ) {
        return topPos + MAP_Y + (int) Math.round((blockZ - viewZ) * MAP_SIZE / viewSize());
    }

    /** Not while the I/O config overlay covers the map. */
    private boolean isMapInteractive() {
        // Also false before any snapshot has arrived.
        return snapshot != null && (ioConfigOverlay == null || !ioConfigOverlay.visible);
    }

    /**
     * Half-open on the right and bottom, so pixel MAP_SIZE itself counts as outside.
     */
    private boolean isOverMap(double mouseX, double mouseY) {
        double x = mouseX - (leftPos + MAP_X);
        double y = mouseY - (topPos + MAP_Y);
        return x >= 0 && x < MAP_SIZE && y >= 0 && y < MAP_SIZE;
    }

    /**
     * Id of the asteroid picked for analysis.
     */
    private int pickedAsteroid = -1; // -1 = none.

    private Button analyzeButton;
    /**
     * Analysis id seen last tick, -1 for none; containerTick compares against it to spot a
     * finished analysis.
     */
    private int lastAnalyzeId = -1;
    /** The I/O config overlay. */
    @Nullable private IOConfigOverlay ioConfigOverlay;

    @Nullable
    private SpaceMapPayload.AsteroidInfo pickedInfo() {
        for (var a : spaceView.asteroids())
            if (a.id() == pickedAsteroid)
                return a;
        return null;
    }

    /**
     * Sized to the map square; it draws and hit-tests in map-local pixels.
     */
    private final SpaceMapView spaceView = new SpaceMapView(MAP_SIZE);
    private float lastScanProgress = -1;

    /**
     * The asteroid map takes input only in void mode, once data has arrived, and while the I/O
     * overlay is closed.
     */
    private boolean isSpaceInteractive() {
        return menu.isVoidMode() && spaceView.hasData()
                && (ioConfigOverlay == null || !ioConfigOverlay.visible);
    }

    /** Null when nothing's under the cursor. */
    @Nullable
    private SpaceMapPayload.AsteroidInfo asteroidAt(double mouseX, double mouseY) {
        // Coordinates are passed map-local by subtracting the map's screen origin.
        if (!isSpaceInteractive() || !isOverMap(mouseX, mouseY))
            return null;
        return spaceView.asteroidAt(mouseX - (leftPos + MAP_X), mouseY - (topPos + MAP_Y));
    }

    /**
     * Three input modes in turn: the asteroid map in void mode, the orbit planner, then the chunk
     * picker. Clicks that none of them claims fall through to the base screen.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        int button = mouseButtonEvent.button();
        if (menu.isVoidMode()) {
            // A click on the analyze button must reach the button, not pick the asteroid under it.
            boolean overAnalyze = analyzeButton != null && analyzeButton.visible && analyzeButton.isMouseOver(mouseX, mouseY);
            var hit = button == 0 && !overAnalyze ? asteroidAt(mouseX, mouseY) : null;
            if (hit != null && !hit.analyzed()) {
                // Unanalyzed asteroids get picked for analysis; clicking again drops the pick.
                pickedAsteroid = pickedAsteroid == hit.id() ? -1 : hit.id();
                return true;
            } else if (hit != null && !menu.isRunning()) {
                ClientPacketDistributor.sendToServer(QuarryActionPayload.setAsteroidQueued(
                        menu.getBlockEntity().getBlockPos(), hit.id(), !menu.getAsteroidQueue().contains(hit.id())));
                return true;
            } else if (button == 1 && isSpaceInteractive() && isOverMap(mouseX, mouseY) && spaceView.zoom() > 1) {
                panning = true;
                return true;
            }
            return super.mouseClicked(mouseButtonEvent, doubleClick);
        }
        // The planner and launch buttons sit on the map, so clicks on them are left for the
        // widgets.
        boolean overOwnButton = (plannerButton != null && plannerButton.visible && plannerButton.isMouseOver(mouseX, mouseY))
                || (moveButton != null && moveButton.visible && moveButton.isMouseOver(mouseX, mouseY));
        if (planning && !overOwnButton && isMapInteractive() && isOverMap(mouseX, mouseY)) {
            if (button == 0) {
                var offset = offsetAt(mouseX, mouseY);
                // A second click on the picked spot clears it.
                if (offset != null && !isMoving()) {
                    // Clicking the satellite's current spot or an out-of-reach chunk plays a low
                    // note and changes nothing.
                    boolean here = offset.x() == menu.getOrbitDx() && offset.z() == menu.getOrbitDz();
                    if (!canReach(offset.x(), offset.z()) || here)
                        playUi(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.4f);
                    else {
                        // Clicking the picked chunk again clears it; the chime is higher when a
                        // pick was set.
                        planned = offset.equals(planned) ? null : offset;
                        playUi(SoundEvents.NOTE_BLOCK_CHIME.value(), planned != null ? 1.5f : 1.0f, 0.4f);
                    }
                }
                // Left clicks over the planner map are consumed even when they pick nothing, so
                // they never reach the slots or the widgets below.
                return true;
            }
            if (button == 1 && zoom > 1) {
                panning = true;
                return true;
            }
            // Other buttons over the planner map fall through to the base screen.
            return super.mouseClicked(mouseButtonEvent, doubleClick);
        }
        // The chunk picker: a left press starts a drag box, a right press starts panning when
        // zoomed in.
        if (!planning && isMapInteractive() && isOverMap(mouseX, mouseY) && !overOwnButton) {
            // Start a drag box. Pressing on an unqueued chunk adds, on a queued one removes;
            // once the queue has been worked through, a press always adds.
            if (button == 0 && !menu.isRunning()) {
                var start = chunkAt(mouseX, mouseY);
                if (start != null) {
                    List<ChunkPos> queue = menu.getQueue();
                    // Once the chunk index has passed the end of a non-empty queue, the old queue
                    // counts as done and a new press adds.
                    boolean finished = !queue.isEmpty() && menu.getChunkIndex() >= queue.size();
                    dragQueues = finished || !queue.contains(start);
                    boxStart = start;
                    boxEnd = start;
                    return true;
                }
            }
            if (button == 1 && zoom > 1) {
                panning = true;
                return true;
            }
        }
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    /**
     * A left drag with an active box moves the box's end; a right drag while panning moves the
     * asteroid view or the chunk map.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        int button = mouseButtonEvent.button();
        if (button == 0 && dragQueues != null) {
            // Dragging past the edge selects up to the last chunk inside.
            var end = chunkAtClamped(mouseButtonEvent.x(), mouseButtonEvent.y());
            if (end != null)
                boxEnd = end;
            return true;
        } else if (button == 1 && panning && menu.isVoidMode()) {
            spaceView.pan(dragX, dragY);
            return true;
        } else if (button == 1 && panning && snapshot != null) {
            // Pixels are turned into blocks and negated so the map follows the cursor. At viewSize
            // 72 each pixel is half a block, so a 10-pixel drag moves the view 5 blocks.
            viewX -= dragX * viewSize() / MAP_SIZE;
            viewZ -= dragY * viewSize() / MAP_SIZE;
            clampView();
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    /**
     * On left release, a box covering one chunk sends a single toggle and a larger box sends a box
     * action. The drag state is cleared either way.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        int button = mouseButtonEvent.button();
        if (button == 0 && dragQueues != null) {
            BlockPos controller = menu.getBlockEntity().getBlockPos();
            // A single click is sent only for a scanned chunk, both when adding and when removing.
            if (boxStart != null && boxStart.equals(boxEnd)) {
                // Only scanned chunks can be queued.
                if (snapshot.scanState(boxStart) == MinimapSnapshot.SCANNED)
                    ClientPacketDistributor.sendToServer(QuarryActionPayload.setQueued(controller, boxStart, dragQueues));
            } else if (boxStart != null && boxEnd != null && (!dragQueues || boxTotal() <= menu.getMaxChunks()))
                // A box that would exceed the limit is dropped.
                ClientPacketDistributor.sendToServer(QuarryActionPayload.setBoxQueued(controller, boxStart, boxEnd, dragQueues));
            dragQueues = null;
            boxStart = null;
            boxEnd = null;
            return true;
        } else if (button == 1 && panning) {
            panning = false;
            return true;
        }
        return super.mouseReleased(mouseButtonEvent);
    }

    /**
     * Scroll goes first to the floor control, then the asteroid map, then the chunk map; only the
     * first match acts.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The floor control takes the scroll before the map does.
        if (scrollY != 0 && isOverFloorControl(mouseX, mouseY)) {
            stepFloorY(scrollY > 0 ? 1 : -1);
            return true;
        } else if (scrollY != 0 && isSpaceInteractive() && isOverMap(mouseX, mouseY)) {
            spaceView.scroll(mouseX - (leftPos + MAP_X), mouseY - (topPos + MAP_Y), scrollY);
            return true;
        } else if (scrollY != 0 && !menu.isVoidMode() && isMapInteractive() && isOverMap(mouseX, mouseY)) {
            // The point under the cursor stays under the cursor.
            double px = mouseX - (leftPos + MAP_X);
            double py = mouseY - (topPos + MAP_Y);
            // Block under the cursor before the zoom. With viewSize 144, viewX 0 and the cursor 72
            // pixels in, that is block 72; after zooming to 2 the view is moved so block 72 is
            // still under the cursor, giving viewX 36 before clamping.
            double anchorX = viewX + px * viewSize() / MAP_SIZE;
            double anchorZ = viewZ + py * viewSize() / MAP_SIZE;
            // One notch up multiplies by 1.25, one down divides, kept between 1 and maxZoom.
            zoom = Mth.clamp(zoom * Math.pow(ZOOM_STEP, scrollY), 1, maxZoom());
            viewX = anchorX - px * viewSize() / MAP_SIZE;
            viewZ = anchorZ - py * viewSize() / MAP_SIZE;
            clampView();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** How many chunks the current drag would actually add or remove. */
    private int boxCount() {
        if (boxStart == null || boxEnd == null || dragQueues == null)
            return 0;
        List<ChunkPos> queue = menu.getQueue();
        boolean fresh = !queue.isEmpty() && menu.getChunkIndex() >= queue.size();
        // A finished queue counts as empty, matching mouseClicked's rule that a press on a
        // finished queue starts fresh.
        Set<ChunkPos> queued = fresh ? Set.of() : new HashSet<>(queue);
        int count = 0;
        for (int z = Math.min(boxStart.z(), boxEnd.z()); z <= Math.max(boxStart.z(), boxEnd.z()); z++)
            for (int x = Math.min(boxStart.x(), boxEnd.x()); x <= Math.max(boxStart.x(), boxEnd.x()); x++) {
                var chunk = new ChunkPos(x, z);
                // Adding counts scanned chunks not yet queued; removing counts queued ones.
                if (dragQueues ? !queued.contains(chunk) && snapshot.scanState(chunk) == MinimapSnapshot.SCANNED
                        : queued.contains(chunk))
                    count++;
            }
        return count;
    }

    /** What the queue will hold if the drag lands, because that's the number the limit judges. */
    private int boxTotal() {
        List<ChunkPos> queue = menu.getQueue();
        boolean fresh = !queue.isEmpty() && menu.getChunkIndex() >= queue.size();
        return (fresh ? 0 : queue.size()) + boxCount();
    }

    @Nullable
    private ChunkPos chunkAtClamped(double mouseX, double mouseY) {
        int left = leftPos + MAP_X;
        int top = topPos + MAP_Y;
        return chunkAt(Mth.clamp(mouseX, left, left + MAP_SIZE - 1), Mth.clamp(mouseY, top, top + MAP_SIZE - 1));
    }

    @Nullable
    private ChunkPos chunkAt(double mouseX, double mouseY) {
        if (menu.isVoidMode() || !isMapInteractive() || !isOverMap(mouseX, mouseY))
            return null;
        int chunks = snapshot.radius() * 2 + 1;
        double blockX = viewX + (mouseX - (leftPos + MAP_X)) * viewSize() / MAP_SIZE;
        double blockZ = viewZ + (mouseY - (topPos + MAP_Y)) * viewSize() / MAP_SIZE;
        // The chunk index is clamped into the map, so rounding at the far edge cannot give a chunk
        // past the last.
        int cx = Mth.clamp(Mth.floor(blockX / 16), 0, chunks - 1);
        int cz = Mth.clamp(Mth.floor(blockZ / 16), 0, chunks - 1);
        ChunkPos min = snapshot.minChunk();
        return new ChunkPos(min.x() + cx, min.z() + cz);
    }

    /**
     * Draws the panel, the slot frames, the tank frames, the dew warning and then the minimap.
     */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiPanels.panel(g, leftPos, topPos, imageWidth, imageHeight);
        GuiPanels.inset(g, leftPos + MAP_X - 1, topPos + MAP_Y - 1, MAP_SIZE + 2, MAP_SIZE + 2);

        // Twelve slots in three columns, the void filter below them.
        for (int i = 0; i < 12; i++)
            GuiPanels.slot(g, leftPos + QuarryControllerMenu.OUTPUT_X + (i % QuarryControllerMenu.OUTPUT_COLUMNS) * 18,
                    topPos + QuarryControllerMenu.OUTPUT_Y + (i / QuarryControllerMenu.OUTPUT_COLUMNS) * 18);
        // The void filter slot sits below the output grid.
        GuiPanels.slot(g, leftPos + QuarryControllerMenu.FILTER_X, topPos + QuarryControllerMenu.FILTER_Y);

        // Energy bar, with the capacitor slot beneath it.
        GuiPanels.inset(g, leftPos + QuarryControllerMenu.ENERGY_X - 1, topPos + QuarryControllerMenu.ENERGY_Y - 1, 11, 74);
        GuiPanels.slot(g, leftPos + QuarryControllerMenu.CAPACITOR_X, topPos + QuarryControllerMenu.CAPACITOR_Y);
        // Water and xp tanks.
        GuiPanels.inset(g, leftPos + QuarryControllerMenu.COOLANT_X - 1, topPos + QuarryControllerMenu.COOLANT_Y - 1, 11, 74);
        GuiPanels.inset(g, leftPos + QuarryControllerMenu.XP_X - 1, topPos + QuarryControllerMenu.COOLANT_Y - 1, 11, 74);

        GuiPanels.playerInventory(g, leftPos + QuarryControllerMenu.PLAYER_INV_X, topPos + QuarryControllerMenu.PLAYER_INV_Y);

        // The dew tank gets a warning frame while it holds too little for a scan.
        if (showsDew()) {
            // The orange fill is one pixel wider on each side than the inset drawn over it, so it
            // shows as a thin warning ring around the dew tank.
            if (menu.getSatelliteDew() < menu.getScanDew())
                g.fill(leftPos + QuarryControllerMenu.DEW_X - 2, topPos + 18 - 2, leftPos + QuarryControllerMenu.DEW_X + 11, topPos + 18 + 72 + 2, 0xFFE0A030);
            GuiPanels.inset(g, leftPos + QuarryControllerMenu.DEW_X - 1, topPos + 18 - 1, 11, 74);
        }

        renderMinimap(g, mouseX, mouseY);
    }

    /**
     * Draws the backdrop, then either the asteroid map or the chunk texture with scan coverage,
     * grid, queue or planner overlay, box, hover and markers, clipped to the map square.
     */
    private void renderMinimap(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int mapLeft = leftPos + MAP_X;
        int mapTop = topPos + MAP_Y;

        // Checkerboard backdrop for ground with no image.
        for (int y = 0; y < MAP_SIZE; y += 8) {
            // ((x + y) / 8) % 2 alternates the colour for every 8-pixel square.
            for (int x = 0; x < MAP_SIZE; x += 8) {
                g.fill(mapLeft + x, mapTop + y, mapLeft + x + 8, mapTop + y + 8,
                        (((x + y) / 8) % 2 == 0) ? UNKNOWN_A : UNKNOWN_B);
            }
        }

        // Void mode draws only the asteroid view and returns before the chunk map.
        if (menu.isVoidMode()) {
            if (!spaceView.hasData()) {
                g.centeredText(font, Component.translatable("gui.ender_laser_quarry.controller.loading_map"),
                        mapLeft + MAP_SIZE / 2, mapTop + MAP_SIZE / 2 - 4, 0xFFAAAAAA);
                return;
            }
            g.enableScissor(mapLeft, mapTop, mapLeft + MAP_SIZE, mapTop + MAP_SIZE);
            // Off-map mouse coordinates are passed while the map is not interactive, so nothing
            // shows as hovered.
            spaceView.render(g, font, mapLeft, mapTop, menu.getAsteroidQueue(), menu.isRunning(),
                    isSpaceInteractive() ? mouseX : -1000.0, isSpaceInteractive() ? mouseY : -1000.0,
                    new SpaceMapView.Analysis(menu.getAnalyzeId(), menu.getAnalyzeProgress(),
                            menu.isAnalyzeStalled(), pickedAsteroid));
            g.disableScissor();
            return;
        }

        // The loading text shows until the first snapshot and texture exist.
        if (snapshot == null || texture == null) {
            g.centeredText(font, Component.translatable("gui.ender_laser_quarry.controller.loading_map"),
                    mapLeft + MAP_SIZE / 2, mapTop + MAP_SIZE / 2 - 4, 0xFFAAAAAA);
            return;
        }

        g.enableScissor(mapLeft, mapTop, mapLeft + MAP_SIZE, mapTop + MAP_SIZE);

        // The whole texture is drawn at its zoomed size from the view offset, and the scissor
        // clips whatever falls outside the map.
        int mapDrawLeft = screenX(0);
        int mapDrawTop = screenY(0);
        g.blit(RenderPipelines.GUI_TEXTURED, MINIMAP_TEXTURE, mapDrawLeft, mapDrawTop, 0, 0,
                screenX(snapshot.sizeInBlocks()) - mapDrawLeft,
                screenY(snapshot.sizeInBlocks()) - mapDrawTop,
                snapshot.sizeInBlocks(), snapshot.sizeInBlocks(), snapshot.sizeInBlocks(), snapshot.sizeInBlocks());
        int chunks = snapshot.radius() * 2 + 1;
        ChunkPos minChunkPos = snapshot.minChunk();

        // Coverage is drawn over the terrain and under the grid and queue.
        renderScanCoverage(g, chunks, minChunkPos);

        // Chunk grid, only once chunks are big enough on screen.
        double pixelsPerChunk = MAP_SIZE / viewSize() * 16;
        // At zoom 1 with a 41-chunk map (656 blocks), a chunk is about 3.5 pixels wide and the
        // grid is skipped.
        boolean gridFits = pixelsPerChunk >= 4;
        for (int i = 1; gridFits && i < chunks; i++) {
            int gridX = screenX(i * 16);
            int gridY = screenY(i * 16);
            g.fill(gridX, mapTop, gridX + 1, mapTop + MAP_SIZE, GRID);
            g.fill(mapLeft, gridY, mapLeft + MAP_SIZE, gridY + 1, GRID);
        }

        // The planner replaces the queue, box and hover overlays and returns early after drawing
        // the markers.
        if (planning) {
            renderPlanner(g, mouseX, mouseY, minChunkPos);
            if (padPos != null)
                marker(g, padPos, PAD_MARKER);
            marker(g, menu.getBlockEntity().getBlockPos(), CONTROLLER_MARKER);
            g.disableScissor();
            return;
        }

        List<ChunkPos> queue = menu.getQueue();
        int current = menu.getChunkIndex();
        // Pulse between 0 and 1, about one cycle every 0.94 seconds.
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 150.0);
        for (int i = 0; i < queue.size(); i++) {
            ChunkPos queued = queue.get(i);
            int cx = queued.x() - minChunkPos.x();
            int cz = queued.z() - minChunkPos.z();
            // Queued chunks outside the current snapshot are skipped.
            if (cx < 0 || cz < 0 || cx >= chunks || cz >= chunks)
                continue;
            int startX = screenX(cx * 16);
            int startY = screenY(cz * 16);
            int endX = screenX((cx + 1) * 16);
            int endY = screenY((cz + 1) * 16);
            // Chunks before the current index are drawn as done.
            if (i < current) {
                g.fill(startX, startY, endX, endY, DONE_FILL);
                g.outline(startX, startY, endX - startX, endY - startY, DONE_EDGE);
            } else {
                g.fill(startX, startY, endX, endY, SELECTED_FILL);
                // The chunk being mined pulses.
                int edge = i == current && menu.isRunning()
                        ? ((128 + (int) (127 * pulse)) << 24) | 0x00E5FF
                        : SELECTED_EDGE;
                g.outline(startX, startY, endX - startX, endY - startY, edge);
                if (i == current)
                    g.outline(startX + 1, startY + 1, endX - startX - 2, endY - startY - 2, edge);
            }
            // Queue order, when the chunk is wide enough for a number.
            if (endX - startX >= 8)
                g.centeredText(font, String.valueOf(i + 1), (startX + endX) / 2, (startY + endY) / 2 - 4,
                        i < current ? 0xFFAAAAAA : 0xFFFFFFFF);
        }

        if (dragQueues != null && boxStart != null && boxEnd != null)
            renderBox(g, minChunkPos);

        // Hover shows only while the quarry is stopped and no drag is running, and only on scanned
        // chunks.
        ChunkPos hovered = !menu.isRunning() && dragQueues == null ? chunkAt(mouseX, mouseY) : null;
        if (hovered != null && snapshot.scanState(hovered) == MinimapSnapshot.SCANNED) {
            int hx = hovered.x() - minChunkPos.x();
            int hz = hovered.z() - minChunkPos.z();
            g.fill(screenX(hx * 16), screenY(hz * 16), screenX((hx + 1) * 16), screenY((hz + 1) * 16), HOVER);
        }

        if (padPos != null)
            marker(g, padPos, PAD_MARKER);
        marker(g, menu.getBlockEntity().getBlockPos(), CONTROLLER_MARKER);

        g.disableScissor();
    }

    /**
     * The orbit planner overlay: the transfer reach, the satellite's footprint, any transfer in
     * progress, the spot under the cursor and the picked destination.
     */
    private void renderPlanner(GuiGraphicsExtractor g, int mouseX, int mouseY, ChunkPos min) {
        // Nothing is drawn without a pad, since every position here is relative to the pad's
        // chunk.
        if (padPos == null)
            return;
        long now = System.currentTimeMillis();
        // Seconds, wrapped every 100 seconds to keep the float precise; it drives all the
        // planner's animations.
        float time = (now % 100000) / 1000f;
        int range = menu.getTransferRange();
        int half = footprintRadius();
        ChunkPos pad = ChunkPos.containing(padPos);

        // Everywhere the satellite can be sent.
        int[] reach = rect(min, pad.x() - range, pad.z() - range, pad.x() + range, pad.z() + range);
        // The reach outline's dashes move with time at 8 pixels a second.
        dashedRect(g, reach, REACH_EDGE, time * 8, 4);

        // Where the satellite is; while moving, eased along from where it started.
        int state = menu.getTransferState();
        float progress = menu.getTransferProgress();
        double curDx = menu.getOrbitDx();
        double curDz = menu.getOrbitDz();
        if (state == 2) {
            // Smoothstep, 3p² − 2p³: progress 0.25 gives about 0.156, 0.5 gives 0.5, so the glyph
            // eases in and out.
            float eased = progress * progress * (3 - 2 * progress);
            curDx = Mth.lerp(eased, fromDx, menu.getOrbitDx());
            curDz = Mth.lerp(eased, fromDz, menu.getOrbitDz());
        }
        // Chunk centre of the satellite, fractional while moving.
        double[] centre = chunkCentreScreen(min, pad.x() + curDx, pad.z() + curDz);

        // The area the satellite currently covers.
        int[] area = rect(min, pad.x() + curDx - half, pad.z() + curDz - half,
                pad.x() + curDx + half, pad.z() + curDz + half);
        // The footprint around the satellite's current, possibly eased, position.
        g.fill(area[0], area[1], area[2], area[3], ORBIT_AREA_FILL);
        g.outline(area[0], area[1], area[2] - area[0], area[3] - area[1], ORBIT_AREA_EDGE);
        g.outline(area[0] + 1, area[1] + 1, area[2] - area[0] - 2, area[3] - area[1] - 2, 0x6000E5FF);

        // The tether from the pad to the satellite.
        double[] padScreen = chunkCentreScreen(min, pad.x(), pad.z());
        dottedLine(g, padScreen[0], padScreen[1], centre[0], centre[1], TETHER, 0, 3);

        // For any transfer the route and the target footprint are drawn. The route starts at the
        // latched offset while moving and at the current orbit while fuelling.
        if (state != 0) {
            int tx = menu.getTransferDx();
            int tz = menu.getTransferDz();
            double[] dest = chunkCentreScreen(min, pad.x() + tx, pad.z() + tz);
            double[] origin = chunkCentreScreen(min,
                    pad.x() + (state == 2 ? fromDx : menu.getOrbitDx()),
                    pad.z() + (state == 2 ? fromDz : menu.getOrbitDz()));
            dottedLine(g, origin[0], origin[1], dest[0], dest[1], TARGET_EDGE, time * 12, 4);
            int[] targetArea = rect(min, pad.x() + tx - half, pad.z() + tz - half,
                    pad.x() + tx + half, pad.z() + tz + half);
            dashedRect(g, targetArea, TARGET_EDGE, -time * 10, 3);

            if (state == 1) {
                // Two staggered rings while fuelling.
                for (int i = 0; i < 2; i++) {
                    // Each ring cycles f from 0 to 1, half a cycle apart, growing from 3 to 11
                    // pixels while fading from alpha 200 to 0.
                    float f = (time * 1.2f + i * 0.5f) % 1f;
                    int radius = 3 + (int) (f * 9);
                    int alpha = (int) ((1 - f) * 200);
                    ring(g, (int) centre[0], (int) centre[1], radius, (alpha << 24) | 0xFFC23A);
                }
            } else {
                // A fading trail behind the moving satellite.
                for (int i = 1; i <= 6; i++) {
                    // Six trail dots, each lagging 0.03 of progress behind the last, alpha falling
                    // from 170 to 20.
                    float t = Math.max(0, progress - i * 0.03f);
                    float eased = t * t * (3 - 2 * t);
                    double[] ghost = chunkCentreScreen(min,
                            pad.x() + Mth.lerp(eased, fromDx, tx),
                            pad.z() + Mth.lerp(eased, fromDz, tz));
                    int alpha = 200 - i * 30;
                    g.fill((int) ghost[0], (int) ghost[1], (int) ghost[0] + 1, (int) ghost[1] + 1,
                            (alpha << 24) | 0xFFFFFF);
                }
            }
        }

        // The footprint a click would move to, red when out of reach.
        var offset = isMoving() ? null : offsetAt(mouseX, mouseY);
        // The ghost footprint appears only while idle; isMoving hides it during fuelling and
        // flight.
        if (offset != null) {
            boolean ok = canReach(offset.x(), offset.z());
            int[] ghost = rect(min, pad.x() + offset.x() - half, pad.z() + offset.z() - half,
                    pad.x() + offset.x() + half, pad.z() + offset.z() + half);
            dashedRect(g, ghost, ok ? GHOST_EDGE : GHOST_BAD, time * 6, 2);
            double[] c = chunkCentreScreen(min, pad.x() + offset.x(), pad.z() + offset.z());
            crosshair(g, (int) c[0], (int) c[1], ok ? GHOST_EDGE : GHOST_BAD);
        }

        // The picked destination, pulsing.
        if (planned != null && state == 0) {
            // Breath pulses the pick's outline alpha between 144 and 255.
            float breath = 0.5f + 0.5f * Mth.sin(time * 6f);
            int glow = ((int) (144 + 111 * breath) << 24) | 0xFFC23A;
            int[] target = rect(min, pad.x() + planned.x() - half, pad.z() + planned.z() - half,
                    pad.x() + planned.x() + half, pad.z() + planned.z() + half);
            g.fill(target[0], target[1], target[2], target[3], 0x18FFC23A);
            g.outline(target[0], target[1], target[2] - target[0], target[3] - target[1], glow);
            double[] pickCentre = chunkCentreScreen(min, pad.x() + planned.x(), pad.z() + planned.z());
            dottedLine(g, centre[0], centre[1], pickCentre[0], pickCentre[1], TARGET_EDGE, time * 12, 4);
            crosshair(g, (int) pickCentre[0], (int) pickCentre[1], TARGET_EDGE);
        }

        // The glyph is drawn after the overlays, so it stays on top.
        satelliteGlyph(g, (int) centre[0], (int) centre[1], time, state == 2);

        // A short flash over the footprint after arrival.
        if (arrivalFlashStart >= 0) {
            // The flash fades over FLASH_MS and clears itself here once done, so it is drawn only
            // while the planner is shown.
            float age = (now - arrivalFlashStart) / (float) FLASH_MS;
            if (age >= 1) {
                arrivalFlashStart = -1;
            } else {
                int alpha = (int) ((1 - age) * 140);
                g.fill(area[0], area[1], area[2], area[3], (alpha << 24) | 0xFFFFFF);
                ring(g, (int) centre[0], (int) centre[1], 4 + (int) (age * 40),
                        ((int) ((1 - age) * 255) << 24) | 0x9FE8F0);
            }
        }
    }

    /** Screen corners of a chunk range, the max chunk included. */
    private int[] rect(ChunkPos min, double minX, double minZ, double maxX, double maxZ) {
        return new int[]{screenX((minX - min.x()) * 16), screenY((minZ - min.z()) * 16),
                screenX((maxX - min.x() + 1) * 16), screenY((maxZ - min.z() + 1) * 16)};
    }

    /**
     * Adds 8 blocks to land on the chunk's middle.
     */
    private double[] chunkCentreScreen(ChunkPos min, double x, double z) {
        return new double[]{screenX((x - min.x()) * 16 + 8), screenY((z - min.z()) * 16 + 8)};
    }

    /** Marching-ants rectangle, clipped to the map. */
    private void dashedRect(GuiGraphicsExtractor g, int[] r, int color, float phase, int dash) {
        int x = r[0], y = r[1], xe = r[2] - 1, ye = r[3] - 1;
        int period = dash * 2;
        // floorMod keeps the offset in 0..period-1 even for negative phases.
        int ph = Math.floorMod((int) phase, period);
        int mapLeft = leftPos + MAP_X;
        int mapTop = topPos + MAP_Y;
        int mapRight = mapLeft + MAP_SIZE - 1;
        int mapBottom = mapTop + MAP_SIZE - 1;
        // An edge is drawn only when its line lies inside the map; its length is clipped in
        // dashes.
        dashes(x, xe, mapLeft, mapRight, t -> Math.floorMod(t - x + ph, period) < dash, (s, e) ->
                g.fill(s, y, e + 1, y + 1, color), y >= mapTop && y <= mapBottom);
        dashes(x, xe, mapLeft, mapRight, t -> Math.floorMod(xe - t + ph, period) < dash, (s, e) ->
                g.fill(s, ye, e + 1, ye + 1, color), ye >= mapTop && ye <= mapBottom);
        dashes(y, ye, mapTop, mapBottom, t -> Math.floorMod(ye - t + ph, period) < dash, (s, e) ->
                g.fill(x, s, x + 1, e + 1, color), x >= mapLeft && x <= mapRight);
        dashes(y, ye, mapTop, mapBottom, t -> Math.floorMod(t - y + ph, period) < dash, (s, e) ->
                g.fill(xe, s, xe + 1, e + 1, color), xe >= mapLeft && xe <= mapRight);
    }

    /** Emits the lit runs of one edge, clipped to the window. */
    private static void dashes(int from, int to, int windowFrom, int windowTo,
                               IntPredicate on,
                               BiConsumer<Integer, Integer> emit,
                               boolean visible) {
        if (!visible) return;
        // Integer.MIN_VALUE means no run is open.
        int runStart = Integer.MIN_VALUE;
        int windowLast = Math.min(to, windowTo);
        for (int t = Math.max(from, windowFrom); t <= windowLast; t++) {
            boolean lit = on.test(t);
            if (lit && runStart == Integer.MIN_VALUE) {
                runStart = t;
            } else if (!lit && runStart != Integer.MIN_VALUE) {
                emit.accept(runStart, t - 1);
                runStart = Integer.MIN_VALUE;
            }
        }
        // A run still open at the end is closed at the window's last position.
        if (runStart != Integer.MIN_VALUE)
            emit.accept(runStart, windowLast);
    }

    /** One pixel every few along the way rather than a solid line. */
    private static void dottedLine(GuiGraphicsExtractor g, double x1, double y1, double x2, double y2, int color, float phase, int every) {
        // Lines shorter than a pixel are skipped; dots are placed every "every" pixels along the
        // line, starting at the phase offset.
        double length = Math.hypot(x2 - x1, y2 - y1);
        if (length < 1) return;
        double ph = Math.floorMod((int) phase, every);
        for (double t = ph; t <= length; t += every) {
            int x = (int) Math.round(x1 + (x2 - x1) * t / length);
            int y = (int) Math.round(y1 + (y2 - y1) * t / length);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Each arm is 2 pixels, leaving the centre pixel and its neighbours empty.
     */
    private static void crosshair(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // A plus with a gap in the middle, so it points at the chunk instead of covering it.
        g.fill(cx - 3, cy, cx - 1, cy + 1, color);
        g.fill(cx + 2, cy, cx + 4, cy + 1, color);
        g.fill(cx, cy - 3, cx + 1, cy - 1, color);
        g.fill(cx, cy + 2, cx + 1, cy + 4, color);
    }

    /** Pixel ring. */
    private static void ring(GuiGraphicsExtractor g, int cx, int cy, int radius, int color) {
        // At least 12 points, six per pixel of radius beyond that; radius 10 gives 60.
        int steps = Math.max(12, radius * 6);
        for (int i = 0; i < steps; i++) {
            double a = i * Math.PI * 2 / steps;
            int x = cx + (int) Math.round(Math.cos(a) * radius);
            int y = cy + (int) Math.round(Math.sin(a) * radius);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    /** The satellite, drawn by hand: body, two panels and a blinking light. */
    private static void satelliteGlyph(GuiGraphicsExtractor g, int cx, int cy, float time, boolean flying) {
        // Bobs up and down by at most one pixel.
        int bob = Math.round(Mth.sin(time * 2.5f));
        cy += bob;
        // Dark backing, so it reads against any terrain.
        g.fill(cx - 7, cy - 2, cx + 8, cy + 3, 0xC0000000);
        g.fill(cx - 7, cy - 1, cx - 2, cy + 2, 0xFF2F5FA8);
        g.fill(cx + 3, cy - 1, cx + 8, cy + 2, 0xFF2F5FA8);
        g.fill(cx - 6, cy, cx - 3, cy + 1, 0xFF6FA8FF);
        g.fill(cx + 4, cy, cx + 7, cy + 1, 0xFF6FA8FF);
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFC8C8D0);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFE8D27A);
        // The light is lit for the first third of each second.
        if ((int) (time * 3) % 3 == 0)
            g.fill(cx, cy - 3, cx + 1, cy - 2, 0xFFFF4040);
        // Exhaust while moving.
        if (flying) {
            g.fill(cx - 1, cy + 3, cx + 2, cy + 4, 0xA0FFFFFF);
            g.fill(cx, cy + 4, cx + 1, cy + 6, 0x60FFFFFF);
        }
    }

    /**
     * Outlines the drag box with its colour at low alpha as fill and a count label clamped inside
     * the map.
     */
    private void renderBox(GuiGraphicsExtractor g, ChunkPos min) {
        int startX = screenX((Math.min(boxStart.x(), boxEnd.x()) - min.x()) * 16);
        int startY = screenY((Math.min(boxStart.z(), boxEnd.z()) - min.z()) * 16);
        int endX = screenX((Math.max(boxStart.x(), boxEnd.x()) - min.x() + 1) * 16);
        int endY = screenY((Math.max(boxStart.z(), boxEnd.z()) - min.z() + 1) * 16);

        // Red when the box would push the queue over the limit; nothing lands then.
        boolean overLimit = dragQueues && boxTotal() > menu.getMaxChunks();
        // Over-limit red wins over the add and remove colours.
        int colour = overLimit ? BOX_TOO_MANY : dragQueues ? BOX_ADD : BOX_REMOVE;

        g.fill(startX, startY, endX, endY, (colour & 0xFFFFFF) | 0x30000000);
        g.outline(startX, startY, endX - startX, endY - startY, colour);

        // The resulting queue size against the limit, or how many chunks get removed.
        String count = dragQueues ? (boxTotal() + " / " + menu.getMaxChunks()) : "-" + boxCount();
        int labelWidth = font.width(count);
        // The label is centred on the box but kept 2 pixels inside the map on each side.
        int labelX = Mth.clamp((startX + endX - labelWidth) / 2, leftPos + MAP_X + 2, leftPos + MAP_X + MAP_SIZE - labelWidth - 2);
        int labelY = Mth.clamp((startY + endY) / 2 - 4, topPos + MAP_Y + 2, topPos + MAP_Y + MAP_SIZE - 10);
        g.fill(labelX - 2, labelY - 2, labelX + labelWidth + 1, labelY + 9, 0xB0000000);
        g.text(font, count, labelX, labelY, colour, false);
    }

    // -- scan coverage overlay --

    private static final Identifier NO_DATA_TEXTURE = ZenreRel.rl("dynamic/quarry_minimap_no_data");

    /**
     * Unlike the minimap texture, this one is MAP_SIZE square in screen pixels, because it holds
     * the hatch as it appears at the current view.
     */
    @Nullable
    private DynamicTexture noDataTexture;
    /**
     * Compared by identity, so a new snapshot object from any payload triggers a rebake.
     */
    @Nullable
    private MinimapSnapshot noDataSnapshot;
    /**
     * Text key of the view the hatch was baked for.
     */
    private String noDataView = "";

    /**
     * Hatches chunks that have not been scanned and pulses chunks being scanned. The hatch is baked
     * into a texture and only rebaked when the snapshot or the view changes.
     */
    private void renderScanCoverage(GuiGraphicsExtractor g, int chunks, ChunkPos minChunkPos) {
        int mapLeft = leftPos + MAP_X;
        int mapTop = topPos + MAP_Y;
        // Screen positions of the map origin and of one chunk's far corner capture pan, zoom and
        // GUI position together; any change forces a rebake.
        String view = "" + screenX(0) + "," + screenY(0) + "," + screenX(16) + "," + screenY(16);
        if (noDataTexture == null || noDataSnapshot != snapshot || !view.equals(noDataView)) {
            bakeNoData(chunks, minChunkPos, mapLeft, mapTop);
            noDataSnapshot = snapshot;
            noDataView = view;
        }
        // Drawn 1:1 over the map, since the texture already matches the current view.
        g.blit(RenderPipelines.GUI_TEXTURED, NO_DATA_TEXTURE, mapLeft, mapTop, 0, 0, MAP_SIZE, MAP_SIZE, MAP_SIZE, MAP_SIZE, MAP_SIZE, MAP_SIZE);

        // Scan state 2: being scanned right now.
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 200.0);
        // Scanning chunks are drawn live each frame, because their pulse changes every frame.
        for (int cz = 0; cz < chunks; cz++)
            for (int cx = 0; cx < chunks; cx++) {
                if (snapshot.scanState(new ChunkPos(minChunkPos.x() + cx, minChunkPos.z() + cz)) != MinimapSnapshot.SCANNING)
                    continue;
                int startX = screenX(cx * 16);
                int startY = screenY(cz * 16);
                int endX = screenX((cx + 1) * 16);
                int endY = screenY((cz + 1) * 16);
                // Chunks wholly off the map are skipped.
                if (endX <= mapLeft || endY <= mapTop || startX >= mapLeft + MAP_SIZE || startY >= mapTop + MAP_SIZE)
                    continue;
                // Alpha pulses between 64 and 160.
                int alpha = (int) (64 + 96 * pulse);
                g.fill(startX, startY, endX, endY, (alpha << 24) | 0x3CFF6E);
                g.outline(startX, startY, endX - startX, endY - startY, SCANNING_EDGE);
            }
    }

    /** Diagonal hatch over everything not yet scanned, the stripe colour pre-blended onto the backdrop. */
    private void bakeNoData(int chunks, ChunkPos minChunkPos, int mapLeft, int mapTop) {
        // Created once and reused, then cleared and redrawn on each bake.
        if (noDataTexture == null) {
            noDataTexture = new DynamicTexture("ender_laser_quarry_minimap_no_data", MAP_SIZE, MAP_SIZE, true);
            minecraft.getTextureManager().register(NO_DATA_TEXTURE, noDataTexture);
        }
        NativeImage pixels = noDataTexture.getPixels();
        // Cleared to transparent so scanned chunks show the terrain through.
        pixels.fillRect(0, 0, MAP_SIZE, MAP_SIZE, 0);
        int stripe = over(NO_DATA_LINE, NO_DATA);
        for (int cz = 0; cz < chunks; cz++)
            for (int cx = 0; cx < chunks; cx++) {
                if (snapshot.scanState(new ChunkPos(minChunkPos.x() + cx, minChunkPos.z() + cz)) == MinimapSnapshot.SCANNED)
                    continue;
                int startX = screenX(cx * 16);
                int startY = screenY(cz * 16);
                // Chunk pixels are clipped to the map window.
                int endX = Math.min(screenX((cx + 1) * 16), mapLeft + MAP_SIZE);
                int endY = Math.min(screenY((cz + 1) * 16), mapTop + MAP_SIZE);
                for (int y = Math.max(startY, mapTop); y < endY; y++)
                    for (int x = Math.max(startX, mapLeft); x < endX; x++) {
                        // Stripes fall where x + y + 1 ≡ 2 (mod 4) from the chunk's corner: (1,0)
                        // and (0,1) are on a stripe, (0,0) is not, giving diagonals every 4
                        // pixels.
                        boolean onStripe = (x - startX + (y - startY) + 1) % 4 == 2;
                        pixels.setPixel(x - mapLeft, y - mapTop, onStripe ? stripe : NO_DATA);
                    }
            }
        noDataTexture.upload();
    }

    /** Source-over in ARGB: {@code over} painted onto {@code under}. */
    private static int over(int over, int under) {
        float overA = (over >>> 24) / 255.0f;
        float underA = (under >>> 24) / 255.0f;
        float a = overA + underA * (1 - overA);
        int r = Math.round(((over >> 16 & 0xFF) * overA + (under >> 16 & 0xFF) * underA * (1 - overA)) / a);
        int g = Math.round(((over >> 8 & 0xFF) * overA + (under >> 8 & 0xFF) * underA * (1 - overA)) / a);
        int b = Math.round(((over & 0xFF) * overA + (under & 0xFF) * underA * (1 - overA)) / a);
        return Math.round(a * 255) << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Turns a world position into map blocks from the snapshot's minimum chunk, draws a 4-pixel
     * black square with a 2-pixel coloured centre, and skips positions off the map.
     */
    private void marker(GuiGraphicsExtractor g, BlockPos worldPos, int colour) {
        if (snapshot == null)
            return;
        int size = snapshot.sizeInBlocks();
        ChunkPos min = snapshot.minChunk();
        int bx = worldPos.getX() - min.getMinBlockX();
        int bz = worldPos.getZ() - min.getMinBlockZ();
        if (bx < 0 || bz < 0 || bx >= size || bz >= size)
            return; // Not on the map.
        int px = screenX(bx + 0.5);
        int py = screenY(bz + 0.5);
        g.fill(px - 2, py - 2, px + 2, py + 2, 0xFF000000);
        g.fill(px - 1, py - 1, px + 1, py + 1, colour);
    }

    /**
     * Labels are drawn in GUI-relative coordinates, so map positions here use MAP_X and MAP_Y
     * without leftPos and topPos.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);

        if (menu.isVoidMode()) {
            renderSpaceLabels(g);
            return;
        }

        if (planning && padPos != null) {
            renderPlannerLabels(g);
            return;
        }

        // Status strip along the bottom of the map; it grows a line while there is a queue.
        List<ChunkPos> queue = menu.getQueue();
        // The strip ends at the map's bottom (MAP_Y + MAP_SIZE = 162): 11 pixels tall, or 21 with
        // the queue line.
        int stripY = 151;
        int stripTop = queue.isEmpty() ? stripY : stripY - 10;
        g.fill(MAP_X, stripTop, MAP_X + MAP_SIZE, MAP_Y + MAP_SIZE, 0xB0000000);

        if (!queue.isEmpty()) {
            // Capped at the queue size, so a finished queue reads as its last chunk rather than
            // one past it.
            int chunkNumber = Math.min(menu.getChunkIndex() + 1, queue.size());
            MutableComponent queueLine = Component.translatable("gui.ender_laser_quarry.controller.queue_line",
                    chunkNumber, queue.size(), menu.getBlocksPerTick());
            // Text is cut to 140 pixels so it stays inside the map's width from x 10.
            g.text(font, font.plainSubstrByWidth(queueLine.getString(), 140), 10, stripTop + 2, 0xFF9FE8F0, false);
        }

        ChunkPos active = menu.getTargetChunk();
        Component status;
        int color = 0xFFFFFFFF;
        // The first matching case wins: crystal warning, missing pad, nothing scanned, empty
        // queue, finished, running, then stopped with a selection.
        if (menu.getMachineStates().contains(QuarryStates.CRYSTAL_TIER_TOO_LOW)) {
            status = Component.translatable("gui.ender_laser_quarry.controller.crystal_too_weak");
            color = 0xFFFF5555;
        } else if (padPos == null && snapshot != null)
            status = Component.translatable("gui.ender_laser_quarry.controller.link_hint");
        else if (snapshot != null && !hasScannedChunk())
            status = Component.translatable("gui.ender_laser_quarry.controller.scan_hint");
        else if (queue.isEmpty())
            status = Component.translatable("gui.ender_laser_quarry.controller.pick_chunk");
        else if (active == null)
            status = Component.translatable("gui.ender_laser_quarry.status.finished");
        else if (menu.isRunning()) {
            int depth = menu.getCursorY();
            // Integer.MAX_VALUE: no cursor depth yet.
            if (depth == Integer.MAX_VALUE) {
                status = Component.translatable("gui.ender_laser_quarry.controller.locking_on",
                        active.x(), active.z());
            } else {
                status = Component.translatable(menu.isBuildingWall()
                                ? "gui.ender_laser_quarry.controller.walling"
                                : "gui.ender_laser_quarry.controller.mining",
                        active.x(), active.z(), depth, compact(menu.getBlocksMined()));
            }
        } else
            status = Component.translatable("gui.ender_laser_quarry.controller.selected",
                    queue.size(), compact(menu.getBlocksMined()));
        // The status line always sits at the strip's base line, under the queue line when there is
        // one.
        g.text(font, font.plainSubstrByWidth(status.getString(), 140), 10, stripY + 2, color, false);

        // The zoom label is hidden while the I/O overlay covers the map.
        if (isMapInteractive())
            renderZoomLabel(g, zoom);
    }

    /**
     * The planner strip always has two lines: the satellite's position, then the transfer status
     * or the pick and its fuel cost.
     */
    private void renderPlannerLabels(GuiGraphicsExtractor g) {
        int stripY = 151;
        int stripTop = stripY - 10;
        g.fill(MAP_X, stripTop, MAP_X + MAP_SIZE, MAP_Y + MAP_SIZE, 0xB0000000);

        int state = menu.getTransferState();
        Component at = Component.translatable("gui.ender_laser_quarry.orbit.over",
                coords(menu.getOrbitDx(), menu.getOrbitDz()));
        g.text(font, font.plainSubstrByWidth(at.getString(), 140), 10, stripTop + 2, 0xFF9FE8F0, false);

        Component status;
        int color = 0xFFFFFFFF;
        // Transfer progress as a rounded percentage for the fuelling and moving lines.
        int percent = Math.round(menu.getTransferProgress() * 100);
        if (state == 1) {
            status = Component.translatable("gui.ender_laser_quarry.orbit.fuelling", percent);
            color = 0xFFFFC23A;
        } else if (state == 2) {
            status = Component.translatable("gui.ender_laser_quarry.orbit.moving", percent);
            color = 0xFFFFC23A;
        } else if (!menu.hasSatelliteInOrbit())
            status = Component.translatable("gui.ender_laser_quarry.orbit.no_satellite");
        else if (planned == null)
            status = Component.translatable("gui.ender_laser_quarry.orbit.hint");
        else {
            int cost = transferCost(planned.x(), planned.z());
            boolean fuelled = menu.getPadFuel() >= cost;
            status = Component.translatable("gui.ender_laser_quarry.orbit.target", coords(planned.x(), planned.z()), FUEL_FORMAT.format(cost));
            // The target line turns red when the pad lacks fuel for the cost.
            color = fuelled ? 0xFFFFC23A : 0xFFFF6A6A;
        }
        g.text(font, font.plainSubstrByWidth(status.getString(), 140), 10, stripY + 2, color, false);

        if (isMapInteractive())
            renderZoomLabel(g, zoom);
    }

    /**
     * Root locale, so grouping separators do not change with the player's language.
     */
    private static final NumberFormat FUEL_FORMAT = NumberFormat.getIntegerInstance(Locale.ROOT);

    /** Short block counts: plain below 100k, then k, then M. */
    private static String compact(long count) {
        if (count < 100000L)
            return String.valueOf(count);
        return count < 1000000L ? count / 1000L + "k" : String.format(Locale.ROOT, "%.1fM", count / 1e6);
    }

    /**
     * Hidden at zoom 1, with a small tolerance for float drift. Zoom 1.5625 shows "1.6x" in the
     * map's top-right corner.
     */
    private void renderZoomLabel(GuiGraphicsExtractor g, double zoom) {
        if (zoom <= 1.001)
            return;
        String label = String.format(Locale.ROOT, "%.1fx", zoom);
        int labelX = MAP_X + MAP_SIZE - font.width(label) - 2;
        g.fill(labelX - 2, MAP_Y, MAP_X + MAP_SIZE, 29, 0xB0000000);
        g.text(font, label, labelX, 20, 0xFF9FE8F0, false);
    }

    /**
     * The void-mode strip: queue size and rate when asteroids are queued, then a status picked by
     * priority.
     */
    private void renderSpaceLabels(GuiGraphicsExtractor g) {
        List<Integer> queue = menu.getAsteroidQueue();
        int stripY = 151;
        int stripTop = queue.isEmpty() ? stripY : stripY - 10;
        g.fill(MAP_X, stripTop, MAP_X + MAP_SIZE, MAP_Y + MAP_SIZE, 0xB0000000);

        // The asteroid at the queue's head, looked up to show how much of it remains.
        SpaceMapPayload.AsteroidInfo mining = null;
        if (!queue.isEmpty()) {
            for (SpaceMapPayload.AsteroidInfo asteroid : spaceView.asteroids())
                if (asteroid.id() == queue.get(0))
                    mining = asteroid;
            MutableComponent line = Component.translatable("gui.ender_laser_quarry.controller.asteroid_line",
                    queue.size(), menu.getBlocksPerTick());
            g.text(font, font.plainSubstrByWidth(line.getString(), 140), 10, stripTop + 2, 0xFF9FE8F0, false);
        }

        // Negative means no scan is running; otherwise it is scan progress from 0 to 1.
        float scan = menu.getSpaceScanProgress();
        Component status;
        if (padPos == null)
            status = Component.translatable("gui.ender_laser_quarry.controller.link_hint");
        else if (menu.getAnalyzeId() >= 0)
            status = menu.isAnalyzeStalled()
                    ? Component.translatable("gui.ender_laser_quarry.controller.analyze_waiting")
                    : Component.translatable("gui.ender_laser_quarry.controller.analyzing",
                            Math.round(menu.getAnalyzeProgress() * 100));
        else if (scan >= 0)
            status = menu.isScanStalled()
                    ? Component.translatable(padPowerShort(menu.getScanEnergy() / menu.getScanTicksTotal())
                            ? "gui.ender_laser_quarry.controller.space_scan_waiting_power"
                            : "gui.ender_laser_quarry.controller.space_scan_waiting")
                    : Component.translatable("gui.ender_laser_quarry.controller.space_scan", Math.round(scan * 100));
        else if (spaceView.asteroids().isEmpty())
            status = Component.translatable("gui.ender_laser_quarry.controller.space_scan_hint");
        else if (queue.isEmpty())
            status = Component.translatable("gui.ender_laser_quarry.controller.pick_asteroid");
        else if (menu.isRunning() && mining != null)
            status = Component.translatable("gui.ender_laser_quarry.controller.mining_asteroid",
                    Math.round(100.0 * mining.remaining() / Math.max(1L, mining.total())),
                    compact(menu.getBlocksMined()));
        else
            status = Component.translatable("gui.ender_laser_quarry.controller.asteroids_selected", queue.size());
        // The void status line is always white.
        g.text(font, font.plainSubstrByWidth(status.getString(), 140), 10, stripY + 2, 0xFFFFFFFF, false);

        // Uses the space view's own zoom, not the chunk map's.
        if (isSpaceInteractive())
            renderZoomLabel(g, spaceView.zoom());
    }

    /**
     * True when at least one chunk in the snapshot's scan states is scanned.
     */
    private boolean hasScannedChunk() {
        for (byte state : snapshot.scan())
            if (state == MinimapSnapshot.SCANNED)
                return true;
        return false;
    }

    /** Leaves room on the left for the icon drawn over the button. */
    private static Component plannerLabel(boolean planning) {
        return Component.literal("   ")
                .append(Component.translatable(planning ? "gui.ender_laser_quarry.orbit.back" : "gui.ender_laser_quarry.orbit.button"));
    }

    /** A map while planning, otherwise the satellite item, bobbing while the button is usable. */
    private void renderPlannerIcon(GuiGraphicsExtractor g) {
        if (plannerButton == null || !plannerButton.visible) return;

        ItemStack icon;
        float bob = 0;
        if (planning) {
            icon = new ItemStack(Items.FILLED_MAP);
        } else {
            QuarryTier tier = menu.getBlockEntity().getTier();
            // The satellite in orbit, when the linked pad has one.
            BlockPos linked = menu.getBlockEntity().getPadPos();
            if (linked != null && minecraft != null && minecraft.level != null
                    && minecraft.level.getBlockEntity(linked) instanceof LaunchPadBlockEntity pad
                    && pad.hasSatelliteInOrbit())
                tier = pad.getDrawnSatelliteTier();
            icon = new ItemStack(ModItems.satellite(tier).get());
            // The bob is a sine over 80 game ticks, up to 0.6 pixels, and only while the button is
            // active.
            if (plannerButton.active && minecraft != null && minecraft.level != null)
                bob = Mth.sin(minecraft.level.getGameTime() % 80 / 80f * (float) Math.PI * 2) * 0.6f;
        }
        g.pose().pushMatrix();
        g.pose().translate(plannerButton.getX() + 3, plannerButton.getY() + 1 + bob);
        g.pose().scale(PLANNER_ICON_SCALE, PLANNER_ICON_SCALE);
        g.item(icon, 0, 0);
        g.pose().popMatrix();
    }

    /** The satellite's dew tank, shown in void mode while there's a value to show. */
    private boolean showsDew() {
        // A negative dew value from the menu means there is nothing to show.
        return menu.isVoidMode() && menu.getSatelliteDew() >= 0;
    }

    /**
     * Looked up from the fluid registry on first use and reused afterwards.
     */
    private static final Supplier<Fluid> DEW_FLUID = Suppliers.memoize(() -> BuiltInRegistries.FLUID.getValue(
            Identifier.fromNamespaceAndPath("enderio", "fluid_dew_of_the_void_still")));

    /**
     * Zero dew gives an empty stack, and capacity is at least 1 so the tank widget never gets
     * zero.
     */
    private FluidStorageInfo dewInfo() {
        int dew = Math.max(0, menu.getSatelliteDew());
        return new FluidStorageInfo(
                dew > 0 ? new FluidStack(DEW_FLUID.get(), dew) : FluidStack.EMPTY,
                Math.max(1, menu.getDewCapacity()));
    }

    /** Marks how much dew one scan costs, when the tank holds between 2 and 24 scans. */
    private void renderDewNotches(GuiGraphicsExtractor g) {
        int scans = menu.getDewCapacity() / Math.max(1, menu.getScanDew());
        if (scans < 2 || scans > 24) return;
        int left = leftPos + QuarryControllerMenu.DEW_X;
        int bottom = topPos + 18 + 72;
        for (int i = 1; i < scans; i++) {
            int y = bottom - Math.round((float) (72 * i) / scans);
            g.fill(left, y, left + 3, y + 1, 0xC0000000);
        }
    }

    /**
     * Includes the one-pixel frame around the gauge.
     */
    private boolean isOverDewGauge(int mouseX, int mouseY) {
        int left = leftPos + QuarryControllerMenu.DEW_X;
        int top = topPos + 18;
        return showsDew() && mouseX >= left - 1 && mouseX < left + 10
                && mouseY >= top - 1 && mouseY < top + 72 + 1;
    }

    /**
     * Returns a mutable list so the scan tooltip can append its cost lines.
     */
    private List<Component> dewLines() {
        List<Component> lines = new ArrayList<>();
        int dew = Math.max(0, menu.getSatelliteDew());
        lines.add(Component.translatable("gui.ender_laser_quarry.controller.dew",
                formatAmount(dew), formatAmount(menu.getDewCapacity())));
        lines.add(Component.translatable("gui.ender_laser_quarry.controller.dew_per_scan",
                formatAmount(menu.getScanDew())).withStyle(ChatFormatting.GRAY));
        if (dew < menu.getScanDew())
            lines.add(QuarryStates.SATELLITE_NO_DEW.component().copy().withStyle(ChatFormatting.RED));
        return lines;
    }

    /** The pad's energy store, which scans and analysis draw from. */
    private List<Component> padPowerLines() {
        List<Component> lines = new ArrayList<>();
        int stored = menu.getPadEnergy();
        if (stored < 0) {
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.no_pad_power")
                    .withStyle(ChatFormatting.RED));
            return lines;
        }
        lines.add(Component.translatable("gui.ender_laser_quarry.controller.pad_power",
                        formatAmount(stored), formatAmount(menu.getPadCapacity()))
                .withStyle(stored > 0 ? ChatFormatting.AQUA : ChatFormatting.RED));
        lines.add(Component.translatable("gui.ender_laser_quarry.controller.pad_power_hint")
                .withStyle(ChatFormatting.GRAY));
        return lines;
    }

    /**
     * False without a pad, since a negative value fails the first test.
     */
    private boolean padPowerShort(int perTick) {
        return menu.getPadEnergy() >= 0 && menu.getPadEnergy() < perTick;
    }

    /**
     * Root-locale grouping, as with FUEL_FORMAT.
     */
    private static String formatAmount(int amount) {
        return NumberFormat.getIntegerInstance(Locale.ROOT).format(amount);
    }

    /**
     * Tooltips are tried in a fixed order and the first match returns, so only one shows per
     * frame; the launch case comes before the planner map case because the button sits over the
     * map.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        renderPlannerIcon(g);
        if (showsDew())
            renderDewNotches(g);
        if (menu.isVoidMode() && isOverDewGauge(mouseX, mouseY)) {
            g.setComponentTooltipForNextFrame(font, dewLines(), mouseX, mouseY);
            return;
        }
        if (menu.isVoidMode() && refreshButton != null && refreshButton.isMouseOver(mouseX, mouseY)) {
            // What a scan costs: dew, energy and time.
            List<Component> lines = dewLines();
            // Total scan energy, seconds as whole ticks / 20, and energy per tick. 40000 over 200
            // ticks shows 10 seconds at 200 per tick.
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.scan_cost",
                            formatAmount(menu.getScanEnergy()), menu.getScanTicksTotal() / 20,
                            formatAmount(menu.getScanEnergy() / menu.getScanTicksTotal()))
                    .withStyle(ChatFormatting.DARK_AQUA));
            lines.addAll(padPowerLines());
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        if (menu.isVoidMode() && analyzeButton != null && analyzeButton.visible
                && analyzeButton.isMouseOver(mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            // Analysis time shows at least 1 second.
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.analyze_cost",
                            formatAmount(menu.getAnalyzeEnergy()), Math.max(1, menu.getAnalyzeTicks() / 20))
                    .withStyle(ChatFormatting.DARK_AQUA));
            lines.addAll(padPowerLines());
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        // The empty void filter slot explains itself.
        int filterLeft = leftPos + QuarryControllerMenu.FILTER_X;
        int filterTop = topPos + QuarryControllerMenu.FILTER_Y;
        // Only for an empty filter slot with nothing on the cursor, so it never hides a stack's
        // own tooltip.
        if (mouseX >= filterLeft && mouseX < filterLeft + 16
                && mouseY >= filterTop && mouseY < filterTop + 16
                && menu.getCarried().isEmpty()
                && menu.getMachineInventory().getStack(QuarryControllerBlockEntity.FILTER).isEmpty()) {
            g.setComponentTooltipForNextFrame(font, List.of(
                            Component.translatable("gui.ender_laser_quarry.controller.void_filter"),
                            Component.translatable("gui.ender_laser_quarry.controller.void_filter.hint")
                                    .withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
            return;
        }
        // Hovering the arrows shows the same tooltip as the depth button.
        if (depthButton != null && (depthButton.isHovered() || isOverFloorControl(mouseX, mouseY))) {
            var mode = menu.getDepthMode();
            int floor = shownFloorY();
            boolean floorQuarry = menu.getBlockEntity().getTier() == QuarryTier.ENDER;
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.ender_laser_quarry.depth", mode.displayName(floor)));
            lines.add(mode.description(floor, floorQuarry).copy().withStyle(ChatFormatting.GRAY));
            // Basic tier explains why depth cannot change; otherwise it shows stop-first while
            // running or what a click switches to.
            if (menu.getBlockEntity().getTier() == QuarryTier.BASIC) {
                lines.add(Component.translatable("gui.ender_laser_quarry.depth.needs_tier")
                        .withStyle(ChatFormatting.RED));
            } else if (menu.isRunning()) {
                lines.add(Component.translatable("gui.ender_laser_quarry.depth.stop_first")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                lines.add(Component.translatable("gui.ender_laser_quarry.depth.click", mode.next().displayName(floor))
                        .withStyle(ChatFormatting.DARK_GRAY));
                if (showsFloorControl())
                    lines.add(Component.translatable("gui.ender_laser_quarry.depth.floor_hint")
                            .withStyle(ChatFormatting.DARK_GRAY));
            }
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        // The asteroid tooltip adds queue position, analysis progress or the next hint to the
        // space view's own lines.
        var asteroid = asteroidAt(mouseX, mouseY);
        if (asteroid != null && menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>(SpaceMapView.tooltip(asteroid));
            int position = menu.getAsteroidQueue().indexOf(asteroid.id());
            if (position >= 0)
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.queued", position + 1)
                        .withStyle(ChatFormatting.AQUA));
            if (asteroid.id() == menu.getAnalyzeId())
                lines.add(Component.translatable(menu.isAnalyzeStalled()
                                ? "gui.ender_laser_quarry.controller.analyze_waiting"
                                : "gui.ender_laser_quarry.controller.analyzing",
                        Math.round(menu.getAnalyzeProgress() * 100))
                        .withStyle(ChatFormatting.AQUA));
            else if (!asteroid.analyzed())
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.analyze_hint")
                        .withStyle(ChatFormatting.DARK_GRAY));
            else if (!menu.isRunning())
                lines.add(Component.translatable("gui.ender_laser_quarry.controller.asteroid_hint")
                        .withStyle(ChatFormatting.DARK_GRAY));
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        // Explains the planner, or why it cannot open when the transfer range is zero.
        if (plannerButton != null && plannerButton.visible && plannerButton.isHovered()) {
            // A disabled planner button says why.
            List<Component> lines = new ArrayList<>();
            if (planning)
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.back_tooltip"));
            else if (menu.getTransferRange() <= 0) {
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.title"));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.what")
                        .withStyle(ChatFormatting.GRAY));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.basic")
                        .withStyle(ChatFormatting.RED));
            } else {
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.title"));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.what").withStyle(ChatFormatting.GRAY));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.over",
                        coords(menu.getOrbitDx(), menu.getOrbitDz())).withStyle(ChatFormatting.AQUA));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.reach", menu.getTransferRange())
                        .withStyle(ChatFormatting.GRAY));
            }
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        // Checked before the map case below, since the launch button sits over the map.
        if (moveButton != null && moveButton.visible && moveButton.isHovered() && planned != null) {
            // Shows the destination, fuel cost against pad fuel, and each reason the launch is
            // blocked.
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.ender_laser_quarry.orbit.launch_tooltip", coords(planned.x(), planned.z())));
            int cost = transferCost(planned.x(), planned.z());
            lines.add(Component.translatable("gui.ender_laser_quarry.orbit.fuel",
                            FUEL_FORMAT.format(cost), FUEL_FORMAT.format(menu.getPadFuel()))
                    .withStyle(menu.getPadFuel() >= cost ? ChatFormatting.GRAY : ChatFormatting.RED));
            if (!menu.isRocketReady())
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.needs_rocket")
                        .withStyle(ChatFormatting.RED));
            if (menu.isRunning())
                lines.add(Component.translatable("message.ender_laser_quarry.launch.transfer_stop_quarry")
                        .withStyle(ChatFormatting.RED));
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }
        // Returns even when no chunk is hovered, so the chunk picker tooltip never shows while
        // planning.
        if (planning) {
            var offset = offsetAt(mouseX, mouseY);
            if (offset != null && menu.getCarried().isEmpty()) {
                List<Component> lines = new ArrayList<>();
                ChunkPos chunk = padOffsetChunk(offset.x(), offset.z());
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.spot", coords(offset.x(), offset.z())));
                lines.add(Component.translatable("gui.ender_laser_quarry.orbit.chunk", chunk.x(), chunk.z())
                        .withStyle(ChatFormatting.DARK_GRAY));
                // The current spot, an out-of-reach spot and an in-reach spot each get their own
                // line; cost lines appear only while no transfer is running.
                boolean here = offset.x() == menu.getOrbitDx() && offset.z() == menu.getOrbitDz();
                if (here)
                    lines.add(Component.translatable("gui.ender_laser_quarry.orbit.here").withStyle(ChatFormatting.AQUA));
                else if (!canReach(offset.x(), offset.z()))
                    lines.add(Component.translatable("gui.ender_laser_quarry.orbit.too_far", menu.getTransferRange())
                            .withStyle(ChatFormatting.RED));
                else if (!isMoving()) {
                    int cost = transferCost(offset.x(), offset.z());
                    lines.add(Component.translatable("gui.ender_laser_quarry.orbit.distance",
                            String.format(Locale.ROOT, "%.1f", transferDistance(offset.x(), offset.z())))
                            .withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.ender_laser_quarry.orbit.fuel",
                                    FUEL_FORMAT.format(cost), FUEL_FORMAT.format(menu.getPadFuel()))
                            .withStyle(menu.getPadFuel() >= cost ? ChatFormatting.GRAY : ChatFormatting.RED));
                    lines.add(Component.translatable("gui.ender_laser_quarry.orbit.click").withStyle(ChatFormatting.DARK_GRAY));
                }
                g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            }
            return;
        }
        // Falls back to the chunk picker tooltip, skipped while something is on the cursor.
        ChunkPos chunk = chunkAt(mouseX, mouseY);
        if (chunk == null || !menu.getCarried().isEmpty())
            return;
        if (snapshot.scanState(chunk) != MinimapSnapshot.SCANNED) {
            g.setTooltipForNextFrame(font, Component.translatable("gui.ender_laser_quarry.controller.chunk_unscanned",
                    chunk.x(), chunk.z()), mouseX, mouseY);
            return;
        }
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.ender_laser_quarry.controller.chunk_tooltip",
                chunk.x(), chunk.z(), chunk.getMinBlockX(), chunk.getMinBlockZ()));
        // Queued chunks show their 1-based position, marked done when before the current index.
        int position = menu.getQueue().indexOf(chunk);
        if (position >= 0)
            lines.add(Component.translatable(position < menu.getChunkIndex()
                            ? "gui.ender_laser_quarry.controller.queued_done"
                            : "gui.ender_laser_quarry.controller.queued",
                    position + 1).withStyle(ChatFormatting.AQUA));
        // The usage hint shows only while the quarry is stopped and no drag is running.
        if (!menu.isRunning() && dragQueues == null)
            lines.add(Component.translatable("gui.ender_laser_quarry.controller.map_hint").withStyle(ChatFormatting.DARK_GRAY));
        g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }
}
