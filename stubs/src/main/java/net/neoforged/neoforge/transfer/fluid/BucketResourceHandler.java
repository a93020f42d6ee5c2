// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid handler of a bucket: one bucket of fluid at a time, emptied by swapping the bucket for
 * an empty one and filled by swapping an empty bucket for the fluid's bucket.
 */
public class BucketResourceHandler implements ResourceHandler<FluidResource> {
    public static final int BUCKET_VOLUME = 1000;

    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    /** The fluid a bucket item holds, or EMPTY. */
    private static Fluid content(Item item) {
        return item instanceof BucketItem bucket ? bucket.content : Fluids.EMPTY;
    }

    /** The bucket item holding the fluid, or null when it has none. */
    private static @Nullable Item bucketOf(Fluid fluid) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BucketItem bucket && bucket.content == fluid) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        Fluid fluid = content(access.getResource().getItem());
        return fluid == Fluids.EMPTY ? FluidResource.EMPTY : FluidResource.of(fluid);
    }

    @Override
    public long getAmountAsLong(int index) {
        return getResource(index).isEmpty() ? 0 : BUCKET_VOLUME;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return BUCKET_VOLUME;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return !resource.isEmpty() && bucketOf(resource.getFluid()) != null;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index != 0 || amount < BUCKET_VOLUME || resource.isEmpty() || !access.getResource().is(Items.BUCKET)) {
            return 0;
        }
        Item filled = bucketOf(resource.getFluid());
        return filled != null && access.exchange(ItemResource.of(filled), 1, transaction) == 1 ? BUCKET_VOLUME : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (index != 0 || amount < BUCKET_VOLUME || resource.isEmpty() || !resource.equals(getResource(0))) {
            return 0;
        }
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? BUCKET_VOLUME : 0;
    }
}
