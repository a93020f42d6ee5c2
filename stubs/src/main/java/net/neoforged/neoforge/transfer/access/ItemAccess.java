// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.access;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Where an item that offers a capability sits (a player's hand, a lone stack), so that the item's
 * handler can swap it for another item, such as a filled bucket for an empty one, in a transaction.
 */
public interface ItemAccess {
    /** The item currently there. */
    ItemResource getResource();

    /** How many of it are there. */
    int getAmount();

    /** Puts items there (or beside it); returns how many were taken. */
    int insert(ItemResource resource, int amount, TransactionContext transaction);

    /** Takes items of the resource from there; returns how many. */
    int extract(ItemResource resource, int amount, TransactionContext transaction);

    /** Replaces {@code amount} of the current item with as many of the new one; returns how many were swapped. */
    default int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        ItemResource current = getResource();
        if (current.isEmpty() || amount <= 0) {
            return 0;
        }
        int taken = extract(current, amount, transaction);
        // When the insert takes fewer items than were extracted, the extracted items stay taken
        // and the smaller count is returned in this stub; NeoForge instead does the swap in a
        // nested transaction and commits it only when every extracted item went back in, otherwise
        // returning 0.
        return taken == 0 ? 0 : insert(newResource, taken, transaction);
    }

    /**
     * The item in a player's hand: taken items leave the hand, given items go into the hand when it
     * is empty or holds the same item, otherwise into the inventory (or are dropped) once the root
     * transaction commits. A player with infinite materials (creative) keeps what is taken and only
     * gets items not already in the inventory.
     */
    static ItemAccess forPlayerInteraction(Player player, InteractionHand hand) {
        return new PlayerAccess(player, hand);
    }

    /** A lone stack, changed in place; items that do not fit on it are refused. */
    static ItemAccess forStack(ItemStack stack) {
        return new StackAccess(stack);
    }

    /** The player's hand, journaled with the items still to hand over. */
    final class PlayerAccess extends SnapshotJournal<PlayerAccess.State> implements ItemAccess {
        record State(ItemStack hand, List<ItemStack> given) {
        }

        private final Player player;
        private final InteractionHand hand;
        private final List<ItemStack> given = new ArrayList<>();

        private PlayerAccess(Player player, InteractionHand hand) {
            this.player = player;
            this.hand = hand;
        }

        private ItemStack stack() {
            return player.getItemInHand(hand);
        }

        @Override
        public ItemResource getResource() {
            return ItemResource.of(stack());
        }

        @Override
        public int getAmount() {
            return stack().getCount();
        }

        @Override
        public int insert(ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            if (player.hasInfiniteMaterials()) {
                if (!player.getInventory().contains(resource.toStack())) {
                    given.add(resource.toStack(1));
                }
                return amount;
            }
            ItemStack current = stack();
            int left = amount;
            if (current.isEmpty()) {
                int put = Math.min(left, resource.getMaxStackSize());
                player.setItemInHand(hand, resource.toStack(put));
                left -= put;
            } else if (resource.matches(current)) {
                int put = Math.min(left, current.getMaxStackSize() - current.getCount());
                if (put > 0) {
                    player.setItemInHand(hand, current.copyWithCount(current.getCount() + put));
                    left -= put;
                }
            }
            while (left > 0) {
                int put = Math.min(left, resource.getMaxStackSize());
                given.add(resource.toStack(put));
                left -= put;
            }
            return amount;
        }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            ItemStack current = stack();
            if (resource.isEmpty() || amount <= 0 || !resource.matches(current)) {
                return 0;
            }
            int taken = Math.min(amount, current.getCount());
            if (!player.hasInfiniteMaterials()) {
                updateSnapshots(transaction);
                player.setItemInHand(hand, current.copyWithCount(current.getCount() - taken));
            }
            return taken;
        }

        @Override
        protected State createSnapshot() {
            return new State(stack().copy(), List.copyOf(given));
        }

        @Override
        protected void revertToSnapshot(State snapshot) {
            player.setItemInHand(hand, snapshot.hand());
            given.clear();
            given.addAll(snapshot.given());
        }

        @Override
        protected void onRootCommit(State originalState) {
            for (ItemStack stack : given) {
                player.getInventory().placeItemBackInInventory(stack);
            }
            given.clear();
        }
    }

    /** A lone stack changed in place. */
    final class StackAccess extends SnapshotJournal<ItemStack> implements ItemAccess {
        private ItemStack stack;

        private StackAccess(ItemStack stack) {
            this.stack = stack;
        }

        @Override
        public ItemResource getResource() {
            return ItemResource.of(stack);
        }

        @Override
        public int getAmount() {
            return stack.getCount();
        }

        @Override
        public int insert(ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            int room = stack.isEmpty() ? resource.getMaxStackSize()
                    : resource.matches(stack) ? stack.getMaxStackSize() - stack.getCount() : 0;
            int put = Math.min(room, amount);
            if (put > 0) {
                updateSnapshots(transaction);
                stack = resource.toStack(stack.getCount() + put);
            }
            return put;
        }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0 || !resource.matches(stack)) {
                return 0;
            }
            int taken = Math.min(amount, stack.getCount());
            updateSnapshots(transaction);
            stack = stack.copyWithCount(stack.getCount() - taken);
            return taken;
        }

        @Override
        protected ItemStack createSnapshot() {
            return stack.copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            stack = snapshot;
        }
    }
}
