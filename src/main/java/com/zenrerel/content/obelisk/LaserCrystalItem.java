package com.zenrerel.content.obelisk;

import com.zenrerel.ZenreRel;
import com.zenrerel.config.QuarryConfig;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.Tiered;
import com.zenrerel.content.Tooltips;
import com.zenrerel.content.controller.MiningRules;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The laser crystal, in one of three tiers. It can carry Silk Touch, Fortune, Unbreaking and Mending,
 * and is repaired with the items in its tier's repair tag. Broken and worn crystals say so in their
 * tooltip.
 */
public class LaserCrystalItem extends Item implements Tiered {
    private final QuarryTier tier;

    /** Enchantability given to the item properties. */
    private static final int ENCHANTMENT_VALUE = 15;

    /** Durability of each crystal tier. */
    public static final int PULSATING_DURABILITY = 3000;

    public static final int LASER_DURABILITY = 7500;

    public static final int VOID_DURABILITY = 26000;

    public LaserCrystalItem(QuarryTier tier, Properties properties) {
        // Each tier repairs from its own item tag, crystal_repair/<tier id>.
        super(properties
                .enchantable(ENCHANTMENT_VALUE)
                .repairable(TagKey.create(
                        Registries.ITEM,
                        ZenreRel.rl("crystal_repair/" + tier.id()))));
        this.tier = tier;
    }

    @Override
    public QuarryTier getTier() {
        return tier;
    }

    /** A basic-tier crystal powers only a basic controller; the other tiers work with any. */
    public boolean worksWith(QuarryTier controller) {
        // For example, a basic crystal fails in an enhanced controller, while an enhanced crystal
        // works in a basic one.
        return tier != QuarryTier.BASIC || controller == QuarryTier.BASIC;
    }

    /** Blocks mined per point of durability, from the config. */
    public int blocksPerPoint() {
        return switch (tier) {
            case BASIC -> QuarryConfig.PULSATING_BLOCKS_PER_POINT.getAsInt();
            case ENHANCED -> QuarryConfig.LASER_BLOCKS_PER_POINT.getAsInt();
            case ENDER -> QuarryConfig.VOID_BLOCKS_PER_POINT.getAsInt();
        };
    }

    /** Broken once at most one point of durability is left. */
    public static boolean isBroken(ItemStack stack) {
        // With a maximum of 3000, the crystal is broken from 2999 damage on. A non-damageable
        // stack is never broken.
        return stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage() - 1;
    }

    /** At or under the configured percentage of durability left. */
    public static boolean isWorn(ItemStack stack) {
        // Computed in long to avoid overflow. For example, with a maximum of 7500 and a configured
        // 10%, 750 or fewer points left counts as worn.
        return stack.isDamageableItem()
                && (long) (stack.getMaxDamage() - stack.getDamageValue()) * 100
                <= (long) stack.getMaxDamage() * QuarryConfig.CRYSTAL_WORN_PERCENT.getAsInt();
    }

    /** Always glints. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    /** Primary item for the laser enchantments except Mending. */
    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        // Mending is still accepted through supportsEnchantment but is not treated as primary.
        return isLaserEnchantment(enchantment) && !enchantment.is(Enchantments.MENDING);
    }

    /** Accepts the laser enchantments on a single crystal. */
    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Stacked crystals take no enchantments.
        return stack.getCount() == 1 && isLaserEnchantment(enchantment);
    }

    private static boolean isLaserEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.is(Enchantments.SILK_TOUCH)
                || enchantment.is(Enchantments.FORTUNE)
                || enchantment.is(Enchantments.UNBREAKING)
                || enchantment.is(Enchantments.MENDING);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Tooltips.line("laser_crystal"));
        addState(stack, tooltip);
        if (Tooltips.details(flag, tooltip)) {
            if (tier == QuarryTier.BASIC) {
                tooltip.accept(Tooltips.line("pulsating_laser_crystal.tier"));
            }
            addDetails(stack, tooltip);
        }
    }

    /** Enchantment cost and broken or worn state of this crystal. */
    protected static void addState(ItemStack stack, Consumer<Component> tooltip) {
        // The cost multiplier for these enchantments; a plain crystal shows none.
        if (!stack.getEnchantments().isEmpty()) {
            tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.laser_crystal.enchant_cost",
                            formatMultiplier(MiningRules.enchantCostScale(stack.getEnchantments())))
                    .withStyle(ChatFormatting.GOLD));
        }
        // Broken is checked first, so a broken crystal never also shows as worn.
        if (isBroken(stack)) {
            tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.laser_crystal.broken")
                    .withStyle(ChatFormatting.RED));
        } else if (isWorn(stack)) {
            tooltip.accept(Component.translatable("tooltip.ender_laser_quarry.laser_crystal.worn")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    protected static void addDetails(ItemStack stack, Consumer<Component> tooltip) {
        if (stack.getEnchantments().isEmpty()) {
            tooltip.accept(Tooltips.line("laser_crystal.enchantable"));
        }

        // addDetails is static and takes any stack, so the tier lookup needs this check.
        if (stack.getItem() instanceof LaserCrystalItem crystal) {
            tooltip.accept(Tooltips.line("laser_crystal.wear", crystal.blocksPerPoint()));
        }

        tooltip.accept(Tooltips.line("laser_crystal.repair"));
    }

    /** Up to two decimals, formatted the same in every locale. */
    public static String formatMultiplier(double multiplier) {
        // For example, 1.5 becomes "1.5", 2.0 becomes "2" and 1.256 becomes "1.26". Locale.ROOT
        // keeps "." as the separator. A new formatter is made per call because DecimalFormat is
        // not thread-safe to share.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(multiplier);
    }
}
