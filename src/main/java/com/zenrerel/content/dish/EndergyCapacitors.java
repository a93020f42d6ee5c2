package com.zenrerel.content.dish;

import com.enderio.enderio.foundation.state.MachineState;
import com.zenrerel.content.QuarryStates;
import com.zenrerel.content.QuarryTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Handling of Endergy capacitors in satellite dishes. Endergy capacitors are recognised by
 * item namespace, so with Endergy absent every method falls back to a benign default and
 * this class never touches an Endergy type.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class EndergyCapacitors {

    /**
     * Used both as the mod id for the loaded check and as the item namespace that marks Endergy
     * items.
     */
    public static final String MOD_ID = "enderio_endergy";

    private static final String TOTEMIC = "totemic_capacitor";

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Whether the stack is an item of the Endergy mod, matched by item id. */
    public static boolean isEndergy(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Empty stacks are rejected before the registry lookup.
        return MOD_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }

    /** Whether a capacitor of this kind may be seated in a dish of this tier: non-Endergy always; an Endergy one only in an Ender dish. */
    public static boolean fits(QuarryTier dishTier, ItemStack stack) {
        // A non-Endergy capacitor fits every tier.
        return dishTier == QuarryTier.ENDER || !isEndergy(stack);
    }

    /** Whether this stack is a capacitor no tier will run - the Totemic. */
    public static boolean isUnsupported(ItemStack stack) {
        if (!isEndergy(stack)) {
            return false;
        }
        // The path is compared only after the namespace check, so another mod's totemic_capacitor
        // is not treated as unsupported.
        return TOTEMIC.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
    }

    /**
     * Why a capacitor cannot be used in this dish, as a state the editor should show.
     * {@code null} means it fits and can be seated.
     */
    public static @Nullable MachineState dishProblem(QuarryTier dishTier, ItemStack stack) {
        // Checked first, so a Totemic in a non-Ender dish reports unsupported rather than needing
        // an Ender dish.
        if (isUnsupported(stack)) {
            return QuarryStates.CAPACITOR_UNSUPPORTED;
        }
        return fits(dishTier, stack) ? null : QuarryStates.ENDERGY_NEEDS_ENDER_DISH;
    }

    /** Marks unsupported capacitors in their tooltip. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Runs for every tooltip. Items outside the Endergy namespace fall through at the cheap
        // namespace check.
        if (isUnsupported(event.getItemStack())) {
            event.getToolTip().add(Component.translatable("tooltip.ender_laser_quarry.capacitor_unsupported")
                    .withStyle(ChatFormatting.RED));
        }
    }

    /** The Endergy capacitors in strip order. */
    private static final List<String> STRIP_ORDER = List.of(
            "grainy_capacitor",
            "vivid_capacitor",
            "crystalline_capacitor",
            "melodic_capacitor",
            "stellar_capacitor",
            TOTEMIC
    );

    /** The strip index of the first Endergy capacitor. */
    public static final int FIRST_STRIP_INDEX = 4;

    /**
     * The position of this stack in the strip: {@link #FIRST_STRIP_INDEX} plus its place in
     * the strip order for an Endergy capacitor, {@code 0} for anything else.
     */
    public static int stripIndex(ItemStack stack) {
        if (!isEndergy(stack)) {
            return 0;
        }
        int position = STRIP_ORDER.indexOf(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
        // Examples: vivid gives 4 + 1 = 5, and Totemic gives 4 + 5 = 9. An Endergy item missing
        // from STRIP_ORDER gives 0, the same as a non-Endergy stack.
        return position < 0 ? 0 : FIRST_STRIP_INDEX + position;
    }

    private EndergyCapacitors() {
    }
}
