// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.fml.loading;

import com.enderio.enderio.EnderIO;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.JadeRuntime;

/**
 * The stand-in game's start: does the host's part and no more. It loads the mods found on the
 * classpath (each {@code @Mod} class and {@code @EventBusSubscriber} class beside a
 * {@code META-INF/neoforge.mods.toml}), posts the registration and setup events, starts the
 * single-player server with its client, and logs one operator player in at spawn. {@link #main}
 * then runs the player's typed commands while the game ticks 20 times a second.
 */
public final class StandInGame {
    private static @Nullable StandInGame instance;

    /**
     * One bus serves every mod here, unlike NeoForge, where each mod has its own mod bus, so a
     * listener of one mod also receives the mod-bus events posted for any other mod.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<ModContainer> mods = new ArrayList<>();
    public final JadeRuntime jade;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    private StandInGame(Path worldPath) throws ReflectiveOperationException {
        Bootstrap.bootStrap();
        // The versions are fixed here, unlike NeoForge, which takes each mod's version from its
        // mod metadata.
        ModList.get().addMod(EnderIO.MODID, "8.0.0");
        ModList.get().addMod("jade", "20.0.0");
        EnderIO.init(modBus);
        List<Class<?>> classes = modClasses();
        List<IWailaPlugin> plugins = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                ModContainer container = new ModContainer(mod.value(), modBus);
                mods.add(container);
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                subscribe(type);
            }
            if (type.isAnnotationPresent(WailaPlugin.class)) {
                plugins.add((IWailaPlugin) type.getConstructor().newInstance());
            }
        }
        postRegistration();
        jade = JadeRuntime.load(plugins);

        server = new MinecraftServer(worldPath, 0L);
        client.setSingleplayerServer(server);
        ClientConnection connection = new ClientConnection();
        MinecraftServer.setClientLink(connection);
        server.startServer();
        ServerLevel overworld = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.getPlayerList().op(new net.minecraft.server.players.NameAndId(profile));
        server.getPlayerList().placeNewPlayer(player);
        ClientLevel level = new ClientLevel(overworld.dimension(), server.registryAccess(),
                overworld.dimensionTypeRegistration());
        client.level = level;
        client.player = new LocalPlayer(level, profile);
        client.player.setPos(player.getX(), player.getY(), player.getZ());
        client.gameMode = new MultiPlayerGameMode(() -> player);
        player.inventoryMenu.setSynchronizer(connection.synchronizer(client.player.inventoryMenu));
        player.inventoryMenu.sendAllDataToRemote();
    }

    /** The game of this JVM, started on first use (tests share it). */
    public static synchronized StandInGame get() {
        if (instance == null) {
            try {
                instance = new StandInGame(Files.createTempDirectory("elq-world"));
            } catch (Exception e) {
                throw new IllegalStateException("The game did not start", e);
            }
        }
        return instance;
    }

    /** Every class beside a {@code META-INF/neoforge.mods.toml}, loaded but not initialised. */
    private static List<Class<?>> modClasses() throws ClassNotFoundException {
        ClassLoader loader = StandInGame.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                    }
                }
            }
        } catch (java.io.IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the mods' classes", e);
        }
        return classes;
    }

    /**
     * Registers the static {@code @SubscribeEvent} methods of a subscriber class, each on the bus of
     * the event it takes: mod-bus events on the mod bus, the others on the game bus. This game has a
     * client, so subscribers of either side are registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener " + method + " failed", e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    /** The mod-bus events the host posts while it loads: registries, then setup, client last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void postRegistration() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.BLOCK, Registries.FLUID, Registries.ITEM));
        BuiltInRegistries.REGISTRY.registryKeySet().forEach(key -> {
            if (!order.contains(key)) order.add((ResourceKey) key);
        });
        for (ResourceKey key : order) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.getValue(key)));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        // All mods share modBus, so every setup listener runs once per loaded mod (twice with two
        // @Mod classes), not once as under NeoForge, which posts each mod's event only on that
        // mod's bus.
        for (ModContainer mod : mods) modBus.post(new FMLCommonSetupEvent(mod));
        for (ModContainer mod : mods) modBus.post(new FMLClientSetupEvent(mod));
        modBus.post(new RegisterMenuScreensEvent(MenuScreens.screens()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Map<net.minecraft.client.model.geom.ModelLayerLocation, java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> layers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<net.neoforged.neoforge.client.model.standalone.StandaloneModelKey<?>, net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel<?>> models = new HashMap<>();
        modBus.post(new ModelEvent.RegisterStandalone(models));
        modBus.post(new RegisterSpecialModelRendererEvent(SpecialModelRenderers.idMapper()));
        client.loadRenderers(layers);
        client.getModelManager().loadStandaloneModels(models);
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer(() -> true);
        client.tick();
    }

    /** Runs a line the player typed, as the player ({@code /} optional). */
    public void runCommand(String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Stops the server (its stopping and stopped events fire). */
    public void stop() {
        server.stopServer();
    }

    /**
     * The start command: the player's typed lines are read from standard input and run between
     * ticks, 20 ticks a second; {@code stop} or the end of input stops the server.
     */
    public static void main(String[] args) throws Exception {
        StandInGame game = new StandInGame(Files.createTempDirectory("elq-world"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.strip());
            } catch (java.io.IOException ignored) {
                // The end of input stops the game like "stop" does.
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready: type a command such as /elq demo, or stop.");
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if (line != null && line.equals("stop")) break;
            if (line != null && !line.isEmpty()) game.runCommand(line);
            game.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        game.stop();
        System.exit(0);
    }

    /**
     * The client end of the player's connection: a menu the server opens is built on the client
     * from the same opening data, its registered screen is shown, and the server menu's changes
     * reach the client menu.
     */
    private final class ClientConnection implements MinecraftServer.ClientLink {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ContainerSynchronizer openMenu(ServerPlayer serverPlayer, AbstractContainerMenu menu, Component title,
                RegistryFriendlyByteBuf extraData) {
            MenuType type = menu.getType();
            // Block changes sent before the menu reach the client first, as on a connection.
            client.level.mirror(server.getLevel(client.level.dimension()));
            AbstractContainerMenu clientMenu = type.create(menu.containerId, client.player.getInventory(),
                    new RegistryFriendlyByteBuf(extraData.copy(), server.registryAccess()));
            MenuScreens.open(type, clientMenu, title);
            return synchronizer(clientMenu);
        }

        /** Hands a server menu's changes to its client copy. */
        ContainerSynchronizer synchronizer(AbstractContainerMenu clientMenu) {
            return new ContainerSynchronizer() {
                @Override
                public void sendInitialData(AbstractContainerMenu m, List<ItemStack> items, ItemStack carried) {
                    clientMenu.initializeContents(m.getStateId(), items.stream().map(ItemStack::copy).toList(), carried.copy());
                }

                @Override
                public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                    clientMenu.setItem(slot, m.getStateId(), stack.copy());
                }

                @Override
                public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                    clientMenu.setCarried(stack.copy());
                }
            };
        }

        @Override
        public void closeMenu(ServerPlayer serverPlayer) {
            client.setScreen(null);
        }
    }
}
