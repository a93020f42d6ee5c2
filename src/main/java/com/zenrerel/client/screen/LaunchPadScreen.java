/*
 * Renders the launch pad machine GUI with energy, fuel and dew bars, rocket and satellite slots, a
 * five-row status panel, and launch and resupply buttons. The screen never changes the pad itself.
 * Each button sends its id to the server through handleInventoryButtonClick, and everything else
 * is read from the menu and its block entity. containerTick refreshes button state, labels and dew
 * visibility on every tick, and extractLabels draws the status rows. extractRenderState checks
 * hover regions in a fixed order and returns after setting most tooltips. showsDew controls both
 * the dew widget and its inset background, so the two stay in step.
 */
package com.zenrerel.client.screen;

import com.enderio.enderio.client.content.machines.gui.screen.base.MachineScreen;
import com.enderio.enderio.client.content.machines.gui.widget.ActivityWidget;
import com.enderio.enderio.client.foundation.widgets.ioconfig.IOConfigOverlay;
import com.enderio.enderio.foundation.energy.EnergyStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.zenrerel.content.launchpad.FlightPhase;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadMenu;
import com.zenrerel.content.launchpad.UplinkStatus;
import com.zenrerel.content.satellite.SatelliteItem;
import com.google.common.base.Suppliers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public class LaunchPadScreen extends MachineScreen<LaunchPadMenu> {

    private static final int TEXT_COLOR = 0xFF404040;
    /**
     * Status colours are chosen per row in extractLabels. GOOD and BAD mark pass and fail states,
     * INFO marks an orbiting satellite or its dew, and FLIGHT is used while flying.
     */
    private static final int GOOD = 0xFF2F8F2F;
    private static final int BAD = 0xFFA02020;
    private static final int INFO = 0xFF1F5FBF;
    private static final int FLIGHT = 0xFF7A2FBF;

    /**
     * Info panel rectangle, relative to the image. The launch button sits 3 px below it at y 16 +
     * 58 + 3 = 77 with the same x and width.
     */
    private static final int INFO_X = 78;
    private static final int INFO_Y = 16;
    private static final int INFO_W = 92;
    private static final int INFO_H = 58;

    /**
     * Locale.ROOT keeps number grouping in tooltips and labels independent of the client's locale.
     */
    private static final NumberFormat FORMAT = NumberFormat.getIntegerInstance(Locale.ROOT);
    private Button launchButton;
    private Button resupplyButton;
    private static final int RESUPPLY_X = 55;
    /**
     * Kept as a field so containerTick can switch its visibility as the dew conditions change.
     */
    private NamedTankWidget dewWidget;

    /**
     * This matches the launch button's y of 77, so the 18 px resupply button at x 55 sits level
     * with it and ends at x 73, just left of the button's x of 78.
     */
    private static final int RESUPPLY_Y = 77;

    public LaunchPadScreen(LaunchPadMenu menu, Inventory playerInventory, Component title) {
        // 186 is the image height. The inventory label below is placed at y 81 + 12 = 93.
        super(menu, playerInventory, title, LaunchPadMenu.GUI_WIDTH, 186);
        inventoryLabelX = LaunchPadMenu.PLAYER_INV_X;
        inventoryLabelY = 81 + 12;
    }

    @Override
    protected void init() {
        // super.init must run first because it sets leftPos and topPos, and every widget below is
        // positioned from them.
        super.init();

        // The energy bar queries stored and capacity values from the menu on every read. Its extra
        // tooltip lines come from usageLines.
        addRenderableOnly(new UsageEnergyWidget(leftPos + LaunchPadMenu.ENERGY_X, topPos + LaunchPadMenu.BAR_Y,
                9, LaunchPadMenu.BAR_HEIGHT,
                () -> new EnergyStorageInfo(menu.getEnergyStored(), menu.getEnergyCapacity()), 
                () -> true,
                this::usageLines));

        // The fluid id names what the tooltip shows when the tank is empty.
        addRenderableOnly(new NamedTankWidget(leftPos + LaunchPadMenu.FUEL_X, topPos + LaunchPadMenu.BAR_Y,
                9, LaunchPadMenu.BAR_HEIGHT, menu::getFuelTank,
                "enderio:fluid_rocket_fuel_still"));

        dewWidget = addRenderableOnly(
                new NamedTankWidget(leftPos + LaunchPadMenu.DEW_X, topPos + LaunchPadMenu.BAR_Y,
                        9, LaunchPadMenu.BAR_HEIGHT, menu::getDewTank,
                "enderio:fluid_dew_of_the_void_still"));
        // This is only the initial visibility; containerTick reapplies showsDew on every tick.
        dewWidget.visible = showsDew();

        // Button id 1: resupply the satellite with dew.
        resupplyButton = addRenderableWidget(
                Button.builder(Component.empty(), b -> {
                    // Nothing is sent while the client or its game mode is absent. Otherwise the
                    // container id and button id are sent to the server, which carries out the
                    // resupply.
                    if (minecraft != null && minecraft.gameMode != null)
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, LaunchPadMenu.BUTTON_RESUPPLY);
                }).bounds(leftPos + RESUPPLY_X, topPos + RESUPPLY_Y, 18, 18).build());

        // Button id 0: launch or recover.
        launchButton = addRenderableWidget(
                Button.builder(Component.empty(), b -> {
                    if (minecraft != null && minecraft.gameMode != null)
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, LaunchPadMenu.BUTTON_LAUNCH);
                }).bounds(leftPos + INFO_X, topPos + INFO_Y + INFO_H + 3, INFO_W, 18).build());

        // Overlay covers the player inventory area: 9 slots x 18 = 162 wide, starting 1 px left of
        // and above the inventory at x 18, y 104.
        IOConfigOverlay overlay = addIOConfigOverlay(1, leftPos + LaunchPadMenu.PLAYER_INV_X - 1, topPos + LaunchPadMenu.PLAYER_INV_Y - 1, 9 * 18, 76);
        // Right-aligned: 6 px margin plus 16 px width puts it at imageWidth - 22, 6 px from the
        // top.
        addIOConfigButton(leftPos + imageWidth - 6 - 16, topPos + 6, overlay);

        // Stacked 18 px below the I/O config button at the same x.
        addRenderableWidget(new ActivityWidget(leftPos + imageWidth - 6 - 16, topPos + 24, menu::getMachineStates));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        LaunchPadBlockEntity pad = menu.getBlockEntity();
        launchButton.active = !pad.isFlying();
        // Only a void satellite in orbit can be resupplied, so the button is hidden otherwise.
        resupplyButton.visible = pad.isVoidSatelliteUp();
        dewWidget.visible = showsDew();

        // Enabled only when a resupply could actually go through.
        resupplyButton.active = !pad.isFlying()
                && !pad.isRelocating()
                && dew() > 0
                && fuel() >= menu.getResupplyCost()
                && pad.getSatelliteDew() < menu.getDewCapacity();

        // A positive cost that exceeds the fuel replaces the label with a red need-fuel message
        // and returns early. For example, a cost of 500 with 200 fuel shows the 500 requirement. A
        // cost of zero or less never triggers this label.
        int cost = menu.getLaunchCost();
        if (!pad.isFlying() && cost > 0 && fuel() < cost) {
            launchButton.setMessage(Component.translatable("gui.ender_laser_quarry.launch_pad.need_fuel", FORMAT.format(cost))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Otherwise the label is chosen by priority: in flight, then recover when a satellite is
        // in orbit, then launch.
        launchButton.setMessage(Component.translatable(pad.isFlying() ? "gui.ender_laser_quarry.launch_pad.in_flight"
                : pad.hasSatelliteInOrbit() ? "gui.ender_laser_quarry.launch_pad.recover"
                : "gui.ender_laser_quarry.launch_pad.launch"));
    }

    private int dew() {
        FluidStorageInfo tank = menu.getDewTank();
        // A null tank counts as 0, so the resupply and launch checks treat a missing tank as empty
        // rather than failing.
        return tank == null ? 0 : tank.contents().getAmount();
    }

    private int fuel() {
        FluidStorageInfo tank = menu.getFuelTank();
        return tank == null ? 0 : tank.contents().getAmount();
    }

    /**
     * Each bar's inset starts 1 px outside it and is 11 wide for a 9 px bar and BAR_HEIGHT + 2
     * tall, giving a 1 px border all round. The dew inset follows the same showsDew rule as the
     * dew widget.
     */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        GuiPanels.panel(g, leftPos, topPos, imageWidth, imageHeight);
        GuiPanels.inset(g, leftPos + LaunchPadMenu.ENERGY_X - 1, topPos + LaunchPadMenu.BAR_Y - 1, 11, LaunchPadMenu.BAR_HEIGHT + 2);
        GuiPanels.inset(g, leftPos + LaunchPadMenu.FUEL_X - 1, topPos + LaunchPadMenu.BAR_Y - 1, 11, LaunchPadMenu.BAR_HEIGHT + 2);
        if (showsDew()) GuiPanels.inset(g, leftPos + LaunchPadMenu.DEW_X - 1, topPos + LaunchPadMenu.BAR_Y - 1, 11, LaunchPadMenu.BAR_HEIGHT + 2);
        GuiPanels.slot(g, leftPos + LaunchPadMenu.ROCKET_X, topPos + LaunchPadMenu.ROCKET_Y);
        GuiPanels.slot(g, leftPos + LaunchPadMenu.SATELLITE_X, topPos + LaunchPadMenu.SATELLITE_Y);
        GuiPanels.inset(g, leftPos + INFO_X, topPos + INFO_Y, INFO_W, INFO_H);
        GuiPanels.playerInventory(g, leftPos + LaunchPadMenu.PLAYER_INV_X, topPos + LaunchPadMenu.PLAYER_INV_Y);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Label coordinates are relative to the image, unlike extractBackground, which adds
        // leftPos and topPos. Text starts 3 px inside the info panel at (81, 19), with rows 10 px
        // apart.
        super.extractLabels(g, mouseX, mouseY);

        LaunchPadBlockEntity pad = menu.getBlockEntity();
        int x = INFO_X + 3;
        int y = INFO_Y + 3;

        // Plating is checked before sky, so an incomplete pad reports incomplete even if it also
        // lacks sky.
        String padKey = !pad.isPlatingComplete() ? "incomplete" : !pad.hasSky() ? "no_sky" : "ready";
        line(g, Component.translatable("gui.ender_laser_quarry.launch_pad.pad." + padKey), x, y, padKey.equals("ready") ? GOOD : BAD);

        // A negative value selects the missing-radar text. Zero shows the number in BAD, and only
        // a positive value uses the normal text colour.
        int radar = menu.getRadarEnergy();
        line(g, radar < 0
                ? Component.translatable("gui.ender_laser_quarry.launch_pad.radar_missing")
                : Component.translatable("gui.ender_laser_quarry.launch_pad.radar", radar),
                x, y + 10, radar > 0 ? TEXT_COLOR : BAD);

        UplinkStatus uplink = pad.getUplink();
        // The key comes from the enum name in lower case, so NO_SATELLITE reads the key ending in
        // uplink.no_satellite.
        Component uplinkText = Component.translatable("gui.ender_laser_quarry.launch_pad.uplink." + uplink.name().toLowerCase(Locale.ROOT));
        // ONLINE is green, NO_SATELLITE is neutral, and every other status is red.
        line(g, uplinkText, x, y + 20, switch (uplink) {
            case ONLINE -> GOOD;
            case NO_SATELLITE -> TEXT_COLOR;
            default -> BAD;
        });

        line(g, flightStatus(pad), x, y + 30, pad.isFlying() ? FLIGHT
                : pad.hasSatelliteInOrbit() ? INFO : TEXT_COLOR);

        // The fifth row shows satellite dew when a void satellite is up, otherwise lasering when a
        // beam target exists, otherwise scan progress as scanned of total chunks.
        if (pad.isVoidSatelliteUp()) {
            line(g, Component.translatable("gui.ender_laser_quarry.launch_pad.sat_dew", FORMAT.format(pad.getSatelliteDew())), x, y + 40, pad.isOutOfDew() ? BAD : INFO);
        } else if (pad.getBeamTarget() != null) {
            line(g, Component.translatable("gui.ender_laser_quarry.launch_pad.reflector.lasering"), x, y + 40, GOOD);
        } else {
            line(g, Component.translatable("gui.ender_laser_quarry.launch_pad.scan", pad.getScannedChunks(), pad.getScanTotal()), 
                    x, y + 40, pad.isScanComplete() ? GOOD : TEXT_COLOR);
        }
    }

    /** A satellite moving between positions while the pad is idle reports its relocation progress. */
    private Component flightStatus(LaunchPadBlockEntity pad) {
        // Uses partial tick 0, so the value changes per tick, not per frame. Progress 0.456 gives
        // percent 46.
        float progress = pad.getPhaseProgress(0f);
        int percent = Math.round(progress * 100);
        // Relocation progress replaces the phase text only while the phase is IDLE.
        if (pad.isArriving() && pad.getPhase() == FlightPhase.IDLE)
            return Component.translatable("gui.ender_laser_quarry.orbit.moving", Math.round(pad.getRelocationProgress(0f) * 100));
        return switch (pad.getPhase()) {
            case IDLE -> Component.translatable(pad.hasSatelliteInOrbit()
                    ? "gui.ender_laser_quarry.launch_pad.sat_orbit" : "gui.ender_laser_quarry.launch_pad.sat_ground");
            // Remaining seconds are duration ticks divided by 20, rounded up. With a 200-tick
            // duration and progress 0.45, ceil(0.55 * 200 / 20) = ceil(5.5) = 6.
            case COUNTDOWN -> Component.translatable("gui.ender_laser_quarry.launch_pad.countdown", 
                    (int) Math.ceil((1 - progress) * FlightPhase.COUNTDOWN.duration() / 20f));
            case ASCENT -> Component.translatable("gui.ender_laser_quarry.launch_pad.ascent", percent);
            case DESCENT -> Component.translatable("gui.ender_laser_quarry.launch_pad.landing", percent);
            // This switch expression has no default, so any new mission constant needs its own
            // case here or the code will not compile.
            case ORBIT_OPS -> Component.translatable(switch (pad.getMission()) {
                case DEPLOY -> "gui.ender_laser_quarry.launch_pad.deploying";
                case RECOVER -> "gui.ender_laser_quarry.launch_pad.docking";
                case TRANSFER -> "gui.ender_laser_quarry.launch_pad.fuelling";
                case RESUPPLY -> "gui.ender_laser_quarry.launch_pad.resupplying";
            });
        };
    }

    /** A stack for the dew button's icon - the dew bucket item, looked up by id. */
    private static final Supplier<ItemStack> DEW_BUCKET = Suppliers.memoize(() -> new ItemStack(BuiltInRegistries.ITEM.getValue(
            Identifier.fromNamespaceAndPath("enderio", "dew_of_the_void_bucket"))));

    /**
     * Builds the resupply tooltip: a title, how much dew would move and its fuel cost, the
     * satellite's dew out of its capacity, and at most one red reason line.
     */
    private List<Component> resupplyLines() {
        LaunchPadBlockEntity pad = menu.getBlockEntity();
        ArrayList<Component> lines = new ArrayList<>();
        // Clamped at 0 so a satellite above capacity reads as full. Capacity 8000, satellite 6000
        // and tank 5000 give space 2000, which is the amount shown next.
        int space = Math.max(0, menu.getDewCapacity() - pad.getSatelliteDew());
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.resupply"));
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.resupply.what",
                        FORMAT.format(Math.min(space, dew())), FORMAT.format(menu.getResupplyCost()))
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.sat_dew_of",
                        FORMAT.format(pad.getSatelliteDew()), FORMAT.format(menu.getDewCapacity()))
                .withStyle(ChatFormatting.DARK_AQUA));
        // Explain why the button is disabled, if it is.
        String problem = pad.isFlying() ? null
                : space <= 0 ? "message.ender_laser_quarry.launch.resupply_full"
                : dew() <= 0 ? "message.ender_laser_quarry.launch.resupply_no_dew" : null;
        // Full is checked before no-dew, and the fuel shortfall line appears only when neither
        // applies. During flight no reason line is added.
        if (problem != null) {
            lines.add(Component.translatable(problem).withStyle(ChatFormatting.RED));
        } else if (!pad.isFlying() && fuel() < menu.getResupplyCost()) {
            lines.add(Component.translatable("message.ender_laser_quarry.launch.no_fuel",
                            FORMAT.format(fuel()), FORMAT.format(menu.getResupplyCost()))
                    .withStyle(ChatFormatting.RED));
        }
        return lines;
    }

    /** The dew tank is shown whenever a void satellite or dew is involved. */
    private boolean showsDew() {
        LaunchPadBlockEntity pad = menu.getBlockEntity();
        // The bar also shows when the item in menu slot 1 is a void satellite, before any dew is
        // present.
        return pad.isVoidSatelliteUp() || pad.isDrawnVoid() || dew() > 0
                || SatelliteItem.isVoid(menu.getSlot(1).getItem());
    }

    private List<Component> usageLines() {
        List<Component> lines = powerLines();
        // This relies on powerLines adding the stored/capacity line first, so reordering
        // powerLines changes which line is dropped.
        lines.remove(0); // drop the stored/capacity line since we have the cap bar next to it
        return lines;
    }

    private List<Component> powerLines() {
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.power.stored", 
                FORMAT.format(menu.getEnergyStored()), FORMAT.format(menu.getEnergyCapacity())));
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.power.radar", FORMAT.format(menu.getRadarUsage()))
                .withStyle(ChatFormatting.AQUA));

        // The pad counts as linked when it has a station. This one flag selects both the antenna
        // text and its colour.
        boolean linked = menu.getBlockEntity().getStation() != null;
        lines.add(Component.translatable(linked ? "gui.ender_laser_quarry.launch_pad.power.antenna"
                        : "gui.ender_laser_quarry.launch_pad.power.no_antenna", FORMAT.format(menu.getAntennaInput()))
                .withStyle(linked ? ChatFormatting.DARK_AQUA : ChatFormatting.RED));

        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.power.ports").withStyle(ChatFormatting.GRAY));
        return lines;
    }

    private void line(GuiGraphicsExtractor g, Component text, int x, int y, int color) {
        // The false argument draws the text without a drop shadow.
        g.text(font, text, x, y, color, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // super runs first so the button is drawn before the bucket icon. The icon is offset by 1
        // px to centre a 16 px item in the 18 px button.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (resupplyButton.visible) {
            g.item(DEW_BUCKET.get(), resupplyButton.getX() + 1, resupplyButton.getY() + 1);
            // Checked before the empty-slot tooltip it would otherwise be overwritten by.
            if (resupplyButton.isHovered()) {
                g.setComponentTooltipForNextFrame(font, resupplyLines(), mouseX, mouseY);
                return;
            }
        }

        // This region covers x 78 to 170 and y 28 to 38, which is the radar row. Because it is
        // tested before the info-panel region, the power tooltip wins there.
        if (isHovering(INFO_X, 28, INFO_W, 10, mouseX, mouseY)) {
            g.setComponentTooltipForNextFrame(font, powerLines(), mouseX, mouseY);
            return;
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {

            // Hint tooltips appear only for an empty hovered slot while nothing is carried. The
            // slot is identified by matching its position against the rocket and satellite
            // coordinates.
            String key = null;
            if (hoveredSlot.x == LaunchPadMenu.ROCKET_X && hoveredSlot.y == LaunchPadMenu.ROCKET_Y) key = "rocket_slot";
            else if (hoveredSlot.x == LaunchPadMenu.SATELLITE_X && hoveredSlot.y == LaunchPadMenu.SATELLITE_Y) key = "satellite_slot";
            if (key != null) g.setTooltipForNextFrame(font,
                        Component.translatable("gui.ender_laser_quarry.launch_pad." + key), mouseX, mouseY);
        }

        LaunchPadBlockEntity pad = menu.getBlockEntity();
        // Covers the whole info panel, but only when a satellite is in orbit or relocating.
        if (isHovering(INFO_X, INFO_Y, INFO_W, INFO_H, mouseX, mouseY)
                && (pad.hasSatelliteInOrbit() || pad.isRelocating())) {
            // The middle block of chunk (2, -3) is X 2 * 16 + 8 = 40 and Z -3 * 16 + 8 = -40.
            ChunkPos area = pad.getOrbitChunk();
            ArrayList<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.ender_laser_quarry.orbit.over",
                    Component.translatable("gui.ender_laser_quarry.orbit.coords", area.getMiddleBlockX(), area.getMiddleBlockZ())));
            // The offset line is added only when either axis is nonzero.
            if (pad.getOrbitDx() != 0 || pad.getOrbitDz() != 0)
                lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.orbit_offset",
                        pad.getOrbitDx(), pad.getOrbitDz()).withStyle(ChatFormatting.GRAY));
            // The hint text is used when the transfer range is positive, otherwise the basic text.
            lines.add(Component.translatable(pad.getTransferRange() > 0 ? "gui.ender_laser_quarry.launch_pad.orbit_hint"
                    : "gui.ender_laser_quarry.orbit.basic").withStyle(ChatFormatting.DARK_GRAY));
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            return;
        }

        int cost = menu.getLaunchCost();
        // The cost tooltip appears only over the launch button's rectangle, while not flying, with
        // a non-negative cost. A cost of 0 still shows a zero-cost line.
        if (!isHovering(INFO_X, INFO_Y + INFO_H + 3, INFO_W, 18, mouseX, mouseY)
                || menu.getBlockEntity().isFlying()
                || cost < 0) return;
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.ender_laser_quarry.launch_pad.fuel_cost", FORMAT.format(cost)));
        if (fuel() < cost) {
            lines.add(Component.translatable("message.ender_laser_quarry.launch.no_fuel", FORMAT.format(fuel()), FORMAT.format(cost))
                    .withStyle(ChatFormatting.RED));
        }
        g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }
}
