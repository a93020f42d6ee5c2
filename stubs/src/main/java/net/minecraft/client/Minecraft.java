// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The single-player client: the client level (mirroring the server's), the local player, the open
 * screen, and the frame that calls the block-entity renderers. The start sets the server
 * ({@link #setSingleplayerServer}), fills {@link #level}, {@link #player} and {@link #gameMode},
 * calls {@link #loadRenderers}, then {@link #tick()} after each server tick and {@link #renderFrame}
 * for a frame.
 */
public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public @Nullable MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Options options = new Options();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private EntityModelSet entityModels = EntityModelSet.EMPTY;
    private final MultiBufferSource.BufferSource lastFrame = new MultiBufferSource.BufferSource();
    private @Nullable MinecraftServer singleplayerServer;
    private boolean shiftDown;
    private boolean controlDown;
    /** The GUI size screens are laid out in (a 1920 by 1080 window at GUI scale 4). */
    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;

    /** The client; made on first use, so code that only asks for it works before the start. */
    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** The server running in this JVM, or null before one starts. */
    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Seam for the start: the server this client plays on. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public boolean hasControlDown() {
        return controlDown;
    }

    /** Sets which modifier keys are held (the window reports them in the game). */
    public void setModifierKeys(boolean shift, boolean control) {
        this.shiftDown = shift;
        this.controlDown = control;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    /**
     * Bakes the model layers and builds one renderer per registered block-entity type (the game
     * does this when resources load). Call after the layer and renderer registration events.
     */
    public void loadRenderers(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        layers.forEach((location, definition) -> roots.put(location, definition.get()));
        entityModels = new EntityModelSet(roots);
        blockEntityRenderDispatcher.reload(entityModels, font);
        modelManager.loadItemModels(entityModels);
    }

    /** Shows a screen (null closes the open one); the old screen is told it was removed. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A null screen stays null here even with no level or a dead player, whereas the game
        // opens its title or death screen instead.
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        } else if (player != null && player.containerMenu != player.inventoryMenu) {
            player.containerMenu = player.inventoryMenu;
        }
    }

    /**
     * One client tick, with NeoForge's tick events around it: the open screen ticks, the client level
     * takes the server level's changes and its block entities tick. Run it between server ticks.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            // The client level takes changes straight from the server level of the same dimension,
            // not from network packets as in the game; with no server or no such level, only its
            // block entities tick.
            ServerLevel source = singleplayerServer != null ? singleplayerServer.getLevel(level.dimension()) : null;
            if (source != null) {
                level.mirror(source);
            }
            level.tickBlockEntities();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Draws one frame at the given partial tick: every loaded block entity with a renderer is
     * extracted and submitted, then the submissions are drawn into buffers that record their
     * vertices ({@link #lastFrame()}), and the open screen records its draw calls.
     *
     * @return what the open screen drew, or null without a screen
     */
    public @Nullable GuiGraphicsExtractor renderFrame(float partialTick, int mouseX, int mouseY) {
        deltaTracker.setPartialTick(partialTick);
        lastFrame.endBatch();
        if (level != null) {
            Camera camera = gameRenderer.getMainCamera();
            if (player != null) {
                // The camera sits at the player's eye position without interpolating by
                // partialTick, whereas the game's camera moves smoothly between ticks.
                camera.setPosition(player.getEyePosition());
            }
            CameraRenderState cameraState = new CameraRenderState();
            cameraState.pos = camera.position();
            cameraState.blockPos = BlockPos.containing(cameraState.pos.x, cameraState.pos.y, cameraState.pos.z);
            cameraState.initialized = true;
            SubmitNodeStorage storage = new SubmitNodeStorage();
            PoseStack poseStack = new PoseStack();
            for (BlockEntity blockEntity : level.blockEntitiesForRender()) {
                blockEntityRenderDispatcher.submit(blockEntity, partialTick, poseStack, storage, cameraState);
            }
            if (player != null) {
                submitHeldItem(player.getMainHandItem(), poseStack, storage);
            }
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, storage));
            storage.drawInto(lastFrame);
        }
        if (screen == null) {
            return null;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }

    /** The item in the player's main hand, drawn in front of the camera by its item model's special renderer. */
    @SuppressWarnings("unchecked")
    private void submitHeldItem(ItemStack stack, PoseStack poseStack, SubmitNodeStorage storage) {
        SpecialModelRenderer<Object> special = (SpecialModelRenderer<Object>) modelManager.getSpecialItemModel(stack.getItem());
        // Items without a special model renderer are not drawn at all here, whereas the game draws
        // any held item through its item renderer.
        if (stack.isEmpty() || special == null) {
            return;
        }
        poseStack.pushPose();
        // This offset is fixed, with none of the bobbing, swing or equip motion the game applies.
        poseStack.translate(0.56F, -0.52F, -0.72F);
        // Light is always full bright here; the game uses the light at the player.
        special.submit(special.extractArgument(stack), poseStack, storage, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, stack.hasFoil(), 0);
        poseStack.popPose();
    }

    /** The vertices the last frame drew, by render type. */
    public MultiBufferSource.BufferSource lastFrame() {
        return lastFrame;
    }
}
