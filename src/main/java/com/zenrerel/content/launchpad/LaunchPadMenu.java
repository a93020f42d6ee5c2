package com.zenrerel.content.launchpad;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.foundation.fluid.FluidStorageInfo;
import com.enderio.enderio.foundation.fluid.FluidStorageSyncSlot;
import com.enderio.enderio.foundation.menu.MachineMenu;
import com.enderio.enderio.foundation.menu.MachineSlot;
import com.zenrerel.content.PlayerMessages;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModMenus;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The launch pad's GUI: fuel and DEW tank gauges, energy readouts, the rocket and satellite slots, and
 * buttons to launch or resupply.
 *
 * <p>Slot layout (every x/y is the slot's top-left): the rocket slot at {@link #ROCKET_X},
 * {@link #ROCKET_Y} and the satellite slot below it — slot block first, player inventory after.
 */
public class LaunchPadMenu extends MachineMenu<LaunchPadBlockEntity> {

    public static final int GUI_WIDTH = 198;

    /** X positions of the energy bar and the fuel gauge. */
    public static final int ENERGY_X = 8;
    public static final int FUEL_X = 23;
    /** Top of the bars. */
    public static final int BAR_Y = 18;
    public static final int BAR_HEIGHT = 72;
    /** The rocket slot's top-left. */
    public static final int ROCKET_X = 56;
    public static final int ROCKET_Y = 22;
    /** The satellite slot's top-left — just below the rocket. */
    public static final int SATELLITE_X = 56;
    /**
     * 30 pixels under the rocket slot (22 + 30).
     */
    public static final int SATELLITE_Y = 52;

    public static final int PLAYER_INV_X = 18;
    public static final int PLAYER_INV_Y = 104;

    /** Menu-button ids: launch the pad's rocket; resupply. */
    public static final int BUTTON_LAUNCH = 0;
    /**
     * These ids arrive from the client and are matched in clickMenuButton; any other id goes to
     * the base menu.
     */
    public static final int BUTTON_RESUPPLY = 1;
    /** X position of the DEW tank gauge. */
    public static final int DEW_X = 38;

    private final FluidStorageSyncSlot fuelTank;
    private final IntSyncSlot radarEnergy;
    private final IntSyncSlot launchCost;
    private final FluidStorageSyncSlot dewTank;
    private final IntSyncSlot resupplyCost;
    private final IntSyncSlot dewCapacity;
    private final IntSyncSlot energyStored;
    private final IntSyncSlot energyCapacity;
    private final IntSyncSlot radarUsage;
    private final IntSyncSlot antennaInput;

    /** Server side: mirrors the live machine state. */
    public LaunchPadMenu(int containerId, Inventory playerInventory, LaunchPadBlockEntity blockEntity) {
        // Sync slots are registered in exactly the same order as in the client constructor; keep
        // the two lists in step, since each value is matched to its slot by position.
        super(ModMenus.LAUNCH_PAD.get(), containerId, playerInventory, blockEntity);
        this.fuelTank = addSyncSlot(FluidStorageSyncSlot.readOnly(() -> blockEntity.getFuelTank().info()));
        // The radar's energy percentage (-1 if there is no radar), the launch cost, the DEW tank and
        // the resupply cost.
        this.radarEnergy = addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.getRadar() != null
                ? blockEntity.getEnergyPercent() : -1));
        this.launchCost = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getLaunchCost));
        this.dewTank = addSyncSlot(FluidStorageSyncSlot.readOnly(() -> blockEntity.getDewTank().info()));
        this.resupplyCost = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getTransferBaseCost));
        // Read from SatelliteItem rather than the pad, so it does not depend on what sits in the
        // satellite slot.
        this.dewCapacity = addSyncSlot(IntSyncSlot.readOnly(SatelliteItem::dewCapacity));
        // The pad's energy buffer, the radar's usage and the antenna input.
        this.energyStored = addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.getEnergy().getEnergyStored()));
        this.energyCapacity = addSyncSlot(IntSyncSlot.readOnly(() -> blockEntity.getEnergy().getMaxEnergyStored()));
        this.radarUsage = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getRadarUsage));
        this.antennaInput = addSyncSlot(IntSyncSlot.readOnly(blockEntity::getAntennaInput));
        // Item slots come after the sync slots in both constructors, so both sides build the same
        // slot list.
        addSlots();
    }

    /** Client side: opened from the buffer, with standalone sync slots. */
    public LaunchPadMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Standalone slots hold only what the server last sent, so the getters below return synced
        // copies, never live block entity state.
        super(ModMenus.LAUNCH_PAD.get(), containerId, playerInventory, buf,
                ModBlockEntities.LAUNCH_PAD.get());
        this.fuelTank = addSyncSlot(FluidStorageSyncSlot.standalone());
        this.radarEnergy = addSyncSlot(IntSyncSlot.standalone());
        this.launchCost = addSyncSlot(IntSyncSlot.standalone());
        this.dewTank = addSyncSlot(FluidStorageSyncSlot.standalone());
        this.resupplyCost = addSyncSlot(IntSyncSlot.standalone());
        this.dewCapacity = addSyncSlot(IntSyncSlot.standalone());
        this.energyStored = addSyncSlot(IntSyncSlot.standalone());
        this.energyCapacity = addSyncSlot(IntSyncSlot.standalone());
        this.radarUsage = addSyncSlot(IntSyncSlot.standalone());
        this.antennaInput = addSyncSlot(IntSyncSlot.standalone());
        addSlots();
    }

    private void addSlots() {
        // Machine slots are added first, so they take menu indices 0 (rocket) and 1 (satellite)
        // and the player inventory follows from index 2.
        ItemStorage inv = getMachineInventory();
        addSlot(new MachineSlot(inv, LaunchPadBlockEntity.ROCKET, ROCKET_X, ROCKET_Y));
        addSlot(new MachineSlot(inv, LaunchPadBlockEntity.SATELLITE, SATELLITE_X, SATELLITE_Y));
        addPlayerInventorySlots(PLAYER_INV_X, PLAYER_INV_Y);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // tryLaunch returns null on success and a message on failure; the menu itself changes no
        // state.
        if (id == BUTTON_LAUNCH) {
            Component error = getBlockEntity().tryLaunch();
            if (error != null) { // a failed launch says what's missing, in the player's chat
                PlayerMessages.show(player, error.copy().withStyle(ChatFormatting.RED));
            }
            return true; // handled: a failed launch isn't menu misuse
        }
        // Resupply follows the same rule as launch: null means it went ahead, anything else is
        // shown in red.
        if (id == BUTTON_RESUPPLY) {
            Component error = getBlockEntity().tryResupply();
            if (error != null) {
                PlayerMessages.show(player, error.copy().withStyle(ChatFormatting.RED));
            }
            return true;
        }
        // Ids other than launch and resupply keep the base menu's handling.
        return super.clickMenuButton(player, id);
    }

    /** The pad's fuel tank, synced from the block. */
    public FluidStorageInfo getFuelTank() {
        return fuelTank.get();
    }

    /** The radar's energy percentage, or -1 while there is no radar. */
    public int getRadarEnergy() {
        return radarEnergy.get();
    }

    public int getLaunchCost() {
        return launchCost.get();
    }

    public FluidStorageInfo getDewTank() {
        return dewTank.get();
    }

    public int getResupplyCost() {
        return resupplyCost.get();
    }

    public int getDewCapacity() {
        return dewCapacity.get();
    }

    /**
     * Stored and capacity are synced as two separate ints, so a ratio such as 25,000 of 100,000 (a
     * quarter) is worked out on the client.
     */
    public int getEnergyStored() {
        return energyStored.get();
    }

    public int getEnergyCapacity() {
        return energyCapacity.get();
    }

    public int getRadarUsage() {
        return radarUsage.get();
    }

    public int getAntennaInput() {
        return antennaInput.get();
    }
}
