/*
 * Declares the mod's gameplay settings as a NeoForge ModConfigSpec, built once in the static
 * initializer when the class is first loaded. The builder's push and pop calls group the keys into
 * TOML tables, and every define call both adds a key with its default and allowed range and
 * returns the handle kept in a public static field. The tier table is built in a loop over
 * QuarryTier, with one sub-table per tier, and the resulting TierValues records are stored in an
 * EnumMap that tier() reads. The other code reads these handles instead of raw numbers.
 */
package com.zenrerel.config;

import com.zenrerel.content.QuarryTier;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Gameplay tuning. */
public final class QuarryConfig {
    /**
     * Assigned only at the very end of the static block, after every define, so the built spec
     * covers every key declared here.
     */
    public static final ModConfigSpec SPEC;

    /** The knobs of one quarry tier. */
    public record TierValues(
            ModConfigSpec.IntValue maxChunks,
            ModConfigSpec.IntValue maxDishes,
            ModConfigSpec.IntValue maxBlocksPerTick,
            ModConfigSpec.IntValue chunkRadius,
            ModConfigSpec.DoubleValue dishSpeed,
            ModConfigSpec.IntValue dishRange,
            ModConfigSpec.IntValue coolantTank,
            ModConfigSpec.IntValue xpTank,
            ModConfigSpec.IntValue linkRange,
            ModConfigSpec.IntValue transferRange,
            ModConfigSpec.IntValue launchFuel,
            ModConfigSpec.IntValue returnFuel) {}

    /**
     * Filled in the tier loop with one entry per QuarryTier constant, so tier() finds a record for
     * every constant; an EnumMap lookup with a null key just returns null.
     */
    private static final Map<QuarryTier, TierValues> TIERS = new EnumMap<>(QuarryTier.class);

