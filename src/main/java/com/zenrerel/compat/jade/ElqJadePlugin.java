/*
 * Registers the mod with Jade on both sides. The common pass attaches one data provider to six
 * block entity classes, and the client pass attaches one tooltip component to the six matching
 * block classes. The two lists pair up machine by machine, so a machine added to one list belongs
 * in the other as well.
 */
package com.zenrerel.compat.jade;

import com.zenrerel.content.controller.QuarryControllerBlock;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlock;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlock;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.obelisk.CrystalObeliskBlock;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.port.StructurePortBlock;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.content.radar.GroundRadarBlock;
import com.zenrerel.content.radar.GroundRadarBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade integration: status tooltips for the mod's machine and multiblock blocks.
 */
@WailaPlugin
public class ElqJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // The single StatusDataProvider instance is registered once for each of the six entity
        // classes.
        for (Class<?> entity : new Class<?>[]{
                QuarryControllerBlockEntity.class, CrystalObeliskBlockEntity.class,
                SatelliteDishBlockEntity.class, LaunchPadBlockEntity.class,
                GroundRadarBlockEntity.class, StructurePortBlockEntity.class}) {
            registration.registerBlockDataProvider(StatusDataProvider.INSTANCE, entity);
        }
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Client components are keyed by block class rather than by block entity class, and all
        // six share StatusProvider.INSTANCE.
        registration.registerBlockComponent(StatusProvider.INSTANCE, QuarryControllerBlock.class);
        registration.registerBlockComponent(StatusProvider.INSTANCE, CrystalObeliskBlock.class);
        registration.registerBlockComponent(StatusProvider.INSTANCE, SatelliteDishBlock.class);
        registration.registerBlockComponent(StatusProvider.INSTANCE, LaunchPadBlock.class);
        registration.registerBlockComponent(StatusProvider.INSTANCE, GroundRadarBlock.class);
        registration.registerBlockComponent(StatusProvider.INSTANCE, StructurePortBlock.class);
    }
}
