/*
 * Jade tooltip component for the quarry's blocks on the client. It drops the universal energy
 * entry and appends the status lines that StatusDataProvider encoded on the server. The shared UID
 * is what ties that server provider to this one.
 */
package com.zenrerel.compat.jade;

import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;

/**
 * Client side of the Jade compat. Decodes {@link StatusDataProvider}'s
 * stream and adds the lines, removing Jade's universal energy bar.
 */
public enum StatusProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final Identifier UID = Identifier.fromNamespaceAndPath("ender_laser_quarry", "status");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
        // An empty Optional means nothing decoded, and then no lines are added.
        StatusDataProvider.INSTANCE.decodeFromData(accessor)
                .ifPresent(lines -> lines.forEach(tooltip::add));
    }

    @Override
    public int getDefaultPriority() {
        return 5000;
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
