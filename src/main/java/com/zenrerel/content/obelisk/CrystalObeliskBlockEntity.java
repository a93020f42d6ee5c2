package com.zenrerel.content.obelisk;

import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.port.PortedMultiblock;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModBlocks;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public class CrystalObeliskBlockEntity extends BlockEntity implements PortedMultiblock, MenuProvider {
    public static final TagKey<Block> FRAME_BLOCKS = TagKey.create(
            Registries.BLOCK, ZenreRel.rl("laser_quarry_frame"));

    /** Half-width of the 5x5 floor under the obelisk. */
    public static final int RADIUS = 2;

    /** Where the crystal sits, relative to the obelisk's block origin. */
    public static final Vec3 CRYSTAL_CENTER = new Vec3(0.5, 1.15, 0.5);

    private static final String CRYSTAL = "Crystal";
    private static final String HAS_CRYSTAL = "HasCrystal";
    private static final String VOID_CRYSTAL = "VoidCrystal";
    private static final String FORMED = "Formed";
    private static final String BEAMING = "Beaming";
    private static final String HOT = "RunningHot";
    private static final String BEAM_TIER = "BeamTier";
    private static final String SATELLITE_POS = "SatellitePos";
    private static final String DISHES = "Dishes";
    private static final String CONTROLLER_POS = "ControllerPos";
    private static final String WEAR_BLOCKS = "CrystalWear";
    private static final int REPAIR_INTERVAL = 20;
    private static final String POWER_UP_START = "PowerUpStart";
    /** Ticks between structure rescans. The check still runs on a new obelisk's
     * first tick. */
    private static final int STRUCTURE_CHECK_INTERVAL = 10;

    /** How long the beam and the hot state linger after the last energy draw or hot wear. */
    private static final int BEAM_LINGER_TICKS = 10;
    /** Ticks without a power request before power drops. */
    private static final int POWER_REQUEST_TIMEOUT = 5;
    /** Power-down grace ticks (5s) after a reload. */
    private static final int RESUME_GRACE_TICKS = 100;

    /** A {@link #powerUpStart} value meaning the obelisk is powered down. */
    private static final long POWERED_DOWN = Long.MIN_VALUE;

    // --- the seated crystal and its wear buffer ---
    private ItemStack crystal = ItemStack.EMPTY;
    private int wearBlocks;
    /** Total blocks that have worn the crystal. */
    private long wornBlocksTotal;
    /** Debug: a fixed blocks-per-durability-point instead of the crystal's own, so a
     * GameTest can advance real durability in a few lasings. Never set in gameplay. */
    private int debugBlocksPerPoint;

    // --- synced structure + beam state ---
    private boolean hasCrystal;
    /** Cached from {@link #crystal}. */
    private boolean voidCrystal;
    /** Last formation check result; synced. */
    private boolean formed;
    /** Structural problem computed during updateStructure. */
    @Nullable private MachineState structureProblem = QuarryStates.OBELISK_INCOMPLETE;
    private boolean beaming;
    /** Game time of the last laser energy draw — the beam runs while recent. */
    private long lastBeamTick = NEVER;
    private boolean hot;
    private QuarryTier beamTier = QuarryTier.BASIC;
    /** Last game-time the crystal wore with a multiplier — "running hot" lingers a few ticks past it. */
    private long lastHotTick = NEVER;

    // --- the space connection: the satellite's launch pad ---
    @Nullable private BlockPos satellitePos;
    /** Bound satellite dishes. */
    private final List<BlockPos> dishes = new ArrayList<>();
    /** {@link #getActiveDishes} cache; rebuilt per tick. */
    @Nullable private List<SatelliteDishBlockEntity> activeDishes;
    private long activeDishesTick;
    /** The quarry controller in this obelisk's floor ring; synced. */
    @Nullable private BlockPos controllerPos;
    /** Server-only: a structure rescan has run at least once — see STRUCTURE_CHECK_INTERVAL. */
    private boolean structureChecked;
    // --- power-up hold ---
    /** Game-time when the current power-up was latched, or {@link #POWERED_DOWN}. Synced,
     * so the client runs the same timeline. */
    private long powerUpStart = POWERED_DOWN;
    /** Server: game-time of the last power request. */
    private long lastPowerRequest;
    /** GameTests only: hold the obelisk to the full sequence instead of an instant power-up. */
    private boolean powerUpInTests;
    /** Server: set on load, so the first power-down check waits out a grace window. */
    private boolean resumeGrace;

    // --- client-only visuals ---
    private float spin, prevSpin;
    /** Charge 0-1; drives the crystal's spin speed. */
    private float charge, prevCharge;
    /** Heat 0-1: eases toward 1 while running hot and back to 0 after. */
    private float heat, prevHeat;
    /** Last power-up sample tick (-1 = powered down), for boundary-crossing effects. */
    private float lastSequenceTicks = -1f;
    private boolean wasPowered;

    public CrystalObeliskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRYSTAL_OBELISK.get(), pos, state);
    }

    // =====================================================================
    // Crystal wear — lased blocks accumulate in a buffer; every fixed number of
    // blocks costs the crystal a point of durability, with Unbreaking honoured.
    // =====================================================================

    /** Whether a laser crystal is seated — the beam fires only with one. */
    public boolean hasCrystal() {
        return hasCrystal;
    }

    /** The seated crystal's enchantments. */
    public ItemEnchantments getCrystalEnchantments() {
        return crystal.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /** Whether a Void Laser Crystal is seated. */
    public boolean hasVoidCrystal() {
        return hasCrystal && voidCrystal;
    }

    /** The seated crystal stack itself. */
    public ItemStack getCrystal() {
        return crystal;
    }

    /** Whether the seated crystal has burned out and needs a replacement. */
    public boolean isCrystalBroken() {
        return !crystal.isEmpty() && LaserCrystalItem.isBroken(crystal);
    }

    /** Whether the seated crystal is worn. */
    public boolean isCrystalWorn() {
        return !crystal.isEmpty() && LaserCrystalItem.isWorn(crystal);
    }

    /**
     * Half of Long.MIN_VALUE, so "now - NEVER" stays positive (about 2^62 past now) and reads as
     * long ago. Long.MIN_VALUE itself would overflow to a negative gap and look recent.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /** Wears the seated crystal for {@code blocks} mined, honouring its enchantments. */
    public void wearCrystal(int blocks) {
        wearCrystal(blocks, 1);
    }

    /** Wears the seated crystal for {@code blocks} mined, times {@code multiplier};
     * a multiplier above 1 makes the crystal run hot. */
    public void wearCrystal(int blocks, int multiplier) {
        if (blocks <= 0 || crystal.isEmpty()
                || !(crystal.getItem() instanceof LaserCrystalItem laser)
                || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The lifetime count takes raw blocks. Only the wear buffer below is scaled by the
        // multiplier.
        wornBlocksTotal += blocks;
        // Multiplied wear makes the crystal run hot.
        if (multiplier > 1) lastHotTick = level.getGameTime();
        // A debug rate above zero overrides the crystal's own rate. Zero or negative falls back to
        // the crystal's rate.
        int perPoint = debugBlocksPerPoint > 0 ? debugBlocksPerPoint : laser.blocksPerPoint();
        // Leftover blocks carry over between calls. With 64 per point, a buffer of 50 plus 10
        // blocks times 2 gives 70: one point lost and 6 kept.
        wearBlocks += blocks * multiplier;
        int points = wearBlocks / perPoint;
        if (points <= 0) {
            markWearDirty();
            return;
        }
        wearBlocks -= points * perPoint;
        int pointsLost = 0;
        // Each point is rolled separately, so Unbreaking can cancel any single point.
        for (int i = 0; i < points; i++) {
            pointsLost += EnchantmentHelper.processDurabilityChange(serverLevel, crystal, 1);
        }
        if (pointsLost > 0) {
            // Sampled before the damage so the break sound plays only on the step into broken, not
            // on every later wear.
            boolean wasBroken = LaserCrystalItem.isBroken(crystal);
            // Damage stops one short of max damage, so wear never takes the stack past that point.
            crystal.setDamageValue(Math.min(crystal.getMaxDamage() - 1, crystal.getDamageValue() + pointsLost));
            if (!wasBroken && LaserCrystalItem.isBroken(crystal)) {
                level.playSound(null, worldPosition, SoundEvents.ITEM_BREAK.value(), SoundSource.BLOCKS, 1, 0.8f);
            }
        }
        markWearDirty();
    }

    /** Marks the block entity dirty at most once per tick — wear changes with
     * every lased block. */
    private void markWearDirty() {
        // Wear runs once per lased block, so setChanged is limited to once per game tick. The wear
        // buffer still ends up saved.
        long now = level.getGameTime();
        if (now != wearDirtyTick) {
            wearDirtyTick = now;
            setChanged();
        }
    }

    private long wearDirtyTick = NEVER;

    /** Mending: a damaged crystal with the repair-with-XP effect is repaired from
     * the controller's XP tank, 20 units of XP fluid per repair step, up to the
     * configured budget each interval. */
    private void repairFromXp(ServerLevel serverLevel) {
        if (crystal.isEmpty() || !crystal.isDamaged()
                || !EnchantmentHelper.has(crystal, EnchantmentEffectComponents.REPAIR_WITH_XP)) return;
        QuarryControllerBlockEntity controller = getController();
        if (controller == null) return;
        // REPAIR_INTERVAL is 20 ticks, so this works out to the configured per-second value: 10
        // per second gives up to 10 repair steps per call.
        int budget = QuarryConfig.MENDING_XP_PER_SECOND.get() * REPAIR_INTERVAL / 20;
        boolean repaired = false;
        // Each step needs 20 XP fluid in the controller's tank. Repair stops at the budget, when
        // the crystal is whole, or when the tank holds under 20.
        while (budget-- > 0 && crystal.isDamaged() && controller.getXpTank().getFluidAmount() >= 20) {
            int durability = EnchantmentHelper.modifyDurabilityToRepairFromXp(serverLevel, crystal, 1);
            // A zero result means XP repairs nothing for this crystal, so the loop stops rather
            // than drain XP for nothing.
            if (durability <= 0) break;
            crystal.setDamageValue(Math.max(0, crystal.getDamageValue() - durability));
            controller.getXpTank().drain(20, false);
            repaired = true;
        }
        if (repaired) setChanged();
    }

    /** Total blocks that have worn the crystal. */
    public long getWornBlocksTotal() {
        return wornBlocksTotal;
    }

    /** Test seam: one fixed crystal wear point per N lased blocks (0 restores the
     * crystal's own rate). Never called in gameplay. */
    public void debugSetBlocksPerPoint(int blocks) {
        debugBlocksPerPoint = blocks;
    }

    /** Seats one crystal from {@code stack} if the seat is empty. */
    public boolean insertCrystal(ItemStack stack) {
        // Seats only into an empty seat and only a laser crystal. split(1) takes exactly one item
        // from the caller's stack.
        if (!crystal.isEmpty() || !(stack.getItem() instanceof LaserCrystalItem)) return false;
        crystal = stack.split(1);
        crystalChanged();
        return true;
    }

    /** Takes the seated crystal back out (empty stack when there is none). */
    public ItemStack removeCrystal() {
        ItemStack removed = crystal;
        crystal = ItemStack.EMPTY;
        crystalChanged();
        return removed;
    }

    /** Shared fallout of seating or removing: refresh the cached flags, play a
     * sound, save, sync and relight. */
    private void crystalChanged() {
        // The flags are rebuilt from the stack, so they can't drift from what is seated.
        hasCrystal = !crystal.isEmpty();
        voidCrystal = crystal.getItem() instanceof VoidLaserCrystalItem;
        if (level != null) level.playSound(null, worldPosition,
                hasCrystal ? SoundEvents.AMETHYST_BLOCK_PLACE : SoundEvents.AMETHYST_BLOCK_BREAK,
                SoundSource.BLOCKS, 1, 1.2f);
        setChanged();
        syncToClients();
        updateGlow();
    }

    /** Applies the seated crystal's glow to the obelisk and the floor under it. */
    private void updateGlow() {
        if (level == null || level.isClientSide()) return;
        CrystalGlow glow = CrystalGlow.of(crystal);
        CrystalGlow.apply(level, worldPosition, glow);
        applyFloorGlow(level, worldPosition, glow);
    }

    /** Applies {@code glow} to the 5x5 floor under the obelisk at {@code pos}. */
    public static void applyFloorGlow(Level level, BlockPos pos, CrystalGlow glow) {
        if (level.isClientSide()) return;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                CrystalGlow.apply(level, pos.offset(dx, -1, dz), glow);
            }
        }
    }

    /** A one-slot {@link Container} view of the seated crystal. */
    public Container getCrystalSlot() {
        return crystalSlot;
    }

    /**
     * A live view over the crystal field, not a copy. Every write goes through removeCrystal or
     * crystalChanged, so the cached flags, sync and glow stay in step.
     */
    private final Container crystalSlot = new Container() {
        @Override public int getContainerSize() { return 1; }
        @Override public boolean isEmpty() { return crystal.isEmpty(); }
        @Override public ItemStack getItem(int slot) { return crystal; }
        // With at most one item seated, any positive amount removes the whole crystal.
        @Override public ItemStack removeItem(int slot, int amount) {
            return amount > 0 && !crystal.isEmpty() ? removeCrystal() : ItemStack.EMPTY;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            return crystal.isEmpty() ? ItemStack.EMPTY : removeCrystal();
        }
        @Override public void setItem(int slot, ItemStack stack) {
            crystal = stack;
            crystalChanged();
        }
        @Override public int getMaxStackSize() { return 1; }
        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.getItem() instanceof LaserCrystalItem;
        }
        @Override public void setChanged() { CrystalObeliskBlockEntity.this.setChanged(); }
        @Override public boolean stillValid(Player player) {
            return Container.stillValidBlockEntity(CrystalObeliskBlockEntity.this, player);
        }
        @Override public void clearContent() {
            setItem(0, ItemStack.EMPTY);
        }
    };
    /**
     * The spacing of big beam rings. isBigRing uses the same 5.
     */
    public static final int BIG_RING_EVERY = 5;

    // =====================================================================
    // Menu
    // =====================================================================

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CrystalObeliskMenu(containerId, inventory, this);
    }

    /** The seated crystal drops when the obelisk is removed, and the floor glow is cleared. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // The crystal drops before the floor glow is cleared. The glow is cleared at the given
        // position, which stays valid while the block goes.
        super.preRemoveSideEffects(pos, state);
        if (level == null) return;
        dropContents();
        applyFloorGlow(level, pos, CrystalGlow.NONE);
    }

    /** Drops the seated crystal above the obelisk. */
    public void dropContents() {
        if (level == null || crystal.isEmpty()) return;
        // Drops 1.2 blocks up at the block's centre, above the obelisk.
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.2,
                worldPosition.getZ() + 0.5, crystal);
        crystal = ItemStack.EMPTY;
    }

    // =====================================================================
    // Structure formation. The floor is the 5x5 below the obelisk: frame blocks
    // everywhere, except exactly one quarry controller on the outer ring.
    // =====================================================================

    public boolean isFormed() {
        return formed;
    }

    /** The formation problem from the last structure check, if any. */
    @Nullable
    public MachineState getStructureProblem() {
        return structureProblem;
    }

    /** Rescans the floor, records formation, links the controller, and (on any change)
     * syncs to the client. */
    public void updateStructure() {
        if (level == null || level.isClientSide()) return;

        // Every floor block must be a frame block; the controller's tier is checked
        // against the weakest floor tier found.
        boolean complete = true;
        // Starts at the top tier and drops to the weakest tier found. Frame blocks with no floor
        // tier leave it unchanged.
        QuarryTier floorTier = QuarryTier.highest();
        int controllers = 0;
        BlockPos nowController = null;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos check = worldPosition.offset(dx, -1, dz);
                BlockState block = level.getBlockState(check);
                if (block.is(FRAME_BLOCKS)) {
                    QuarryTier tier = ModBlocks.quarryFloorTier(block);
                    if (tier != null && tier.ordinal() < floorTier.ordinal()) floorTier = tier;
                    continue;
                }
                // Chebyshev distance 2 is the outer ring of the 5x5. Any non-frame block inside
                // that ring fails the structure.
                boolean outer = Math.max(Math.abs(dx), Math.abs(dz)) == RADIUS;
                // Only the outer ring may hold the controller.
                BlockEntity be = outer ? level.getBlockEntity(check) : null;
                if (be instanceof QuarryControllerBlockEntity) {
                    controllers++;
                    // With several controllers, the one already linked is kept as nowController,
                    // so the link doesn't jump while the floor is broken.
                    if (nowController == null || check.equals(controllerPos)) {
                        nowController = check.immutable();
                    }
                } else {
                    complete = false;
                }
            }
        }

        // A floor below the controller's tier fails the structure, naming the plating needed.
        if (!complete || controllers > 1) {
            structureProblem = QuarryStates.OBELISK_INCOMPLETE;
        } else if (controllers == 0) {
            structureProblem = QuarryStates.NO_CONTROLLER;
        } else {
            if (level.getBlockEntity(nowController) instanceof QuarryControllerBlockEntity foundController
                    && !floorTier.atLeast(foundController.getTier())) {
                structureProblem = QuarryStates.quarryNeedsPlating(foundController.getTier());
            } else {
                structureProblem = null;
            }
        }

        boolean nowFormed = structureProblem == null;

        // The controller learns this obelisk even when the structure is not formed.
        if (nowController != null && level.getBlockEntity(nowController)
                instanceof QuarryControllerBlockEntity controller) {
            controller.setObeliskPos(worldPosition);
        }
        updateGlow();

        // Compared before controllerPos is overwritten. Moving these lines would always read "no
        // change".
        boolean ringChanged = !Objects.equals(nowController, controllerPos);
        controllerPos = nowController;
        // Drop links whose dish is gone or bound elsewhere; dishes in unloaded chunks are kept.
        activeDishes = null;
        // A dish is dropped only when its chunk is loaded and its block there is not a dish bound
        // to this obelisk. Unloaded dishes stay bound.
        boolean dishesChanged = dishes.removeIf(dishPos -> level.isLoaded(dishPos)
                && !(level.getBlockEntity(dishPos) instanceof SatelliteDishBlockEntity dish
                        && worldPosition.equals(dish.getObeliskPos())));

        // Saves and syncs only on a change. Otherwise this scan, run every 10 ticks, would resend
        // the block each time.
        if (nowFormed != formed || dishesChanged || ringChanged) {
            formed = nowFormed;
            setChanged();
            syncToClients();
        }
    }

    /** Binds a satellite dish to this obelisk. Enforces the range, dish-tier and
     * max-count rules; returns a chat reason on failure, or {@code null} on success. */
    @Nullable
    public Component addDish(SatelliteDishBlockEntity dish) {
        // Binding an already bound dish counts as success and changes nothing.
        if (dishes.contains(dish.getBlockPos())) return null;
        // Checks run in this order: range, then dish tier, then dish count. The first failure is
        // the message the player sees.
        if (!isDishInRange(dish)) {
            return Component.translatable("message.ender_laser_quarry.linker.too_far",
                    dish.getTier().dishRange());
        }
        if (!acceptsDishTier(dish.getTier())) {
            return Component.translatable("message.ender_laser_quarry.linker.dish_tier_too_high",
                    getTier().displayName(), dish.getTier().displayName());
        }
        int max = getMaxDishes();
        if (dishes.size() >= max) {
            return Component.translatable("message.ender_laser_quarry.linker.too_many_dishes",
                    max, getTier().displayName());
        }
        dishes.add(dish.getBlockPos().immutable());
        activeDishes = null;
        setChanged();
        syncToClients();
        return null;
    }

    public boolean hasDish(BlockPos pos) {
        return dishes.contains(pos);
    }

    public List<BlockPos> getDishes() {
        return List.copyOf(dishes);
    }

    /** The linked controller's tier; falls back to the top tier with no controller. */
    public QuarryTier getTier() {
        QuarryControllerBlockEntity controller = getController();
        // With no controller loaded, the top tier applies. Tier checks then pass for every dish,
        // and getMaxDishes uses the top tier's limit.
        return controller != null ? controller.getTier() : QuarryTier.highest();
    }

    /** The most dishes this obelisk will serve, by its tier. */
    public int getMaxDishes() {
        return getTier().maxDishes();
    }

    /** Active dishes that are powered. */
    public List<SatelliteDishBlockEntity> getPoweredDishes() {
        return getActiveDishes().stream()
                .filter(SatelliteDishBlockEntity::isPowered)
                .toList();
    }

    /** Wears the capacitor of each powered dish. */
    public void wearDishCapacitors() {
        getPoweredDishes().forEach(SatelliteDishBlockEntity::wearCapacitor);
    }

    /** Bound dishes usable right now, capped at the tier's dish budget. */
    public List<SatelliteDishBlockEntity> getActiveDishes() {
        if (level == null) return List.of();
        long now = level.getGameTime();
        // Built at most once per game tick. updateStructure and addDish clear it early when the
        // dish list changes.
        if (activeDishes != null && activeDishesTick == now) return activeDishes;
        List<SatelliteDishBlockEntity> active = new ArrayList<>();
        // The cache is an unmodifiable view of the list filled below, so the entries added in the
        // loop show through it.
        activeDishes = Collections.unmodifiableList(active);
        activeDishesTick = now;
        QuarryTier tier = getTier();
        int max = tier.maxDishes();
        for (BlockPos dishPos : dishes) {
            // Dishes are taken in binding order. Once the tier's budget is filled, later dishes
            // are left out even if usable.
            if (active.size() >= max) break;
            if (!level.isLoaded(dishPos)
                    || !(level.getBlockEntity(dishPos) instanceof SatelliteDishBlockEntity dish)
                    || (!worldPosition.equals(dish.getObeliskPos())
                        || dish.getDishProblem() != null
                        || !isDishInRange(dish)
                        || !tier.atLeast(dish.getTier()))) continue;
            active.add(dish);
        }
        return active;
    }

    /** The launch pad's position — synced for the client's uplink. */
    @Nullable
    public BlockPos getSatellitePos() {
        return satellitePos;
    }

    /** The launch pad, if any. Server: the controller's pad. Client: the synced
     * position, only while its chunk is loaded. */
    @Nullable
    public LaunchPadBlockEntity getSatellitePad() {
        if (level == null) return null;
        if (!level.isClientSide()) {
            QuarryControllerBlockEntity controller = getController();
            return controller != null ? controller.getPad() : null;
        }
        return satellitePos != null && level.isLoaded(satellitePos)
                && level.getBlockEntity(satellitePos) instanceof LaunchPadBlockEntity pad
                ? pad : null;
    }

    /** Server: keep the synced pad position and beam tier current. */
    private void updateSatellitePos() {
        LaunchPadBlockEntity pad = getSatellitePad();
        BlockPos now = pad != null ? pad.getBlockPos() : null;
        QuarryControllerBlockEntity controller = getController();
        // Unlike getTier, the beam tier falls back to BASIC when there is no controller.
        QuarryTier tier = controller != null ? controller.getTier() : QuarryTier.BASIC;
        if (!Objects.equals(now, satellitePos) || tier != beamTier) {
            satellitePos = now;
            beamTier = tier;
            setChanged();
            syncToClients();
        }
    }

    // --- ports: pass through to the controller ---

    @Nullable
    @Override
    public ResourceHandler<ItemResource> getPortItemHandler() {
        QuarryControllerBlockEntity controller = getController();
        // The controller's item capability is asked with no side.
        return controller == null ? null
                : (ResourceHandler<ItemResource>) MachineBlockEntity.ITEM_HANDLER_PROVIDER
                        .getCapability(controller, null);
    }

    @Nullable
    @Override
    public ResourceHandler<FluidResource> getPortFluidHandler() {
        QuarryControllerBlockEntity controller = getController();
        return controller == null ? null : controller.getPortFluidHandler();
    }

    @Nullable
    @Override
    public EnergyHandler getPortEnergyStorage() {
        QuarryControllerBlockEntity controller = getController();
        return controller == null ? null : controller.getPortEnergyStorage();
    }

    @Override
    public int getPortItemRate() {
        QuarryControllerBlockEntity controller = getController();
        return controller == null ? 0 : controller.getPortItemRate();
    }

    @Override
    public int getPortFluidRate() {
        QuarryControllerBlockEntity controller = getController();
        return controller == null ? 0 : controller.getPortFluidRate();
    }

    @Override
    public void onPortOutputLimited() {
        QuarryControllerBlockEntity controller = getController();
        if (controller != null) controller.onPortOutputLimited();
    }

    /** The structure ports in the 5x5 floor under the obelisk. */
    @Override
    public List<BlockPos> findPorts() {
        List<BlockPos> ports = new ArrayList<>();
        if (level == null) return ports;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos pos = worldPosition.offset(dx, -1, dz);
                if (level.getBlockEntity(pos) instanceof StructurePortBlockEntity) {
                    ports.add(pos);
                }
            }
        }
        return ports;
    }

    /** Finds an obelisk whose floor's outer ring contains {@code floorPos}. */
    @Nullable
    public static CrystalObeliskBlockEntity findForRing(Level level, BlockPos floorPos) {
        // The obelisk sits one block above the floor. Only the 16 outer-ring offsets are tried,
        // and the first obelisk found wins.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) != RADIUS) continue;
                if (level.getBlockEntity(floorPos.offset(dx, 1, dz)) instanceof CrystalObeliskBlockEntity obelisk) {
                    return obelisk;
                }
            }
        }
        return null;
    }

    /** The linked controller's position (synced to the client). */
    @Nullable
    public BlockPos getControllerPos() {
        return controllerPos;
    }

    /** The linked controller, or null if unlinked or not loaded. */
    @Nullable
    public QuarryControllerBlockEntity getController() {
        if (level == null || controllerPos == null || !level.isLoaded(controllerPos)) {
            return null;
        }
        return level.getBlockEntity(controllerPos) instanceof QuarryControllerBlockEntity controller
                ? controller : null;
    }

    /** Whether a dish is within the range its own tier allows. */
    public boolean isDishInRange(SatelliteDishBlockEntity dish) {
        return isInDishRange(worldPosition, dish.getBlockPos(), dish.getTier());
    }

    /** Whether {@code dish} is within the range allowed by {@code tier} from {@code obelisk}. */
    public static boolean isInDishRange(BlockPos obelisk, BlockPos dish, QuarryTier tier) {
        int range = tier.dishRange();
        // Compares squared distances. The cast to double keeps range * range from overflowing int;
        // a range of 32 allows a squared distance up to 1024.
        return obelisk.distSqr(dish) <= (double) range * range;
    }

    /** Whether this obelisk accepts a dish of {@code dishTier} (its own tier and below). */
    public boolean acceptsDishTier(QuarryTier dishTier) {
        return getTier().atLeast(dishTier);
    }

    /** The crystal's position in the world. */
    public Vec3 getCrystalCenter() {
        return Vec3.atLowerCornerOf(worldPosition).add(CRYSTAL_CENTER);
    }

    // =====================================================================
    // Machine lifecycle
    // =====================================================================

    /** The lead problem in priority order, null only when it can run. */
    @Nullable
    public MachineState getProblem() {
        // Priority order: structure, then crystal presence, broken, tier, then dishes. Only the
        // first problem is reported.
        if (structureProblem != null) return structureProblem;
        if (!hasCrystal) return QuarryStates.NO_CRYSTAL;
        if (isCrystalBroken()) return QuarryStates.CRYSTAL_BROKEN;
        if (isCrystalTierTooLow()) return QuarryStates.CRYSTAL_TIER_TOO_LOW;
        if (getActiveDishes().isEmpty()) return QuarryStates.NO_DISHES;
        return null;
    }

    /** Whether the seated crystal doesn't work with the linked controller's tier. */
    public boolean isCrystalTierTooLow() {
        QuarryControllerBlockEntity controller = getController();
        return hasCrystal && controller != null
                && crystal.getItem() instanceof LaserCrystalItem laser
                && !laser.worksWith(controller.getTier());
    }

    /** Whether nothing sits above the obelisk. */
    public boolean hasSky() {
        // WORLD_SURFACE gives the first free height above the top block. Y + 1 or less means the
        // obelisk is the highest block in its column.
        return level != null && level.getHeight(
                Heightmap.Types.WORLD_SURFACE, worldPosition.getX(), worldPosition.getZ())
                <= worldPosition.getY() + 1;
    }

    /** Draws laser energy from the powered dishes, split by their speed. */
    public int drawLaserEnergy(int amount) {
        if (level == null) return 0;
        if (getProblem() != null) return 0;
        List<SatelliteDishBlockEntity> powered = getPoweredDishes();
        // The amount is split across powered dishes by their share of total speed, rounded up.
        // With 100 asked and speeds 1 and 2, the draws are 34 and 67, so the total can run
        // slightly over the amount.
        long totalSpeed = powered.stream().mapToLong(SatelliteDishBlockEntity::getBlocksPerTick).sum();
        int drawn = 0;
        for (SatelliteDishBlockEntity dish : powered) {
            // With zero total speed, nothing is drawn and the beam isn't refreshed.
            if (totalSpeed > 0) {
                drawn += dish.drawLaserEnergy((int) Math.ceil((double) amount * dish.getBlocksPerTick() / totalSpeed));
            }
        }
        // The beam lingers only after a draw that actually returned energy.
        if (drawn > 0) lastBeamTick = level.getGameTime();
        return drawn;
    }

    /** The sum of powered dish throughput, capped at the tier's ceiling. */
    public int getBlocksPerTick() {
        if (level == null) return 0;
        if (getProblem() != null) return 0;
        int speed = 0;
        for (SatelliteDishBlockEntity dish : getPoweredDishes()) speed += dish.getBlocksPerTick();
        // Dish speeds are summed, then capped at the tier's ceiling.
        return Math.min(speed, getTier().maxBlocksPerTick());
    }

    /** Whether laser energy was drawn within the last few ticks. */
    public boolean isBeaming() {
        return beaming;
    }

    /** Whether the crystal ran hot within the last few ticks. */
    public boolean isRunningHot() {
        return hot;
    }

    /** The synced beam tier. */
    public QuarryTier getBeamTier() {
        return beamTier;
    }

    /**
     * Called by the linked controller every tick it wants power. Without a powered
     * dish, powers down and denies power. Otherwise latches the power-up on the first
     * request and returns {@code POWERING_UP} until the power-up time has passed.
     */
    @Nullable
    public MachineState powerUp() {
        // Without a level, this returns POWERING_UP and records no request.
        if (level == null) return QuarryStates.POWERING_UP;
        long now = level.getGameTime();
        // Recorded on every call, even when denied. serverTick powers down once these calls stop
        // for POWER_REQUEST_TIMEOUT ticks.
        lastPowerRequest = now;
        if (getPoweredDishes().isEmpty()) {
            powerDown();
            return MachineState.NO_POWER;
        }
        // Latched only on the first request, so repeated calls don't restart the clock. The sync
        // gives the client the same start tick for its visuals.
        if (powerUpStart == POWERED_DOWN) {
            powerUpStart = now;
            syncToClients();
        }
        return now - powerUpStart >= getPowerUpTicks() ? null : QuarryStates.POWERING_UP;
    }

    /** Ticks for the power-up — instant under GameTests unless {@link #debugEnablePowerUp}
     * was called. */
    private int getPowerUpTicks() {
        // 200 ticks is the 10-second sequence. It matches T_FULL, which ends the client timeline.
        return level != null && level.getServer() instanceof GameTestServer && !powerUpInTests ? 0 : T_FULL;
    }

    /** GameTests of the sequence: hold the full 10s power-up. */
    public void debugEnablePowerUp() {
        powerUpInTests = true;
    }

    private void powerDown() {
        if (powerUpStart != POWERED_DOWN) {
            powerUpStart = POWERED_DOWN;
            syncToClients();
        }
    }

    public boolean isPoweredUp() {
        // The POWERED_DOWN check comes before the subtraction; the sentinel would overflow.
        return powerUpStart != POWERED_DOWN && level != null
                && level.getGameTime() - powerUpStart >= getPowerUpTicks();
    }

    // =====================================================================
    // The power-up sequence — one synced timeline drives the client visuals.
    // =====================================================================

    private static final int T_CHARGE = 60;
    /**
     * Sequence boundaries in ticks since power-up: the crystal charges from 60, manifest at 140, flash at
     * 170, full at 200.
     */
    private static final int T_MANIFEST = 140;
    private static final int T_FLASH = 170;
    private static final int T_FULL = 200;

    /** The sequence clock: ticks since power-up, the full-power value while beaming
     * without a power-up, and -1 otherwise. */
    public float getSequenceTicks(float partialTick) {
        if (level != null && powerUpStart != POWERED_DOWN) {
            // Clamped at zero, so a start tick ahead of this side's clock doesn't give a negative,
            // which would read as powered down.
            return Math.max(0f, level.getGameTime() - powerUpStart + partialTick);
        }
        // Beaming with no power-up in progress shows the finished sequence, not the start of it.
        return beaming ? T_FULL : -1f;
    }

    /** 0..1 dish spin-up. */
    public float getDishSpool(float pt) {
        float t = getSequenceTicks(pt);
        return t < 0 ? 0 : PowerUpSequence.dishSpool(t);
    }

    /** 0..1 dish beam. */
    public float getDishBeam(float pt) {
        float t = getSequenceTicks(pt);
        return t < 0 ? 0 : PowerUpSequence.dishBeam(t);
    }

    /** 0..1 uplink beam to the pad. */
    public float getUplink(float pt) {
        float t = getSequenceTicks(pt);
        return t < 0 ? 0 : PowerUpSequence.uplink(t);
    }

    /** 0..1 shake. */
    public float getShake(float pt) {
        float t = getSequenceTicks(pt);
        return t < 0 ? 0 : PowerUpSequence.shake(t);
    }

    /** 0..1 flash. */
    public float getFlash(float pt) {
        float t = getSequenceTicks(pt);
        return t < 0 ? 0 : PowerUpSequence.flash(t);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CrystalObeliskBlockEntity obelisk) {
        if (level.isClientSide()) {
            obelisk.clientTick();
        } else {
            obelisk.serverTick();
        }
    }

    private void serverTick() {
        // The floor scan runs on the first tick after load and every
        // STRUCTURE_CHECK_INTERVAL ticks after.
        if (!structureChecked || level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) {
            structureChecked = true;
            updateStructure();
        }
        updateSatellitePos();
        if (level.getGameTime() % REPAIR_INTERVAL == 0 && level instanceof ServerLevel serverLevel) {
            repairFromXp(serverLevel);
        }
        // Heat also needs a seated crystal. The beam below does not.
        boolean nowHot = hasCrystal && level.getGameTime() - lastHotTick <= BEAM_LINGER_TICKS;
        if (nowHot != hot) {
            hot = nowHot;
            syncToClients();
        }
        // Beaming while laser energy was drawn recently.
        boolean nowBeaming = level.getGameTime() - lastBeamTick <= BEAM_LINGER_TICKS;
        if (nowBeaming != beaming) {
            beaming = nowBeaming;
            syncToClients();
        }
        // After a reload, give the controller a grace window before power can drop.
        if (resumeGrace) {
            resumeGrace = false;
            // Moves the last request into the future. The timeout below can't fire for about 105
            // ticks after a load, which gives the controller time to ask again.
            lastPowerRequest = level.getGameTime() + RESUME_GRACE_TICKS;
        }
        // No power request for a while: power down.
        if (powerUpStart != POWERED_DOWN
                && level.getGameTime() - lastPowerRequest > POWER_REQUEST_TIMEOUT) {
            powerDown();
        }
    }

    private void clientTick() {
        prevSpin = spin;
        prevCharge = charge;
        prevHeat = heat;
        // Heat eases 0.02 per tick, a full 0 to 1 swing in 50 ticks.
        heat += Mth.clamp((hot ? 1f : 0f) - heat, -0.02f, 0.02f);
        float ticks = getSequenceTicks(0);
        // Idle charge while formed with a crystal but not in the sequence.
        float idleCharge = formed && hasCrystal ? 0.25f : 0f;
        // During the sequence, charge runs from 0.25 up to 1. Outside it, charge rests at 0.25
        // when formed with a crystal, and 0 otherwise.
        float target = ticks >= 0f ? 0.25f + 0.75f * PowerUpSequence.crystalCharge(ticks) : idleCharge;
        // Charge moves at most 0.04 per tick, about 25 ticks for the full range.
        charge += Mth.clamp(target - charge, -0.04f, 0.04f);
        // Degrees per tick: 1.5 at no charge, up to 17.5 at full charge.
        spin += 1.5f + 16f * charge;
        if (spin > 360f) {
            spin -= 360f;
            // prevSpin is wrapped along with spin, so the render lerp doesn't sweep back a whole
            // turn.
            prevSpin -= 360f;
        }
        boolean powered = powerUpStart != POWERED_DOWN;
        if (powered && hasCrystal) {
            powerUpEffects(lastSequenceTicks, ticks);
        } else if (wasPowered && hasCrystal) {
            Vec3 center = getCrystalCenter();
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.BLOCKS, 1.2f, 0.8f, false);
        }
        wasPowered = powered;
        // -1 marks powered down. crossedEvery then skips the first powered tick, and crossed
        // treats every boundary as not yet reached.
        lastSequenceTicks = powered ? ticks : -1f;
        if (!beaming || !hasCrystal) return;
        var random = level.getRandom();
        Vec3 center = getCrystalCenter();
        // Motes drawn into the crystal.
        Vec3 start = center.add(random.nextGaussian() * 0.6, random.nextGaussian() * 0.6, random.nextGaussian() * 0.6);
        Vec3 vel = center.subtract(start).scale(0.1);
        level.addParticle(ParticleTypes.END_ROD, start.x, start.y, start.z, vel.x, vel.y, vel.z);
        if (level.getGameTime() % 20 == 0) {
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 0.6f, 1.6f, false);
        }
        if (hot) hotEffects(random, center);
    }

    /** Smoke, small flames and a periodic sizzle while running hot. */
    private void hotEffects(RandomSource random, Vec3 center) {
        // About one tick in three gets smoke, a quarter of it large. Flames come about one tick in
        // ten.
        if (random.nextInt(3) == 0) {
            level.addParticle(
                    random.nextInt(4) == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                    center.x + random.nextGaussian() * 0.25,
                    center.y + random.nextGaussian() * 0.25,
                    center.z + random.nextGaussian() * 0.25, 0, 0.04, 0);
        }
        if (random.nextInt(10) == 0) {
            level.addParticle(ParticleTypes.SMALL_FLAME,
                    center.x + random.nextGaussian() * 0.2,
                    center.y + random.nextGaussian() * 0.2,
                    center.z + random.nextGaussian() * 0.2, 0, 0.01, 0);
        }
        if (level.getGameTime() % 50 == 0) {
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.15f, 1.6f, false);
        }
    }

    /** Client-side sounds and particles for the power-up sequence. */
    private void powerUpEffects(float before, float now) {
        // Nothing to play once the sequence has completed.
        if (now >= T_FULL && before >= T_FULL) return;
        var random = level.getRandom();
        Vec3 center = getCrystalCenter();
        float charge = PowerUpSequence.crystalCharge(now);

        // The crystal gathers: END_ROD motes converge, and the resonance quickens
        // with the charge.
        if (now >= T_CHARGE && now < T_FLASH) {
            // The resonance quickens with charge: every 8 ticks below 0.5, every 5 below 0.85,
            // then every 3.
            int every = charge < 0.5f ? 8 : charge < 0.85f ? 5 : 3;
            if (crossedEvery(before, now, every)) {
                level.playLocalSound(center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.BLOCKS, 0.6f + 0.6f * charge, 0.5f + 1.5f * charge, false);
            }
            if (crossedEvery(before, now, 20)) {
                level.playLocalSound(center.x, center.y, center.z, SoundEvents.RESPAWN_ANCHOR_CHARGE,
                        SoundSource.BLOCKS, 0.8f, 0.6f + 0.8f * charge, false);
            }
            // One to five motes per tick, rising with charge.
            for (int i = 0; i < 1 + (int) (charge * 4f); i++) {
                Vec3 start = center.add(random.nextGaussian() * 1.5, random.nextGaussian() * 1.2,
                        random.nextGaussian() * 1.5);
                Vec3 vel = center.subtract(start).scale(0.12);
                level.addParticle(ParticleTypes.END_ROD, start.x, start.y, start.z, vel.x, vel.y, vel.z);
            }
        }
        // crossed ignores boundaries more than 5 ticks behind. A client that joins at tick 150
        // (before = -1) doesn't replay the 60 and 140 cues.
        if (crossed(before, now, T_CHARGE)) {
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 1.2f, 1.4f, false);
        }
        if (crossed(before, now, T_MANIFEST)) {
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.BLOCKS, 1.2f, 0.6f, false);
        }
        // The flash: a boom, a white flash and a burst of motes.
        if (crossed(before, now, T_FLASH)) {
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.BLOCKS, 2.5f, 1.3f, false);
            level.playLocalSound(center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.BLOCKS, 2f, 2f, false);
            level.addParticle(ColorParticleOption.create(
                    ParticleTypes.FLASH, 0xFFFFFFFF), center.x, center.y, center.z, 0, 0, 0);
            for (int i = 0; i < 40; i++) {
                Vec3 dir = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.5 + 0.6,
                        random.nextGaussian()).scale(0.25);
                level.addParticle(ParticleTypes.END_ROD, center.x, center.y, center.z,
                        dir.x, dir.y, dir.z);
            }
        }
    }

    /** Whether [before, now] crossed {@code tick}, and no more than 5 ticks ago. */
    public static boolean crossed(float before, float now, int tick) {
        // Fires once, on the first sample at or past the tick. A sample more than 5 ticks late
        // skips the cue.
        return before < tick && now >= tick && now - tick < 5;
    }

    /** Whether a multiple of {@code every} was crossed since {@code before}. */
    public static boolean crossedEvery(float before, float now, int every) {
        // Counts multiples by floor. With every = 8, going from 15.9 to 16.1 moves from 1 to 2 and
        // fires. A negative before means no previous sample, so it never fires.
        return before >= 0 && Mth.floor(now / every) > Mth.floor(before / every);
    }

    /** Spacing of the beam rings; tighter from the third tier up. */
    public static float ringSpacing(QuarryTier tier) {
        // Ordinal 2 and up is the third tier onward.
        return tier.ordinal() >= 2 ? 8.5f : 12f;
    }

    /** Every fifth ring is a big one. */
    public static boolean isBigRing(long ring) {
        // floorMod keeps negative ring indices on the same every-fifth pattern.
        return Math.floorMod(ring, BIG_RING_EVERY) == 0;
    }

    /** Speed of the beam rings; faster from the third tier up. */
    public static float ringSpeed(QuarryTier tier) {
        return tier.ordinal() >= 2 ? 0.85f : 0.6f;
    }

    // --- client-only visual accessors ---

    public float getSpin(float partialTick) {
        return Mth.lerp(partialTick, prevSpin, spin);
    }

    /** 0-1 charge level. */
    public float getCharge(float partialTick) {
        return Mth.lerp(partialTick, prevCharge, charge);
    }

    /** Heat 0-1: rises while running hot, cooling after. */
    public float getHeat(float partialTick) {
        return Mth.lerp(partialTick, prevHeat, heat);
    }

    /** Where the uplink beam is drawn to: the pad's mirror position, or null without a pad. */
    @Nullable
    public Vec3 getUplinkTarget(float partialTick) {
        LaunchPadBlockEntity pad = getSatellitePad();
        return pad != null ? pad.getMirrorWorldPos(partialTick) : null;
    }

    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            // Old and new states are the same. The call only asks for this block entity's update
            // to reach watching clients. Nothing is sent from the client side.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- persistence ---

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        saveSynced(tag);
        // The crystal is written only when present. A full load without it reads back an empty
        // seat.
        if (!crystal.isEmpty()) tag.store(CRYSTAL, ItemStack.CODEC, crystal);
        // The wear buffer is not synced state — it lives only here.
        tag.putInt(WEAR_BLOCKS, wearBlocks);
        // The wear buffer and controller position go only into the full save. The update tag is
        // built from saveSynced alone.
        tag.storeNullable(CONTROLLER_POS, BlockPos.CODEC, controllerPos);
        // "Powered up" survives a reload — the resume grace absorbs the gap.
        if (powerUpStart != POWERED_DOWN) tag.putLong(POWER_UP_START, powerUpStart);
    }

    private void saveSynced(ValueOutput tag) {
        tag.putBoolean(HAS_CRYSTAL, hasCrystal);
        tag.putBoolean(VOID_CRYSTAL, voidCrystal);
        tag.putBoolean(FORMED, formed);
        tag.putBoolean(BEAMING, beaming);
        tag.putBoolean(HOT, hot);
        tag.putInt(BEAM_TIER, beamTier.ordinal());
        tag.storeNullable(SATELLITE_POS, BlockPos.CODEC, satellitePos);
        tag.store(DISHES, Codec.LONG.listOf(), dishes.stream().map(BlockPos::asLong).toList());
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        hasCrystal = tag.getBooleanOr(HAS_CRYSTAL, false);
        voidCrystal = tag.getBooleanOr(VOID_CRYSTAL, false);
        formed = tag.getBooleanOr(FORMED, false);
        beaming = tag.getBooleanOr(BEAMING, false);
        hot = tag.getBooleanOr(HOT, false);
        // floorMod wraps an out-of-range ordinal into the tier list rather than throwing.
        beamTier = QuarryTier.values()[Math.floorMod(tag.getIntOr(BEAM_TIER, 0),
                QuarryTier.values().length)];
        satellitePos = tag.read(SATELLITE_POS, BlockPos.CODEC).orElse(null);
        // An update tag always carries this key, and POWERED_DOWN is passed through as-is. The
        // grace flag is only read by serverTick.
        tag.getLong(POWER_UP_START).ifPresent(start -> {
            powerUpStart = start;
            // Give the controller a grace window before power can drop after a load.
            resumeGrace = true;
        });
        // The dish list is replaced, not merged, and the stale cache is dropped with it.
        dishes.clear();
        activeDishes = null;
        tag.read(DISHES, Codec.LONG.listOf())
                .ifPresent(list -> list.forEach(packed -> dishes.add(BlockPos.of(packed))));
        // When the key is absent, the current controller position is kept.
        controllerPos = tag.read(CONTROLLER_POS, BlockPos.CODEC).orElse(controllerPos);
        // Only a full save carries the wear buffer and the crystal; client update
        // tags leave them as they are.
        wearBlocks = tag.getIntOr(WEAR_BLOCKS, wearBlocks);
        // Only a full save writes the wear key, so its presence marks a full load. The crystal is
        // read, and its flags rebuilt from the stack, only then.
        if (tag.getInt(WEAR_BLOCKS).isPresent()) {
            crystal = tag.read(CRYSTAL, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            hasCrystal = !crystal.isEmpty();
            voidCrystal = crystal.getItem() instanceof VoidLaserCrystalItem;
        }
    }

    // --- server-to-client sync ---

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Problems from writing the tag are logged under this block entity's path.
        try (ProblemReporter.ScopedCollector scoped =
                new ProblemReporter.ScopedCollector(problemPath(), ZenreRel.LOGGER)) {
            TagValueOutput tag = TagValueOutput.createWithContext(scoped, registries);
            saveSynced(tag);
            // Always sent, so the client also learns when power drops.
            tag.putLong(POWER_UP_START, powerUpStart);
            return tag.buildResult();
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the synced fields and the power-up
        // start.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
