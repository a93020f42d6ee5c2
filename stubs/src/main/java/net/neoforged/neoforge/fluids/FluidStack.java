// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

/** An amount of a fluid, in millibuckets; like an ItemStack for fluids. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0, true);

    /** Encodes a stack as its fluid id and amount; an empty stack round-trips to {@link #EMPTY}. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(FluidStack::fluidId),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(i, FluidStack::fromId));

    /** Like {@link #OPTIONAL_CODEC}, but an empty stack is an error. */
    public static final Codec<FluidStack> CODEC = OPTIONAL_CODEC.validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "A fluid stack may not be empty here") : DataResult.success(stack));

    /**
     * Both fields are always written, id first, whereas NeoForge writes the amount first and
     * nothing more for an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, FluidStack::fluidId,
            ByteBufCodecs.VAR_INT, FluidStack::getAmount,
            FluidStack::fromId);

    private final @Nullable Fluid fluid;
    /**
     * The fields are final, so this stack cannot change, unlike NeoForge's, which has setAmount,
     * grow and shrink.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, false);
    }

    private FluidStack(@Nullable Fluid fluid, int amount, boolean empty) {
        this.fluid = empty ? null : fluid;
        this.amount = empty ? 0 : amount;
    }

    private static FluidStack fromId(Identifier id, int amount) {
        Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0 ? EMPTY : new FluidStack(fluid, amount);
    }

    private Identifier fluidId() {
        return BuiltInRegistries.FLUID.getKey(getFluid());
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() || amount <= 0 ? EMPTY : new FluidStack(fluid, amount);
    }

    public boolean is(Fluid fluid) {
        return getFluid() == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.is(tag);
    }

    /** The fluid's name, from the translation key {@code fluid_type.<namespace>.<path>}. */
    public Component getHoverName() {
        Identifier id = fluidId();
        return Component.translatable("fluid_type." + id.getNamespace() + "." + id.getPath());
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    /** Same fluid (the stand-in's fluid stacks carry no components). */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    /** A hash that agrees with {@link #isSameFluidSameComponents}. */
    public static int hashFluidAndComponents(FluidStack stack) {
        return stack.isEmpty() ? 0 : stack.getFluid().hashCode();
    }

    /** Same fluid, components and amount. */
    public static boolean matches(FluidStack first, FluidStack second) {
        return isSameFluidSameComponents(first, second) && first.getAmount() == second.getAmount();
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidStack[empty]" : amount + " " + fluidId();
    }
}