    // Satellite dish
    public static final ModConfigSpec.IntValue DISH_CAPACITY;
    /**
     * Per the key's comment, this value and DISH_CAPACITY are scaled by the capacitor level
     * squared and by the tier's dishSpeed, so these are the Basic-dish base values.
     */
    public static final ModConfigSpec.IntValue DISH_USAGE;
    // Mining and crystal wear
    public static final ModConfigSpec.IntValue ENERGY_PER_BLOCK;
    /**
     * Added on top of ENERGY_PER_BLOCK per point of hardness, so harder blocks cost more.
     */
    public static final ModConfigSpec.IntValue ENERGY_PER_HARDNESS;
    public static final ModConfigSpec.DoubleValue ENCHANT_COST_MULTIPLIER;
    public static final ModConfigSpec.IntValue PULSATING_BLOCKS_PER_POINT;
    public static final ModConfigSpec.IntValue LASER_BLOCKS_PER_POINT;
    public static final ModConfigSpec.IntValue VOID_BLOCKS_PER_POINT;
    /**
     * Stored under the key wornWarningPercent in the crystal table, not under a name that matches
     * this field.
     */
    public static final ModConfigSpec.IntValue CRYSTAL_WORN_PERCENT;
    public static final ModConfigSpec.IntValue MENDING_XP_PER_SECOND;
    public static final ModConfigSpec.BooleanValue MINE_BLOCK_ENTITIES;
    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK;
    public static final ModConfigSpec.IntValue DEPTH_FLOOR_Y;
    // Void Laser Crystal / asteroids
    public static final ModConfigSpec.IntValue VOID_ASTEROIDS;
    public static final ModConfigSpec.DoubleValue VOID_LARGE_CHANCE;
    public static final ModConfigSpec.DoubleValue VOID_MEDIUM_CHANCE;
    public static final ModConfigSpec.IntValue VOID_SMALL_CHUNKS;
    public static final ModConfigSpec.IntValue VOID_MEDIUM_CHUNKS;
    public static final ModConfigSpec.IntValue VOID_LARGE_CHUNKS;
    public static final ModConfigSpec.IntValue VOID_BLOCKS_PER_CHUNK;
    public static final ModConfigSpec.IntValue VOID_SCAN_TICKS;
    public static final ModConfigSpec.IntValue VOID_SCAN_ENERGY;
    public static final ModConfigSpec.IntValue VOID_MAX_QUEUED;
    public static final ModConfigSpec.DoubleValue VOID_NETHER_CHANCE;
    public static final ModConfigSpec.DoubleValue VOID_END_CHANCE;
    public static final ModConfigSpec.IntValue VOID_ANALYZE_TICKS;
    public static final ModConfigSpec.IntValue VOID_ANALYZE_ENERGY;
    public static final ModConfigSpec.IntValue SPACE_CHERRY_ONE_IN;
    // Void Satellite
    public static final ModConfigSpec.IntValue VOID_SATELLITE_LAUNCH_FUEL;
    public static final ModConfigSpec.IntValue VOID_SATELLITE_RETURN_FUEL;
    public static final ModConfigSpec.IntValue VOID_SATELLITE_DEW_TANK;
    public static final ModConfigSpec.IntValue VOID_SCAN_DEW;
    /**
     * Declared under the Void Satellite heading but defined in the launch_pad table as
     * dewTankCapacity.
     */
    public static final ModConfigSpec.IntValue PAD_DEW_TANK;
    // Sampling (biome asteroid analysis)
    public static final ModConfigSpec.IntValue SAMPLING_QUICK_SPOTS;
    public static final ModConfigSpec.IntValue SAMPLING_FULL_SPOTS;
    public static final ModConfigSpec.BooleanValue SAMPLING_REFINE;
    public static final ModConfigSpec.IntValue SAMPLING_MAX_HELD;
    /**
     * Stored as tickBudgetMicros; the value is in microseconds, so the default 1000 is one
     * millisecond per tick.
     */
    public static final ModConfigSpec.IntValue SAMPLING_TICK_BUDGET;
    /**
     * Stored as pauseAboveMspt, a double in milliseconds per tick.
     */
    public static final ModConfigSpec.DoubleValue SAMPLING_PAUSE_MSPT;
    public static final ModConfigSpec.IntValue SAMPLING_MAX_PROBES;
    /**
     * Compile-time constants, so their use in the static block does not depend on where they are
     * declared.
     */
    private static final int QUICK_SPOTS_DEFAULT = 16;
    private static final int FULL_SPOTS_DEFAULT = 128;
    // Launch pad
    public static final ModConfigSpec.IntValue PAD_TANK_CAPACITY;
    public static final ModConfigSpec.IntValue FUEL_PER_TRANSFER_CHUNK;
    public static final ModConfigSpec.IntValue ORBIT_ALTITUDE;
    // Controller (energy, ports, usage)
    public static final ModConfigSpec.IntValue CONTROLLER_OUTPUT_PER_PORT;
    public static final ModConfigSpec.IntValue CONTROLLER_FLUID_PER_PORT;
    public static final ModConfigSpec.IntValue CONTROLLER_ENERGY_INTAKE;
    public static final ModConfigSpec.IntValue CONTROLLER_BUFFER_TICKS;
    public static final ModConfigSpec.IntValue CONTROLLER_USAGE;
    /**
     * Stored as antennaPowerRate; 0 is allowed and means the controller sends no power to the pad.
     */
    public static final ModConfigSpec.IntValue CONTROLLER_ANTENNA_POWER;
    // Chunk loading
    public static final ModConfigSpec.BooleanValue LOAD_BASE;
    public static final ModConfigSpec.IntValue PROBLEM_TIMEOUT;
    // Claim / protection mod check
    public static final ModConfigSpec.ConfigValue<String> CLAIM_CHECK_MODE;
    // Ground radar
    public static final ModConfigSpec.IntValue RADAR_CAPACITY;
    public static final ModConfigSpec.IntValue RADAR_MAX_INPUT;
    public static final ModConfigSpec.IntValue RADAR_UPLINK_USAGE;
    // Satellite
    public static final ModConfigSpec.IntValue SCAN_TICKS_PER_CHUNK;
    // Wear / coolant
    public static final ModConfigSpec.IntValue COOLANT_ENERGY_PER_MB;
    public static final ModConfigSpec.IntValue UNCOOLED_WEAR_MULTIPLIER;

