// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.filter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A filter item's settings, kept in its {@code EIODataComponents.ITEM_FILTER} component: the
 * entries it matches (empty stacks are unused entries) and whether it lets the matches through
 * (whitelist) or stops them.
 */
public record ItemFilterData(List<ItemStack> matches, boolean blacklist) implements ItemFilter {
    public static final ItemFilterData EMPTY = new ItemFilterData(List.of(), false);

    public static final Codec<ItemFilterData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("matches").forGetter(ItemFilterData::matches),
            Codec.BOOL.optionalFieldOf("blacklist", false).forGetter(ItemFilterData::blacklist)
    ).apply(i, ItemFilterData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemFilterData> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public ItemFilterData {
        matches = List.copyOf(matches);
    }

    @Override
    public ItemStack test(@Nullable Level level, ItemStack stack) {
        boolean matched = matches.stream().anyMatch(m -> !m.isEmpty() && ItemStack.isSameItem(m, stack));
        return matched != blacklist ? stack : ItemStack.EMPTY;
    }
}
