// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.CachedUserNameToIdResolver;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game server: its registries, its levels (overworld, nether, end and one per
 * {@code data/<ns>/dimension/<name>.json} on the classpath) and its players. The start calls
 * {@link #startServer()}, then {@link #tickServer} 20 times a second, then {@link #stopServer()}.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static ClientLink clientLink = ClientLink.NONE;

    private final Path worldPath;
    private final long seed;
    private final RegistryAccess.Frozen registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Services services = new Services(new CachedUserNameToIdResolver());
    private final PackRepository packRepository = new PackRepository(List.of("vanilla", "mod_data"));
    private final Commands commands = new Commands();
    private @Nullable RecipeManager recipeManager;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private float smoothedTickTimeMillis;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldPath, long seed) {
        this.worldPath = worldPath;
        this.seed = seed;
        this.registries = createRegistries();
        TagLoader.loadAll(registries);
    }

    // --- registries ---

    private static RegistryAccess.Frozen createRegistries() {
        // Biomes, dimension types and enchantments are built from code here, and the level stem
        // registry starts empty. Minecraft loads these registries from its data packs.
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.stream().forEach(all::add);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Biomes.values().forEach((key, biome) -> Registry.register(biomes, key, biome));
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        Registry.register(dimensionTypes, BuiltinDimensionTypes.OVERWORLD, DimensionType.OVERWORLD);
        Registry.register(dimensionTypes, BuiltinDimensionTypes.NETHER, DimensionType.NETHER);
        Registry.register(dimensionTypes, BuiltinDimensionTypes.END, DimensionType.END);
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap((key, enchantment) -> Registry.register(enchantments, key, enchantment));
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        all.add(biomes);
        all.add(dimensionTypes);
        all.add(enchantments);
        all.add(stems);
        bindVanillaTags(biomes);
        return new RegistryAccess.ImmutableRegistryAccess(all).freeze();
    }

    private static void bindVanillaTags(MappedRegistry<Biome> biomes) {
        // Biome tags are bound in code to these few biomes only. In Minecraft they come from data
        // pack tag files with many more members.
        bind(biomes, BiomeTags.IS_NETHER, biomes, Biomes.NETHER);
        bind(biomes, BiomeTags.IS_END, biomes, Biomes.END);
        bind(biomes, BiomeTags.IS_OCEAN, biomes, List.of(Biomes.OCEAN));
        bind(biomes, BiomeTags.IS_RIVER, biomes, List.of(Biomes.RIVER));
        bind(biomes, BiomeTags.IS_FOREST, biomes, List.of(Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.DARK_FOREST));
        bind(biomes, BiomeTags.IS_TAIGA, biomes, List.of(Biomes.TAIGA));
        bind(biomes, BiomeTags.IS_JUNGLE, biomes, List.of(Biomes.JUNGLE));
        bind(biomes, BiomeTags.IS_BADLANDS, biomes, List.of(Biomes.BADLANDS));
        MappedRegistry<Block> blocks = (MappedRegistry<Block>) BuiltInRegistries.BLOCK;
        // Logs, leaves and wart blocks are bound as empty tags, and the other block tags list only
        // the blocks named here, so tag checks differ from Minecraft, whose tags come from data
        // files.
        bindBlocks(blocks, BlockTags.LOGS, List.of());
        bindBlocks(blocks, BlockTags.LEAVES, List.of());
        bindBlocks(blocks, BlockTags.WART_BLOCKS, List.of());
        bindBlocks(blocks, BlockTags.MINEABLE_WITH_AXE, List.of(Blocks.CHEST, Blocks.OAK_SIGN, Blocks.DARK_OAK_SIGN,
                Blocks.MUSHROOM_STEM, Blocks.RED_MUSHROOM_BLOCK, Blocks.BROWN_MUSHROOM_BLOCK));
        bindBlocks(blocks, Tags.Blocks.ORES, List.of(Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE, Blocks.IRON_ORE,
                Blocks.DEEPSLATE_IRON_ORE, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE, Blocks.GOLD_ORE,
                Blocks.DEEPSLATE_GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE, Blocks.LAPIS_ORE,
                Blocks.DEEPSLATE_LAPIS_ORE, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.EMERALD_ORE,
                Blocks.DEEPSLATE_EMERALD_ORE, Blocks.NETHER_QUARTZ_ORE, Blocks.NETHER_GOLD_ORE, Blocks.ANCIENT_DEBRIS));
    }

    private static void bind(MappedRegistry<Biome> registry, TagKey<Biome> tag, Registry<Biome> biomes,
            List<ResourceKey<Biome>> keys) {
        registry.bindTag(tag, keys.stream().map(key -> (Holder<Biome>) biomes.get(key).orElseThrow()).toList());
    }

    private static void bindBlocks(MappedRegistry<Block> registry, TagKey<Block> tag, List<Block> members) {
        registry.bindTag(tag, members.stream().map(registry::wrapAsHolder).toList());
    }

    public RegistryAccess.Frozen registryAccess() {
        return registries;
    }

    // --- levels ---

    /** The stems: the three vanilla dimensions, then every dimension JSON on the classpath. */
    private Map<ResourceKey<Level>, LevelStem> createStems() {
        Map<ResourceKey<Level>, LevelStem> stems = new LinkedHashMap<>();
        stems.put(Level.OVERWORLD, stem(RandomState.Kind.OVERWORLD));
        stems.put(Level.NETHER, stem(RandomState.Kind.NETHER));
        stems.put(Level.END, stem(RandomState.Kind.END));
        // Only the type string of each extra dimension JSON is read, and it picks one of three
        // built-in generators. A file naming a vanilla dimension is skipped. In Minecraft a data
        // pack dimension file sets its full generator and may replace a vanilla dimension.
        findDataFiles("dimension").forEach((id, json) -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            if (stems.containsKey(key)) return;
            String type = json.isJsonObject() && json.getAsJsonObject().has("type")
                    ? json.getAsJsonObject().get("type").getAsString() : "minecraft:overworld";
            stems.put(key, stem(switch (type) {
                case "minecraft:the_nether" -> RandomState.Kind.NETHER;
                case "minecraft:the_end" -> RandomState.Kind.END;
                default -> RandomState.Kind.OVERWORLD;
            }));
        });
        Registry<LevelStem> registry = registries.lookupOrThrow(Registries.LEVEL_STEM);
        stems.forEach((key, stem) -> Registry.register(registry, Registries.levelToLevelStem(key), stem));
        return stems;
    }

    /** A stem of the kind: its dimension type and a generator over the kind's biomes. */
    private LevelStem stem(RandomState.Kind kind) {
        Registry<DimensionType> types = registries.lookupOrThrow(Registries.DIMENSION_TYPE);
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        Holder<DimensionType> type = types.get(switch (kind) {
            case OVERWORLD -> BuiltinDimensionTypes.OVERWORLD;
            case NETHER -> BuiltinDimensionTypes.NETHER;
            case END -> BuiltinDimensionTypes.END;
        }).orElseThrow();
        List<Holder<Biome>> list = new ArrayList<>();
        biomes.listElements().forEach(biome -> {
            boolean nether = biome.is(BiomeTags.IS_NETHER);
            boolean end = biome.is(BiomeTags.IS_END);
            boolean fits = switch (kind) {
                case OVERWORLD -> !nether && !end && !biome.is(Biomes.THE_VOID);
                case NETHER -> nether;
                case END -> end;
            };
            if (fits) list.add(biome);
        });
        Holder<Biome> centre = biomes.get(kind == RandomState.Kind.END ? Biomes.THE_END
                : list.isEmpty() ? Biomes.THE_VOID : list.getFirst().unwrapKey().orElseThrow()).orElseThrow();
        BiomeSource source = new BiomeSource(list, centre, kind == RandomState.Kind.END ? 25 : 0);
        return new LevelStem(type, new ChunkGenerator(source, kind));
    }

    /** Every {@code data/<ns>/<folder>/<path>.json} on the classpath, by {@code ns:path}. */
    public static Map<Identifier, JsonElement> findDataFiles(String folder) {
        Map<Identifier, JsonElement> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    collect(fs.getPath("/data"), folder, found);
                } else {
                    collect(Path.of(uri), folder, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("Could not look for data/*/{}", folder, e);
        }
        return found;
    }

    private static void collect(Path data, String folder, Map<Identifier, JsonElement> found) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        path = path.substring(0, path.length() - ".json".length());
                        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                            // putIfAbsent keeps the first file found for an id, whereas in
                            // Minecraft a pack applied later overrides an earlier one.
                            found.putIfAbsent(Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), path),
                                    JsonParser.parseReader(reader));
                        }
                    }
                }
            }
        }
    }

    private void createLevels() {
        createStems().forEach((key, stem) -> {
            ServerLevel level = new ServerLevel(this, key, stem, seed);
            levels.put(key, level);
            TicketController.validateTickets(level);
        });
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    // --- lifecycle ---

    /** Starts the server: the about-to-start event, levels, recipes, commands, then started. */
    public void startServer() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        createLevels();
        recipeManager = new RecipeManager(registries);
        recipeManager.reload();
        advancements.reload();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: every level's tick between the tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        // Only the levels tick between the two events here. Minecraft's tick also runs the network
        // connections, the player list and periodic autosaves.
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        long spent = System.nanoTime() - start;
        smoothedTickTimeMillis = smoothedTickTimeMillis * 0.8f + spent / 1_000_000f * 0.2f;
    }

    /** Stops the server: stopping event, players out, data saved, levels closed, stopped event. */
    public void stopServer() {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) {
            level.save(true);
            level.close();
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() { return running; }

    // --- state ---

    public int getTickCount() { return tickCount; }

    /** Milliseconds a tick took lately (smoothed). */
    public float getCurrentSmoothedTickTime() { return smoothedTickTimeMillis; }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() { return playerList; }

    public Services services() { return services; }

    public PackRepository getPackRepository() { return packRepository; }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new RecipeManager(registries);
            recipeManager.reload();
        }
        return recipeManager;
    }

    public long getSeed() { return seed; }

    // --- the client in this JVM ---

    public static ClientLink clientLink() { return clientLink; }

    /** Connects the client side (set by the start or the client); {@link ClientLink#NONE} by default. */
    public static void setClientLink(ClientLink link) { clientLink = link; }

    /**
     * What the server tells the client running in the same JVM about menus it opens for a player
     * (the stand-in's own seam; the client level pulls block changes itself, see
     * {@code ServerChunkCache#takeChangedBlocks}).
     */
    public interface ClientLink {
        /**
         * With NONE, opened menus send their initial data and their slot and carried changes
         * nowhere, and closing does nothing. In Minecraft these reach the player's client as
         * packets.
         */
        ClientLink NONE = new ClientLink() {
            @Override
            public ContainerSynchronizer openMenu(ServerPlayer player, AbstractContainerMenu menu, Component title,
                    RegistryFriendlyByteBuf extraData) {
                return new ContainerSynchronizer() {
                    @Override
                    public void sendInitialData(AbstractContainerMenu m, List<ItemStack> items, ItemStack carried) {
                    }

                    @Override
                    public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                    }

                    @Override
                    public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) {
                    }
                };
            }

            @Override
            public void closeMenu(ServerPlayer player) {
            }
        };

        /** The player's client opens its side of the menu; returns where the server menu sends changes. */
        ContainerSynchronizer openMenu(ServerPlayer player, AbstractContainerMenu menu, Component title,
                RegistryFriendlyByteBuf extraData);

        void closeMenu(ServerPlayer player);
    }
}
