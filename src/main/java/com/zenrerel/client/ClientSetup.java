package com.zenrerel.client;

import com.zenrerel.ZenreRel;
import com.zenrerel.client.render.CrystalModel;
import com.zenrerel.client.render.CrystalObeliskRenderer;
import com.zenrerel.client.render.GroundRadarModel;
import com.zenrerel.client.render.GroundRadarRenderer;
import com.zenrerel.client.render.LaunchPadRenderer;
import com.zenrerel.client.render.QuarryControllerRenderer;
import com.zenrerel.client.render.RocketModel;
import com.zenrerel.client.render.SatelliteDishModel;
import com.zenrerel.client.render.SatelliteDishRenderer;
import com.zenrerel.client.render.SatelliteModel;
import com.zenrerel.client.screen.CrystalObeliskScreen;
import com.zenrerel.client.screen.LaunchPadScreen;
import com.zenrerel.client.screen.QuarryControllerScreen;
import com.zenrerel.client.screen.SatelliteDishScreen;
import com.zenrerel.content.Tooltips;
import com.zenrerel.init.ModBlockEntities;
import com.zenrerel.init.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;

/**
 * Client-only setup. The {@code value = Dist.CLIENT} flag guarantees this class is
 * only loaded on the physical client, so client-only imports (screens, rendering)
 * are safe to reference from here.
 *
 * <p>The handlers use {@link SubscribeEvent} and are discovered through the
 * {@link EventBusSubscriber} annotation.</p>
 */
@EventBusSubscriber(modid = ZenreRel.MOD_ID, value = Dist.CLIENT)
public final class ClientSetup {

    /** Runs once the client has finished loading — a place for general client setup. */
    @SubscribeEvent
    public static void clientSetup(final FMLClientSetupEvent event) {
        // Tooltips ask the client whether Shift is held.
        Tooltips.shiftDown = () -> Minecraft.getInstance().hasShiftDown();
    }

    /** Registers the quarry controller renderer's standalone models. */
    @SubscribeEvent
    public static void registerModels(final ModelEvent.RegisterStandalone event) {
        // Each key in MODELS is registered under modelId(key). The renderer must look the model up
        // by the same key, or it finds nothing.
        QuarryControllerRenderer.MODELS.forEach(
                key -> event.register(key, SimpleUnbakedStandaloneModel.simpleModelWrapper(
                        QuarryControllerRenderer.modelId(key))));
    }

    /**
     * Associates each {@link MenuType} with the {@link net.minecraft.client.gui.screens.Screen}
     * that renders it. The given factory builds the screen from (menu, inventory, title)
     * each time a container is opened with this menu type.
     */
    @SubscribeEvent
    public static void registerScreens(final RegisterMenuScreensEvent event) {
        // Each menu type gets exactly one screen factory. A menu type without one here has no
        // screen on the client.
        event.register(ModMenus.SATELLITE_DISH.get(),
                (menu, inventory, title) -> new SatelliteDishScreen(menu, inventory, title));
        event.register(ModMenus.QUARRY_CONTROLLER.get(),
                (menu, inventory, title) -> new QuarryControllerScreen(menu, inventory, title));
        event.register(ModMenus.LAUNCH_PAD.get(),
                (menu, inventory, title) -> new LaunchPadScreen(menu, inventory, title));
        event.register(ModMenus.CRYSTAL_OBELISK.get(),
                (menu, inventory, title) -> new CrystalObeliskScreen(menu, inventory, title));
    }

    /**
     * One renderer per block entity type. Launch pads drawn as ghosts by RemoteSatellites still
     * get their renderer through this registration.
     */
    @SubscribeEvent
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SATELLITE_DISH.get(),
                SatelliteDishRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LAUNCH_PAD.get(),
                LaunchPadRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GROUND_RADAR.get(),
                GroundRadarRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CRYSTAL_OBELISK.get(),
                CrystalObeliskRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.QUARRY_CONTROLLER.get(),
                QuarryControllerRenderer::new);
    }

    /** Registers each model's layer definition under its layer location. */
    @SubscribeEvent
    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Every LAYER must have a definition here before the renderers that build these models
        // from it are created.
        event.registerLayerDefinition(SatelliteDishModel.LAYER, SatelliteDishModel::createLayer);
        event.registerLayerDefinition(RocketModel.LAYER, RocketModel::createLayer);
        event.registerLayerDefinition(SatelliteModel.LAYER, SatelliteModel::createLayer);
        event.registerLayerDefinition(GroundRadarModel.LAYER, GroundRadarModel::createLayer);
        event.registerLayerDefinition(CrystalModel.LAYER, CrystalModel::createLayer);
    }

    /**
     * Static handlers only. This class is never instantiated.
     */
    private ClientSetup() {
    }
}