    static {
        // Every push below must be matched by a pop before the next table starts; otherwise the
        // later keys nest under the wrong table in the file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("satellite_dish");
        // A comment call stays pending until the next define, which consumes it, so each comment
        // belongs to the key defined right after it.
        DISH_CAPACITY = b
                .comment("Base energy buffer of the dish in µI (RF). Scaled by capacitor level squared and the tier's dish speed,",
                        "like the dish's speed, so the default holds about a minute of a dish mining deepslate at full speed.")
                .defineInRange("capacity", 200_000, 1, Integer.MAX_VALUE);
        DISH_USAGE = b
                .comment("Base max µI/t (RF/t) the dish can beam to the laser. Scaled like the capacity, so this is the most",
                        "a block may cost before the dish needs more than one tick per block of its speed.")
                .defineInRange("usage", 300, 1, Integer.MAX_VALUE);
        b.pop();

        b.push("mining");
        // The lower bound is 0, so a server can make the flat part of the cost free and leave only
        // the hardness part.
        ENERGY_PER_BLOCK = b.comment("Flat µI (RF) cost to laser one block. The same for every tier and capacitor, a better setup only mines faster.")
                .defineInRange("energyPerBlock", 150, 0, Integer.MAX_VALUE);
        ENERGY_PER_HARDNESS = b.comment("Extra µI (RF) per point of block hardness (stone = 1.5, obsidian = 50).")
                .defineInRange("energyPerHardness", 10, 0, Integer.MAX_VALUE);
        // The lower bound of 1.0 keeps Silk Touch or Fortune from ever making a block cheaper.
        ENCHANT_COST_MULTIPLIER = b.comment("Energy cost multiplier per mined block while the crystal has Silk Touch or Fortune.")
                .defineInRange("enchantCostMultiplier", 1.5, 1.0, 100.0);
        MINE_BLOCK_ENTITIES = b.comment("Whether the laser may destroy blocks with block entities (chests, machines...).")
                .define("mineBlockEntities", false);
        // Per the key's comment, the rate grows with the capacitor level squared: with the default
        // 1, levels 1, 2 and 3 give 1, 4 and 9 blocks per tick.
        BLOCKS_PER_TICK = b
                .comment("Blocks a dish with a Basic Capacitor lasers per tick. Scales with capacitor level squared (Double-Layer = 4x, Octadic = 9x).",
                        "A crystal obelisk adds up the speed of its dishes, up to the controller tier's cap. Each block still costs its full RF,",
                        "so faster = hungrier.")
                .defineInRange("blocksPerTick", 1, 1, 1024);
        // A negative Y is allowed, down to -2048, so the floor can sit below the deepslate start
        // that the default 0 stands for.
        DEPTH_FLOOR_Y = b
                .comment("Lowest Y the \"Down to Y\" depth mode of Enhanced and Ender controllers mines (Overworld only;",
                        "elsewhere that mode mines to bedrock). 0 = where deepslate starts.")
                .defineInRange("depthFloorY", 0, -2048, 2048);
        b.pop();

        // A comment given just before push is attached to the table itself rather than to a key.
        b.comment("Quarry tiers: what a quarry controller of each tier can do. A controller needs a satellite of at least its",
                "tier, and a satellite of a tier maps chunkRadius chunks around its pad.")
                .push("tiers");
        // Each tier's id becomes its table name, so the keys end up as tiers.<id>.maxChunks and so
        // on; the default of each key comes from the tier constant itself.
        for (QuarryTier tier : QuarryTier.values()) {
            b.push(tier.id());
            // Java evaluates constructor arguments from left to right, so the keys are defined in
            // the order of the record's components, and each comment call is consumed by the
            // define that follows it inside the same argument.
            TIERS.put(tier, new TierValues(
                    b.comment("How many chunks the controller can queue.")
                            .defineInRange("maxChunks", tier.defaultMaxChunks(), 1, 1024),
                    b.comment("How many satellite dishes the obelisk combines for this controller (more linked ones stay idle).")
                            .defineInRange("maxDishes", tier.defaultMaxDishes(), 1, 64),
                    b.comment("Speed cap in blocks per tick, however many dishes feed the quarry.")
                            .defineInRange("maxBlocksPerTick", tier.defaultMaxBlocksPerTick(), 1, 4096),
                    b.comment("Chunks around the launch pad (radius) the satellite of this tier maps, and the controller of this tier",
                                    "sees on its minimap and can laser.")
                            .defineInRange("chunkRadius", tier.defaultChunkRadius(), 0, 32),
                    b.comment("Satellite dish of this tier: speed, max µI/t and buffer relative to a Basic dish (Basic dish speed by capacitor:",
                            "1 / 2 / 4 blocks/t, rounded). A controller takes dishes up to its own tier.")
                            .defineInRange("dishSpeed", tier.defaultDishSpeed(), 0.1, 64.0),
                    b.comment("Satellite dish of this tier: max distance in blocks to the crystal obelisk it feeds.")
                            .defineInRange("dishRange", tier.defaultDishRange(), 1, 256),
                    b.comment("Coolant tank of a controller of this tier, in mB (kept on a tier upgrade).")
                            .defineInRange("coolantTank", tier.defaultCoolantTank(), 1000, 1_000_000),
                    b.comment("Liquid XP tank of a controller of this tier, in mB (fluid tag c:experience, filled through the quarry",
                                    "I/O ports or by bucket; 20 mB = 1 XP point like Ender IO).")
                            .defineInRange("xpTank", tier.defaultXpTank(), 0, 1_000_000),
                    b.comment("Max horizontal distance in blocks between a controller of this tier and the launch pad it is linked to.")
                            .defineInRange("linkRange", tier.defaultLinkRange(), 1, 4096),
                    b.comment("Satellite of this tier: how many chunks away from its launch pad an orbit transfer may move it (0 = it stays",
                                    "over its pad).")
                            .defineInRange("transferRange", tier.defaultTransferRange(), 0, 256),
                    b.comment("Satellite of this tier: rocket fuel in mB to launch it (heavier satellites need more).")
                            .defineInRange("launchFuel", tier.defaultLaunchFuel(), 0, 1_000_000),
                    b.comment("Satellite of this tier: rocket fuel in mB for a flight to it while it is up (recovery, orbit transfer:",
                                    "the rocket goes up empty or lightly loaded). An orbit transfer adds fuelPerTransferChunk per chunk.")
                            .defineInRange("returnFuel", tier.defaultReturnFuel(), 0, 1_000_000)
            ));
            // Closes this tier's table before the next tier is pushed, so the tiers sit side by
            // side under tiers instead of nesting.
            b.pop();
        }
        // Closes the tiers table after the last tier.
        b.pop();

        b.push("launch_pad");
        // The minimum of 1000 mB keeps the pad tank from being configured smaller than one bucket.
        PAD_TANK_CAPACITY = b.comment("Rocket fuel tank size of the launch pad, in mB.")
                .defineInRange("tankCapacity", 16_000, 1_000, 1_000_000);
        PAD_DEW_TANK = b.comment("Dew of the Void tank of the launch pad, in mB: loaded into the Void Satellite at launch and on resupply flights.")
                .defineInRange("dewTankCapacity", 8_000, 1, 1_000_000);
        // For an orbit transfer, the key's comment makes the fuel the tier's returnFuel plus this
        // amount per chunk moved: with the defaults, a move of 3 chunks adds 3 × 100 = 300 mB.
        FUEL_PER_TRANSFER_CHUNK = b
                .comment("Orbit transfer: extra rocket fuel per chunk the satellite moves, in mB (on top of the",
                        "satellite tier's returnFuel).")
                .defineInRange("fuelPerTransferChunk", 100, 0, 100_000);
        ORBIT_ALTITUDE = b.comment("How many blocks above the pad satellites orbit.")
                .defineInRange("orbitAltitude", 150, 24, 512);
        b.pop();

        // L is the controller capacitor level, so a per-port or intake value marked times L² is 9
        // times the base value at level 3.
        b.comment("The controller's capacitor (level L: Basic 1, Double-Layer 2, Octadic 3, Endergy up to 6) sets what the quarry",
                "moves per tick. The dish capacitors set how fast it mines.")
                .push("quarry_controller");
        // Worked example from the key's comment: with the default 16, an Octadic capacitor (L = 3)
        // gives 16 × 9 = 144 items per tick per port.
        CONTROLLER_OUTPUT_PER_PORT = b.comment("Items per tick each Laser Quarry I/O Port can take out of the controller, times L².")
                .defineInRange("outputPerPort", 16, 1, 1_000_000);
        CONTROLLER_FLUID_PER_PORT = b.comment("mB per tick each Laser Quarry I/O Port can fill into the controller tanks, times L².")
                .defineInRange("fluidPerPort", 100, 1, 1_000_000);
        CONTROLLER_ENERGY_INTAKE = b.comment("µI per tick the controller takes in through all its ports together, times L². It powers the controller (the",
                        "dishes have their own ports; the launch pad gets power from it over the antenna link, see antennaPowerRate).")
                .defineInRange("energyIntake", 60_000, 1, 10_000_000);
        // With the defaults, the buffer is 20 ticks × 60,000 µI = 1,200,000 µI at L = 1, and four
        // times that at L = 2.
        CONTROLLER_BUFFER_TICKS = b.comment("Energy buffer = this many ticks of intake.")
                .defineInRange("bufferTicks", 20, 1, 1000);
        // Unlike the port values, this one grows linearly with L, so the default 40 becomes 120
        // µI/t at L = 3.
        CONTROLLER_USAGE = b.comment("µI/t the controller itself uses while it runs (powering up or mining), times L.")
                .defineInRange("usage", 40, 0, Integer.MAX_VALUE);
        CONTROLLER_ANTENNA_POWER = b.comment("Max µI/t the controller sends over its antenna link to the linked launch pad, for the Ground Radar there",
                        "(uplink, space scans, Analyze). Only what the pad has room for, and only what the controller doesn't need itself. 0 = off:",
                        "then the launch pad is powered through its own I/O ports only.")
                .defineInRange("antennaPowerRate", 10_000, 0, Integer.MAX_VALUE);
        b.pop();

        b.push("chunk_loading");
        LOAD_BASE = b.comment("A running quarry keeps itself loaded, so it works on while nobody is near: the chunks of the controller and",
                        "obelisk, the linked dishes and the launch pad (the chunk being mined is always loaded while the laser works).",
                        "Off: the quarry only runs while a player keeps its base loaded.")
                .define("loadBase", true);
        // Given in seconds, from 10 up to 86,400, which is one day.
        PROBLEM_TIMEOUT = b
                .comment("Seconds a running quarry may be stuck on a problem (no power, output full, no coolant...) before it lets its",
                        "chunks go. It holds them again once it works (a player nearby loads it and the problem is fixed).")
                .defineInRange("problemTimeout", 300, 10, 86_400);
        b.pop();

        b.push("claims");
        // defineInList only accepts the two listed strings, and the spec's validation replaces any
        // other value in the file with the default per_section; code that reads this handle
        // compares against these exact strings.
        CLAIM_CHECK_MODE = b
                .comment("How often the laser asks claim / protection mods (as the controller's owner) before it breaks a block.",
                        "per_section: once per 16x16x16 section, again every 5 seconds. A chunk claimed while it is mined stops within a few seconds.",
                        "per_block: before every block. Strictest, but every mod listening for block breaks runs for each mined block.")
                .defineInList("claimCheckMode", "per_section", Arrays.asList("per_section", "per_block"));
        b.pop();

        b.push("ground_radar");
        // The default buffer of 100,000 µI is twice the pad's default input of 50,000 µI/t through
        // its own ports.
        RADAR_CAPACITY = b.comment("Energy buffer of the launch pad, it powers the ground radar on its ring. Filled by the linked quarry controller over its antenna",
                        "and through the pad's own I/O ports.")
                .defineInRange("capacity", 100_000, 1, Integer.MAX_VALUE);
        RADAR_MAX_INPUT = b.comment("Max µI/t (RF/t) the launch pad takes in through its I/O ports.")
                .defineInRange("maxInput", 50_000, 1, Integer.MAX_VALUE);
        RADAR_UPLINK_USAGE = b.comment("µI/t (RF/t) the radar uses while it keeps an uplink to a satellite in orbit.")
                .defineInRange("uplinkUsage", 20, 0, Integer.MAX_VALUE);
        b.pop();

        b.push("satellite");
        // Range 1 to 1200 ticks, so a Basic satellite scans at most one chunk per tick and at the
        // slowest one chunk per minute at 20 ticks per second.
        SCAN_TICKS_PER_CHUNK = b
                .comment("Ticks a Basic satellite needs to scan one chunk while the uplink is online. Bigger",
                        "satellites scan proportionally faster, so every tier maps its whole area in about the same time. Once the area is",
                        "mapped the satellite keeps re-imaging it at the same pace, so the minimap stays current.")
                .defineInRange("ticksPerChunk", 5, 1, 1200);
        b.pop();

        b.comment("Void Satellite (an upgraded Ender Satellite): with a Void Laser Crystal on the obelisk the quarry mines",
                        "asteroids. It counts as an Ender satellite for the tier rules, maps no ground and stays over its launch pad.")
                .push("void_satellite");
        VOID_SATELLITE_LAUNCH_FUEL = b.comment("Rocket fuel in mB to launch it.")
                .defineInRange("launchFuel", 8_000, 0, 1_000_000);
        VOID_SATELLITE_RETURN_FUEL = b.comment("Rocket fuel in mB for a flight to it while it is up (recovery).")
                .defineInRange("returnFuel", 4_000, 0, 1_000_000);
        VOID_SATELLITE_DEW_TANK = b.comment("Dew of the Void the satellite carries for space scans, in mB (filled at launch and by resupply flights).")
                .defineInRange("dewTank", 8_000, 1, 1_000_000);
        // 0 is allowed, which lets a space scan run without using any Dew of the Void.
        VOID_SCAN_DEW = b.comment("Dew of the Void one space scan uses from the satellite, in mB (fluid tag ender_laser_quarry:space_scan_fluid).")
                .defineInRange("scanDew", 1_000, 0, 1_000_000);
        b.pop();

        // The three blocks-per-point keys below share this table comment, and each has a minimum
        // of 1.
        b.comment("Laser crystals wear while mining: one durability point per this many blocks (solid blocks, voided ones too,",
                        "and deleted liquids; air is free). At 1 durability a crystal stops working but never breaks. Unbreaking works like on",
                        "tools; Mending repairs it from the controller's XP tank (2 durability per XP point, 20 mB liquid XP each).")
                .push("crystal");
        PULSATING_BLOCKS_PER_POINT = b.comment("Pulsating Laser Crystal (3,000 durability).")
                .defineInRange("pulsatingBlocksPerPoint", 100, 1, 1_000_000);
        LASER_BLOCKS_PER_POINT = b.comment("Laser Crystal (7,500 durability).")
                .defineInRange("laserBlocksPerPoint", 100, 1, 1_000_000);
        VOID_BLOCKS_PER_POINT = b.comment("Void Laser Crystal (26,000 durability, asteroid blocks).")
                .defineInRange("voidBlocksPerPoint", 100, 1, 1_000_000);
        // Range 0 to 100 percent; 0 leaves only a crystal with no durability left to trigger the
        // warning.
        CRYSTAL_WORN_PERCENT = b.comment("The controller warns (\"Crystal worn\") at this much durability left, in percent.")
                .defineInRange("wornWarningPercent", 10, 0, 100);
        MENDING_XP_PER_SECOND = b.comment("Most XP points Mending takes from the controller's tank per second.")
                .defineInRange("mendingXpPerSecond", 100, 1, 100_000);
        b.pop();

        b.push("coolant");
        // The minimum of 1 keeps the energy removed per mB positive; a lower value makes the
        // quarry use more coolant for the same energy.
        COOLANT_ENERGY_PER_MB = b
                .comment("Laser energy (µI) one mB of coolant takes away. Lower = thirstier quarry.",
                        "The default is about 0.06 mB per stone or deepslate block with the default block costs.")
                .defineInRange("energyPerMb", 2800, 1, Integer.MAX_VALUE);
        // A value of 1 means an empty tank makes the crystal wear no faster than with coolant.
        UNCOOLED_WEAR_MULTIPLIER = b
                .comment("With an empty coolant tank the quarry keeps running, but the crystal wears this many times faster.",
                        "The controller GUI warning says 3x, so change that text too if you change this.")
                .defineInRange("uncooledWearMultiplier", 3, 1, 100);
        b.pop();

        b.comment("Void Laser Crystal (Ender controllers): the satellite scans space for asteroids and the quarry mines those",
                        "instead of the ground. An asteroid is made of its biome's ground, measured in hidden copies of the dimensions when it is analyzed.")
                .push("void_crystal");
        VOID_ASTEROIDS = b.comment("Asteroids a space scan finds (the field is filled up to this many).")
                .defineInRange("asteroids", 30, 1, 60);
        // The large and medium chances are separate keys, each limited to 0 to 1 by itself;
        // nothing in the spec checks their sum, and per the key's comment the small share is what
        // is left over.
        VOID_LARGE_CHANCE = b.comment("Chance that a found asteroid is a large one.")
                .defineInRange("largeChance", 0.25, 0.0, 1.0);
        VOID_MEDIUM_CHANCE = b.comment("Chance that a found asteroid is a medium one. The rest are small.")
                .defineInRange("mediumChance", 0.35, 0.0, 1.0);
        VOID_SMALL_CHUNKS = b.comment("Size of a small asteroid, in chunks of blocks (see blocksPerChunk).")
                .defineInRange("smallChunks", 32, 1, 100_000);
        VOID_MEDIUM_CHUNKS = b.comment("Size of a medium asteroid, in chunks of blocks.")
                .defineInRange("mediumChunks", 80, 1, 100_000);
        VOID_LARGE_CHUNKS = b.comment("Size of a large asteroid, in chunks of blocks.")
                .defineInRange("largeChunks", 192, 1, 100_000);
        // The default is 16 × 16 × 128 = 32,768 blocks, so the default sizes give 32 × 32,768 =
        // 1,048,576 blocks for a small asteroid, 2,621,440 for a medium one and 6,291,456 for a
        // large one.
        VOID_BLOCKS_PER_CHUNK = b.comment("Blocks in one \"chunk of blocks\": 16 x 16 x 128, about what a lasered Overworld chunk gives.")
                .defineInRange("blocksPerChunk", 16 * 16 * 128, 1, 1_000_000);
        // The maximum of 72,000 ticks is one hour at 20 ticks per second.
        VOID_SCAN_TICKS = b.comment("Ticks a space scan takes (1200 = 1 minute). Without radar power it pauses and goes on later.")
                .defineInRange("scanTicks", 1200, 1, 72_000);
        // If the energy is spread evenly over the default 1200 ticks, the default 10,000,000 µI
        // comes to about 8,333 µI per tick.
        VOID_SCAN_ENERGY = b.comment("µI a space scan takes from the ground radar, spread over the scan (the launch pad powers the radar).")
                .defineInRange("scanEnergy", 10_000_000, 0, Integer.MAX_VALUE);
        VOID_MAX_QUEUED = b.comment("Asteroids a controller can queue.")
                .defineInRange("maxQueued", 8, 1, 40);
        // Like the size chances, the Nether and End shares are checked only one at a time; per the
        // key's comment, the Overworld gets the rest, 0.70 with the defaults.
        VOID_NETHER_CHANCE = b.comment("Share of found asteroids that come from Nether biomes.")
                .defineInRange("netherChance", 0.15, 0.0, 1.0);
        VOID_END_CHANCE = b.comment("Share of found asteroids that come from End biomes. The rest is Overworld (and modded dimensions).")
                .defineInRange("endChance", 0.15, 0.0, 1.0);
        VOID_ANALYZE_TICKS = b.comment("Ticks analyzing an asteroid takes at least (longer while its biome is still being measured).")
                .defineInRange("analyzeTicks", 100, 1, 72_000);
        // Spread over the default 100 ticks, the default 50,000 µI comes to 500 µI per tick.
        VOID_ANALYZE_ENERGY = b.comment("µI analyzing an asteroid takes from the ground radar, spread over analyzeTicks.")
                .defineInRange("analyzeEnergy", 50_000, 0, Integer.MAX_VALUE);
        // 0 turns the drop off; the default gives odds of one Space Cherry per 250,000 blocks.
        SPACE_CHERRY_ONE_IN = b.comment("One Space Cherry per this many blocks mined from a cherry biome asteroid. 0 = off.")
                .defineInRange("spaceCherryOneIn", 250_000, 0, Integer.MAX_VALUE);
        b.pop();

        b.comment("Measuring biomes for asteroids: one counted chunk per far-apart spot of the biome, in a hidden copy of its",
                        "dimension that never touches the disk.")
                .push("sampling");
        // Defaults come from QUICK_SPOTS_DEFAULT and FULL_SPOTS_DEFAULT, 16 and 128, so the quick
        // pass measures one eighth of the full count.
        SAMPLING_QUICK_SPOTS = b.comment("Spots measured before an analysis finishes (the first asteroid of a biome waits for these).")
                .defineInRange("quickSpots", QUICK_SPOTS_DEFAULT, 1, 512);
        SAMPLING_FULL_SPOTS = b.comment("Spots measured in the background afterwards, for a closer estimate.")
                .defineInRange("fullSpots", FULL_SPOTS_DEFAULT, 1, 1024);
        SAMPLING_REFINE = b.comment("Keep measuring analyzed biomes in the background up to fullSpots.")
                .define("refine", true);
        // The minimum of 9 matches the 9 chunks that, per the key's comment, one spot holds, so at
        // least one spot always fits; the default 100 fits 11 whole spots.
        SAMPLING_MAX_HELD = b.comment("Chunks held for measuring at once (each spot holds 9).")
                .defineInRange("maxHeldChunks", 100, 9, 4096);
        SAMPLING_TICK_BUDGET = b.comment("Main thread time per tick for counting chunks, in microseconds.")
                .defineInRange("tickBudgetMicros", 1000, 100, 50_000);
        SAMPLING_PAUSE_MSPT = b.comment("No new measuring while the server tick takes longer than this (ms).")
                .defineInRange("pauseAboveMspt", 40.0, 1.0, 1000.0);
        // Counts biome lookups, not chunks, with a range of 1,000 to 10,000,000.
        SAMPLING_MAX_PROBES = b.comment("Biome lookups when searching spots of one biome, before it counts as not found.")
                .defineInRange("maxProbes", 400_000, 1000, 10_000_000);
        b.pop();

        // Built after every define, so a key added after this line would not be part of SPEC.
        SPEC = b.build();
    }

    /**
     * Returns the record that holds the value handles for the given tier; callers still call get()
     * on each handle to read the current setting.
     */
    public static TierValues tier(QuarryTier tier) {
        return TIERS.get(tier);
    }

    /**
     * Private and empty, because the class only holds static handles and is never instantiated.
     */
    private QuarryConfig() {}
}
