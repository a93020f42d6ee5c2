// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.io;

import com.enderio.enderio.api.io.IOMode;
import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;

/** The I/O mode of each of the six sides. */
public record IOConfig(Map<Direction, IOMode> modes) {
    public static final Codec<IOConfig> CODEC = Codec.unboundedMap(
            Codec.STRING.xmap(Direction::valueOf, Direction::name),
            Codec.STRING.xmap(IOMode::valueOf, IOMode::name)).xmap(IOConfig::new, IOConfig::modes);

    public IOConfig {
        EnumMap<Direction, IOMode> copy = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) copy.put(side, modes.getOrDefault(side, IOMode.NONE));
        modes = Map.copyOf(copy);
    }

    /** Every side in the same mode. */
    public static IOConfig of(IOMode mode) {
        EnumMap<Direction, IOMode> modes = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) modes.put(side, mode);
        return new IOConfig(modes);
    }

    public IOMode getMode(Direction side) {
        return modes.get(side);
    }

    public IOConfig withMode(Direction side, IOMode mode) {
        EnumMap<Direction, IOMode> copy = new EnumMap<>(modes);
        copy.put(side, mode);
        return new IOConfig(copy);
    }
}
