// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A player: profile, inventory, abilities and the open menu. The server player and the client
 * player extend it; they say whether the player is a spectator or creative, and carry messages
 * and opened menus across.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Sneaking asks blocks and items for their secondary use. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Looking through a spyglass. */
    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(Items.SPYGLASS);
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            inventory.setItem(Inventory.SLOT_OFFHAND, stack);
        }
    }

    /** A short message above the hotbar; the server player sends it to its client. */
    public void sendOverlayMessage(Component message) {
    }

    /** Drops a stack in front of the player as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        // throwRandomly is ignored and the entity gets no motion; Minecraft throws the stack along
        // the player's look, or in a random direction when the flag is set.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Opens a menu; only the server player can (it returns the new container id). */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** NeoForge: opens a menu whose client side reads the block position from the opening buffer. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /** NeoForge: opens a menu, writing extra data for the client side; only the server player can. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public boolean hasContainerOpen() {
        return containerMenu != inventoryMenu;
    }

    /** Closes the open menu; what is on the cursor goes back to the inventory. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
