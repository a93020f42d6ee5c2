package com.zenrerel.content.demo;

import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.init.EIOConduits;
import com.zenrerel.content.QuarryTier;
import com.zenrerel.content.asteroid.Asteroid;
import com.zenrerel.content.controller.QuarryControllerBlockEntity;
import com.zenrerel.content.dish.SatelliteDishBlockEntity;
import com.zenrerel.content.launchpad.LaunchPadBlockEntity;
import com.zenrerel.content.linker.LaserLinkerItem;
import com.zenrerel.content.obelisk.CrystalObeliskBlockEntity;
import com.zenrerel.content.port.StructurePortBlockEntity;
import com.zenrerel.content.satellite.SatelliteItem;
import com.zenrerel.init.ModBlocks;
import com.zenrerel.init.ModItems;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Admin command that builds a complete, working demo setup next to the player:
 *
 * <pre>
 *   /elq demo [tier]
 *   /elq demo asteroid
 * </pre>
 *
 * Launch pad, quarry and satellite dishes are built around a power station (a creative Dev Power
 * block) that feeds everything over a power bus. Water tanks and a liquid XP tank are piped into
 * the quarry's ports; Rocket Fuel and Dew of the Void tanks are piped into the launch pad's port.
 * Signs name every part, a supply chest holds spare parts, and a Dev Trash Can takes the mined items.
 *
 * <p>A short tour is posted in chat.
 */
@EventBusSubscriber(modid = "ender_laser_quarry")
public final class DemoCommand {
    private DemoCommand() {}

    /** Floor level and grid size of the demo layout (see {@link #build}). */
    private static final int FLOOR_Y = 199;
    public static final int SIZE = 41;
    public static final int WATER_TANKS = 4;

    // Positions below are offsets from the layout origin, which build() places relative to the player.

    /** Quarry centre; the obelisk stands on top of it. */
    public static BlockPos floor(BlockPos o) {
        return o.offset(20, 0, 22);
    }

    /** Launch pad centre, north of the quarry. */
    public static BlockPos padCentre(BlockPos o) {
        return o.offset(20, 0, 7);
    }

    /** Launch pad controller block, on the south edge of the pad. */
    public static BlockPos padController(BlockPos o) {
        return padCentre(o).south(2);
    }

    /** Z offsets of the dish rows, filled south to north; each row has a west and an east dish. */
    private static final int[] DISH_ROWS = {24, 18, 12, 6};

    /** Power station (creative {@code dev_power}) feeding the power bus. */
    public static BlockPos station(BlockPos o) {
        return o.offset(20, 0, 31);
    }

    /** Water tank column, two blocks west of the station's x, stacked to {@link #WATER_TANKS}. */
    public static BlockPos waterTank(BlockPos o, int height) {
        // height is above the floor, so WATER_TANKS = 4 stacks tanks at y 0 to 3.
        return o.offset(18, height, 27);
    }

    /** Liquid XP tank (for Mending), at the same {@code z} as the water tanks. */
    public static BlockPos xpTank(BlockPos o) {
        return o.offset(22, 0, 27);
    }

    /** Dev Trash Can that the quarry's east port pushes mined items into. */
    public static BlockPos trashCan(BlockPos o) {
        return o.offset(23, 0, 22);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("elq")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(demoCommand()));
    }

    /** {@code /elq demo [tier]} and {@code /elq demo asteroid}. */
    private static LiteralArgumentBuilder<CommandSourceStack> demoCommand() {
        LiteralArgumentBuilder<CommandSourceStack> demo = Commands.literal("demo")
                .executes(ctx -> {
                    // With no argument, the demo is built at the ENHANCED tier.
                    build(ctx.getSource().getPlayerOrException(), QuarryTier.ENHANCED, false);
                    return 1;
                });
        // One literal per tier id. A tier id of "asteroid" would collide with the literal added
        // below.
        for (QuarryTier tier : QuarryTier.values()) {
            demo.then(Commands.literal(tier.id()).executes(ctx -> {
                build(ctx.getSource().getPlayerOrException(), tier, false);
                return 1;
            }));
        }
        demo.then(Commands.literal("asteroid").executes(ctx -> {
            // The asteroid demo always builds at the ENDER tier, whatever tier is chosen.
            build(ctx.getSource().getPlayerOrException(), QuarryTier.ENDER, true);
            return 1;
        }));
        return demo;
    }

    /** {@code /elq demo …}: build at the player, teleport, announce. */
    private static void build(ServerPlayer player, QuarryTier tier, boolean asteroid) {
        ServerLevel level = player.level();
        // Subtracting 20 puts the player near the middle of the 41-block layout. The floor goes
        // one below this origin, at y 199.
        BlockPos origin = new BlockPos(player.getBlockX() - 20, 200, player.getBlockZ() - 20);
        build(level, origin, tier, asteroid);
        // x 20.5, z 16.5 stands the player between the pad controller at z 9 and the quarry
        // controller at z 20. Yaw 0 faces south and pitch 15 looks slightly down. This matches the
        // chat text: the controller ahead, the pad behind.
        player.teleportTo(level, origin.getX() + 20.5, origin.getY(), origin.getZ() + 16.5, Set.of(), 0.0F, 15.0F, true);
        player.sendSystemMessage(Component.literal("Ender Laser Quarry demo: "
                        + (asteroid ? "asteroid mining" : tier.id()) + ". In front of you: the Quarry Controller,"
                        + " it runs almost everything. Behind you: the launch pad with its Rocket Fuel and"
                        + " Dew of the Void tanks. Past the quarry: the power station, the water and liquid"
                        + " XP tanks with their pipes into the quarry's I/O ports, and " + tier.maxDishes()
                        + " satellite dishes on the power bus. Every part has a sign.")
                .withStyle(ChatFormatting.GREEN));
        if (asteroid) {
            player.sendSystemMessage(Component.literal("The Void Satellite is in orbit and space is"
                    + " scanned. One asteroid is being analyzed now: open the Quarry Controller, wait for"
                    + " the analysis, click the asteroid, queue it and press Start.")
                    .withStyle(ChatFormatting.AQUA));
        } else {
            player.sendSystemMessage(Component.literal("The satellite is launching (about 20 s). Then open"
                    + " the Quarry Controller, click a mapped chunk next to the platform and press Start:"
                    + " the quarry powers up for 10 s, then mines.")
                    .withStyle(ChatFormatting.AQUA));
        }
        player.sendSystemMessage(Component.literal("The supply chest next to the controller has a Laser"
                + " Linker, spare parts, capacitors and the other satellites. Use a Yeta Wrench on an I/O"
                + " port to see and change its sides."));
    }

    /** Builds the Enhanced demo at {@code origin} and returns its quarry controller. */
    public static QuarryControllerBlockEntity build(ServerLevel level, BlockPos origin) {
        return build(level, origin, QuarryTier.ENHANCED, false);
    }

    /** {@link #build(ServerLevel, BlockPos)} at a chosen {@code tier}. */
    public static QuarryControllerBlockEntity build(ServerLevel level, BlockPos origin, QuarryTier tier) {
        return build(level, origin, tier, false);
    }

    /**
     * The whole demo. In the asteroid variant a Void Satellite is put straight into orbit, space is
     * scanned and, three seconds later, the first asteroid found is analyzed; otherwise the tier's
     * satellite is launched.
     */
    public static QuarryControllerBlockEntity build(ServerLevel level, BlockPos origin,
            QuarryTier tier, boolean asteroid) {
        // Smooth stone floor under the whole layout, with 8 blocks of air cleared above it.
        for (int x = -1; x <= SIZE; x++) {
            for (int z = -1; z <= SIZE; z++) {
                // UPDATE_CLIENTS skips neighbour updates during the mass clear. The blocks placed
                // later use setBlockAndUpdate.
                level.setBlock(origin.offset(x, -1, z), Blocks.SMOOTH_STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y < 8; y++) {
                    level.setBlock(origin.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        LaunchPadBlockEntity pad = buildPad(level, origin, tier, asteroid);
        BlockPos floor = floor(origin);
        CrystalObeliskBlockEntity obelisk = buildQuarry(level, floor, tier, asteroid);
        // buildQuarry put the controller at floor.north(2), which is x 20, z 20 from the origin.
        // The cast depends on that offset staying the same in both places.
        QuarryControllerBlockEntity controller =
                (QuarryControllerBlockEntity) level.getBlockEntity(floor.north(2));

        // Dish spots in west/east pairs, row by row; the tier decides how many are built.
        List<Map.Entry<BlockPos, Direction>> dishSpots = new ArrayList<>();
        for (int row : DISH_ROWS) {
            dishSpots.add(Map.entry(origin.offset(7, 0, row), Direction.WEST));
            dishSpots.add(Map.entry(origin.offset(33, 0, row), Direction.EAST));
        }
        // Capped at the 8 spots that four rows give, whatever the tier allows.
        int dishes = Math.min(dishSpots.size(), tier.maxDishes());
        for (Map.Entry<BlockPos, Direction> spot : dishSpots.subList(0, dishes)) {
            LaserLinkerItem.link(buildDish(level, spot.getKey(), spot.getValue(), tier), obelisk);
        }
        // Power bus: a line along z=30 past the station, a branch north to the quarry's south port,
        // and a line down each side from the northmost dish row.
        int northmostDish = dishSpots.get(dishes - 1).getKey().getZ() - origin.getZ();
        level.setBlockAndUpdate(station(origin), ModBlocks.DEV_POWER.get().defaultBlockState());
        // The 31 blocks from x 5 end at x 35, so both ends of this line meet the side lines at x 5
        // and x 35. Those side lines pass the dish ports at x 6 (west dish at x 7) and x 34 (east
        // dish at x 33).
        DemoWiring.conduitLine(level, origin.offset(5, 0, 30), Direction.EAST, 31, EIOConduits.VIBRANT_ENERGY);
        // Starts at z 25, just south of the quarry's south port at z 24, and its 5 blocks end at z
        // 29, next to the bus row at z 30. The station sits at z 31, just south of that row.
        DemoWiring.conduitLine(level, origin.offset(20, 0, 25), Direction.SOUTH, 5, EIOConduits.VIBRANT_ENERGY);
        DemoWiring.conduitLine(level, origin.offset(5, 0, northmostDish),
                Direction.SOUTH, 30 - northmostDish, EIOConduits.VIBRANT_ENERGY);
        DemoWiring.conduitLine(level, origin.offset(35, 0, northmostDish),
                Direction.SOUTH, 30 - northmostDish, EIOConduits.VIBRANT_ENERGY);
        // Stacked water tanks and a liquid XP tank, south of the quarry.
        List<BlockPos> waterTanks = new ArrayList<>();
        for (int y = 0; y < WATER_TANKS; y++) {
            DemoWiring.tank(level, waterTank(origin, y), new FluidStack(Fluids.WATER, Integer.MAX_VALUE));
            waterTanks.add(waterTank(origin, y));
        }
        DemoWiring.tank(level, xpTank(origin),
                new FluidStack(fluid("fluid_xp_juice_still"), Integer.MAX_VALUE));
        // Fluid pipes from the tanks to the quarry's south-west and south-east ports.
        DemoWiring.conduitLine(level, origin.offset(18, 0, 25), Direction.SOUTH, 2, EIOConduits.ENERGETIC_FLUID);
        DemoWiring.conduitLine(level, origin.offset(22, 0, 25), Direction.SOUTH, 2, EIOConduits.ENERGETIC_FLUID);

        level.setBlockAndUpdate(trashCan(origin), ModBlocks.DEV_TRASH_CAN.get().defaultBlockState());
        // The quarry's east port pushes mined items into the trash can.
        if (level.getBlockEntity(floor.east(2)) instanceof StructurePortBlockEntity spoilPort) {
            // The east port is at x 22, z 22, so pushing east reaches the trash can at x 23.
            spoilPort.setIOMode(Direction.EAST, IOMode.PUSH);
        }

        // The launch pad port, on the pad's east edge.
        BlockPos padPort = padCentre(origin).east(2);
        // Fluid pipe east from the pad port
        DemoWiring.conduitLine(level, padPort.east(), Direction.EAST, 4, EIOConduits.VIBRANT_FLUID);
        // Rocket Fuel and Dew of the Void tanks south of the pipe
        DemoWiring.tank(level, padPort.offset(3, 0, 1),
                new FluidStack(fluid("fluid_rocket_fuel_still"), Integer.MAX_VALUE));
        DemoWiring.tank(level, padPort.offset(4, 0, 1),
                new FluidStack(fluid("fluid_dew_of_the_void_still"), Integer.MAX_VALUE));
        // Two ticks later: the upper water tanks push down, and the pipe ends at the tanks and
        // the ports get their sides set.
        later(level, 2, () -> {
            // Index 0 is skipped: only the bottom tank at y 0 sits level with the pipe, so the
            // tanks above push down into it.
            for (BlockPos tank : waterTanks.subList(1, waterTanks.size())) {
                if (level.getBlockEntity(tank) instanceof IOConfigurable t) {
                    t.setIOMode(Direction.DOWN, IOMode.PUSH);
                }
            }
            for (int pipeX : new int[]{18, 22}) {
                // Each fluid pipe runs from z 25 to z 26. This end faces the tank at z 27 and the
                // next one faces the quarry port at z 24. The flag is true at the tank end and
                // false at the port end.
                DemoWiring.fluidSide(level, origin.offset(pipeX, 0, 26), Direction.SOUTH,
                        true, EIOConduits.ENERGETIC_FLUID);
                DemoWiring.fluidSide(level, origin.offset(pipeX, 0, 25), Direction.NORTH,
                        false, EIOConduits.ENERGETIC_FLUID);
            }
            // padPort is at x 22, z 7, so the pipe covers x 23 to 26. This end faces the pad port,
            // and the ends at x 25 and x 26 face the Rocket Fuel and Dew tanks one block south at
            // z 8.
            DemoWiring.fluidSide(level, padPort.east(), Direction.WEST, false,
                    EIOConduits.VIBRANT_FLUID);
            DemoWiring.fluidSide(level, padPort.east(3), Direction.SOUTH, true,
                    EIOConduits.VIBRANT_FLUID);
            DemoWiring.fluidSide(level, padPort.east(4), Direction.SOUTH, true,
                    EIOConduits.VIBRANT_FLUID);
        });

        signs(level, origin, floor, padPort, dishes);
        fillSupplyChest(level, origin.offset(17, 0, 19), tier, asteroid);
        // Signs pointing the player to the controller.
        DemoWiring.sign(level, origin.offset(19, 0, 19), true, 8,
                "START HERE:", "open this Quarry", "Controller to", "try it all");
        DemoWiring.sign(level, origin.offset(21, 0, 19), true, 8,
                "Pick chunks,", "Start / Stop,", "Orbit, tanks,", "asteroids");

        // The controller is linked to the pad before the launch below and before the delayed
        // analyze.
        LaserLinkerItem.link(controller, pad);
        if (asteroid) {
            pad.debugPlaceInOrbit(voidSatellite());
            pad.getAsteroids().refresh(level, level.getRandom(), id -> false);
            // 60 ticks is three seconds at 20 ticks per second. If the scan found no asteroid,
            // nothing is analyzed and no error is shown.
            later(level, 60, () -> {
                List<Asteroid> found = pad.getAsteroids().asteroids();
                if (!found.isEmpty()) controller.tryAnalyze(found.getFirst().id());
            });
        } else {
            pad.tryLaunch();
        }
        return controller;
    }

    /** The demo's sign posts. */
    private static void signs(ServerLevel level, BlockPos origin, BlockPos floor, BlockPos padPort, int dishes) {
        DemoWiring.sign(level, station(origin).south(),
                "Power station", "(creative power)", "feeds the bus", "below it");
        DemoWiring.sign(level, waterTank(origin, 0).south(),
                "Water tanks", "pipe -> I/O port", "cools the", "Laser Crystal");
        DemoWiring.sign(level, xpTank(origin).south(),
                "Liquid XP", "pipe -> I/O port", "Mending repairs", "the crystal");
        // Between the water and XP pipes.
        DemoWiring.sign(level, origin.offset(21, 0, 26),
                "Power line", "-> I/O port", "-> Quarry", "Controller");
        DemoWiring.sign(level, trashCan(origin).south(),
                "Mined items go", "into the TRASH!", "Swap in a chest", "to keep them");
        DemoWiring.sign(level, origin.offset(6, 0, 31),
                "Power bus", "every dish gets", "power through its", "own I/O port");
        DemoWiring.sign(level, floor.offset(-3, 0, 0),
                "Laser Quarry", "obelisk + crystal", "controller north", dishes + " dishes beam in");
        // South of the launch tanks.
        DemoWiring.sign(level, padPort.offset(3, 0, 2), "Rocket Fuel", "pipe -> Launch", "Pad I/O port", "(for launches)");
        DemoWiring.sign(level, padPort.offset(4, 0, 2), "Dew of the Void", "space scans of", "the Void", "Satellite");
        DemoWiring.sign(level, padCentre(origin).offset(-3, 0, 1),
                "Ground Radar", "powered by the", "Quarry Controller", "via its antenna");
    }

    /** EnderIO fluid by registry path. */
    private static Fluid fluid(String path) {
        return BuiltInRegistries.FLUID.getValue(Identifier.fromNamespaceAndPath("enderio", path));
    }

    /** A Void Satellite with a full Dew of the Void tank. */
    public static ItemStack voidSatellite() {
        ItemStack stack = new ItemStack(ModItems.VOID_SATELLITE.get());
        SatelliteItem.setDew(stack, SatelliteItem.dewCapacity());
        return stack;
    }

    private static LaunchPadBlockEntity buildPad(ServerLevel level, BlockPos origin, QuarryTier tier, boolean asteroid) {
        BlockPos pad = padCentre(origin);
        place(level, pad, ModBlocks.LAUNCH_PAD_PLATING.get());
        ring(level, pad, 1, ModBlocks.LAUNCH_PAD_PLATING.get());
        ring(level, pad, 2, ModBlocks.LAUNCH_PAD_PLATING.get());
        // Port on the east edge, ground radar on the west edge.
        place(level, pad.east(2), ModBlocks.LAUNCH_PAD_PORT.get());
        place(level, pad.west(2), ModBlocks.GROUND_RADAR.get());

        BlockPos controllerPos = padController(origin);
        BlockState state = ModBlocks.LAUNCH_PAD.get().defaultBlockState()
                .trySetValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        // The pad controller at pad.south(2) lies on the radius-2 ring, so it replaces a plating
        // block placed just before it. The port and radar on the east and west edges do the same.
        level.setBlockAndUpdate(controllerPos, Block.updateFromNeighbourShapes(state, level, controllerPos));
        LaunchPadBlockEntity be = (LaunchPadBlockEntity) level.getBlockEntity(controllerPos);
        // Called only after all plating, the port and the radar are in place, so the structure
        // check sees the finished pad.
        be.updateStructure();
        be.getInventory().setStack(LaunchPadBlockEntity.ROCKET, new ItemStack(ModItems.ROCKET.get()));
        // The asteroid demo leaves the satellite slot empty; its Void Satellite goes straight into
        // orbit instead.
        if (!asteroid) {
            be.getInventory().setStack(LaunchPadBlockEntity.SATELLITE,
                    new ItemStack(ModItems.satellite(tier).get()));
        }
        be.getFuelTank().fill(new FluidStack(fluid("fluid_rocket_fuel_still"), 16_000), false);
        be.getDewTank().fill(new FluidStack(fluid("fluid_dew_of_the_void_still"), 8_000), false);
        return be;
    }

    /**
     * Places a quarry at {@code pos}: 5x5 plating, the controller two blocks north with its tier's
     * capacitor, four structure ports, and the obelisk on top of the centre holding an enchanted
     * crystal.
     */
    public static CrystalObeliskBlockEntity buildQuarry(ServerLevel level, BlockPos pos, QuarryTier tier, boolean asteroid) {
        place(level, pos, ModBlocks.quarryPlating(tier).get());
        ring(level, pos, 1, ModBlocks.quarryPlating(tier).get());
        ring(level, pos, 2, ModBlocks.quarryPlating(tier).get());

        // Controller two blocks north of the obelisk, with its tier's capacitor and a full coolant tank.
        level.setBlockAndUpdate(pos.north(2), ModBlocks.controller(tier).get().defaultBlockState());
        // ENDER gets octadic, ENHANCED double-layer, and any other tier the basic capacitor.
        String capacitor = tier == QuarryTier.ENDER ? "octadic_capacitor"
                : tier == QuarryTier.ENHANCED ? "double_layer_capacitor" : "basic_capacitor";
        equipController((QuarryControllerBlockEntity) level.getBlockEntity(pos.north(2)), capacitor);
        // Ports at the south-west and south-east corners, the south edge and the east edge.
        for (BlockPos port : List.of(pos.offset(-2, 0, 2), pos.south(2), pos.offset(2, 0, 2), pos.east(2))) {
            place(level, port, ModBlocks.QUARRY_PORT.get());
        }

        level.setBlockAndUpdate(pos.above(), ModBlocks.CRYSTAL_OBELISK.get().defaultBlockState());
        CrystalObeliskBlockEntity obelisk = (CrystalObeliskBlockEntity) level.getBlockEntity(pos.above());
        // The asteroid demo always uses the Void crystal, BASIC uses the Pulsating crystal, and
        // every other tier uses the plain Laser Crystal.
        ItemStack crystal = new ItemStack(asteroid ? ModItems.VOID_LASER_CRYSTAL.get()
                : tier == QuarryTier.BASIC ? ModItems.PULSATING_LASER_CRYSTAL.get()
                : ModItems.LASER_CRYSTAL.get());
        obelisk.insertCrystal(enchanted(level, crystal));
        return obelisk;
    }

    /** Equips a built controller: tier capacitor, coolant tank full, buffer full. */
    private static void equipController(QuarryControllerBlockEntity controller, String capacitorId) {
        controller.getInventory().setStack(controller.getCapacitorSlotIndex(),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", capacitorId))));
        controller.getCoolantTank().fill(new FluidStack(Fluids.WATER, controller.getCoolantTank().getCapacity()),
                false);
        controller.getEnergyStorage().set(controller.getMaxEnergyStored());
    }

    /** A dish at {@code pos} with a plating ring, a port on {@code portSide} and an octadic capacitor. */
    private static SatelliteDishBlockEntity buildDish(ServerLevel level, BlockPos pos, Direction portSide, QuarryTier tier) {
        level.setBlockAndUpdate(pos, ModBlocks.dish(tier).get().defaultBlockState());
        ring(level, pos, 1, ModBlocks.dishPlating(tier).get());
        // The port goes on the radius-1 ring, replacing one of the plating blocks just placed.
        place(level, pos.relative(portSide), ModBlocks.SATELLITE_DISH_PORT.get());

        SatelliteDishBlockEntity dish = (SatelliteDishBlockEntity) level.getBlockEntity(pos);
        dish.getInventory().setStack(dish.getCapacitorSlotIndex(),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", "octadic_capacitor"))));
        return dish;
    }

    /**
     * A supply chest at {@code pos}, with its sign: the laser linker, a rocket, satellites, a ground
     * radar, enchanted crystals, ports, dish parts, capacitors, a Yeta Wrench, Dev Trash Cans and a
     * few vanilla items.
     */
    private static void fillSupplyChest(ServerLevel level, BlockPos pos, QuarryTier tier, boolean asteroid) {
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        DemoWiring.sign(level, pos.north(), false, 8, "Supplies",
                "linker, parts,", "capacitors,", "satellites");
        // If the chest's block entity is not a Container, the chest is left empty. Its sign is
        // placed either way.
        if (!(level.getBlockEntity(pos) instanceof Container chest)) return;
        List<ItemStack> supplies = List.of(
                new ItemStack(ModItems.LASER_LINKER.get()),
                new ItemStack(ModItems.ROCKET.get()),
                new ItemStack(ModItems.satellite(tier).get()),
                asteroid ? new ItemStack(ModItems.ENDER_SATELLITE.get()) : voidSatellite(),
                new ItemStack(ModBlocks.GROUND_RADAR.get()),
                enchanted(level, new ItemStack(ModItems.PULSATING_LASER_CRYSTAL.get())),
                enchanted(level, new ItemStack(ModItems.LASER_CRYSTAL.get())),
                enchanted(level, new ItemStack(
                        asteroid ? ModItems.LASER_CRYSTAL.get() : ModItems.VOID_LASER_CRYSTAL.get())),
                new ItemStack(ModBlocks.LAUNCH_PAD_PORT.get(), 2),
                new ItemStack(ModBlocks.QUARRY_PORT.get(), 2),
                new ItemStack(ModBlocks.SATELLITE_DISH_PORT.get(), 2),
                new ItemStack(ModBlocks.dish(tier).get(), 2),
                new ItemStack(ModBlocks.dishPlating(tier).get(), 16),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", "basic_capacitor")), 4),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", "double_layer_capacitor")), 4),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", "octadic_capacitor")), 4),
                new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("enderio", "yeta_wrench"))),
                new ItemStack(ModBlocks.DEV_TRASH_CAN.get(), 2),
                new ItemStack(Items.HOPPER, 4),
                new ItemStack(Items.WATER_BUCKET),
                new ItemStack(Items.CHEST, 4),
                new ItemStack(Items.SPYGLASS));
        // There are 22 entries, within the 27 slots of a single chest. The list must not grow past
        // that.
        for (int i = 0; i < supplies.size(); i++) {
            chest.setItem(i, supplies.get(i));
        }
    }

    /** Enchants {@code stack} with Mending and Unbreaking III. */
    public static ItemStack enchanted(ServerLevel level, ItemStack stack) {
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        stack.enchant(enchantments.getOrThrow(Enchantments.MENDING), 1);
        stack.enchant(enchantments.getOrThrow(Enchantments.UNBREAKING), 3);
        return stack;
    }

    /** A task to run once {@code level} reaches game time {@code tick}. */
    private record Later(ServerLevel level, long tick, Runnable task) {}

    /**
     * Kept only in memory: tasks not yet due are dropped if the server stops. Each entry is timed
     * by the game time of its own level.
     */
    private static final List<Later> LATER = new ArrayList<>();

    public static void later(ServerLevel level, int ticks, Runnable task) {
        // Example: at game time 1000 with ticks = 60, the task runs on the first server tick at
        // which its level reads 1060 or later.
        LATER.add(new Later(level, level.getGameTime() + ticks, task));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (LATER.isEmpty()) return;
        // Loops over a copy, so due entries can be removed while looping, and tasks can schedule
        // more. A task added during this loop runs on a later tick at the earliest.
        for (Later later : List.copyOf(LATER)) {
            if (later.level().getGameTime() >= later.tick()) {
                LATER.remove(later);
                later.task().run();
            }
        }
    }

    /** Places {@code block} on the perimeter ring of the square at {@code center}. */
    private static void ring(ServerLevel level, BlockPos center, int radius, Block block) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Chebyshev distance keeps only the square's edge. Radius 0 places just the
                // centre, and radii 0, 1 and 2 together fill 1 + 8 + 16 = 25 blocks of a 5x5
                // square.
                if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                    place(level, center.offset(dx, 0, dz), block);
                }
            }
        }
    }

    /** Places {@code block} with its neighbour-derived state. */
    private static void place(ServerLevel level, BlockPos pos, Block block) {
        // The state is derived from the neighbours present when the block is placed, so the order
        // of placement matters for blocks that connect.
        BlockState state = Block.updateFromNeighbourShapes(block.defaultBlockState(), level, pos);
        level.setBlockAndUpdate(pos, state);
    }
}
