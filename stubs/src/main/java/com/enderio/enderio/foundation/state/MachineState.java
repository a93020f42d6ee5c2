// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.state;

import net.minecraft.network.chat.Component;

/** One status a machine shows: its kind and the line of text that explains it. */
public record MachineState(MachineStateType type, Component component) {
    public static final MachineState ACTIVE = of(MachineStateType.ACTIVE, "active", "Active");
    public static final MachineState IDLE = of(MachineStateType.IDLE, "idle", "Idle");
    public static final MachineState NO_POWER = of(MachineStateType.ERROR, "no_power", "No Power");
    public static final MachineState NO_CAPACITOR = of(MachineStateType.ERROR, "no_capacitor", "No Capacitor");
    public static final MachineState FULL_OUTPUT = of(MachineStateType.ERROR, "full_output", "Output Full");
    public static final MachineState EMPTY_TANK = of(MachineStateType.ERROR, "empty_tank", "Tank Empty");

    private static MachineState of(MachineStateType type, String key, String english) {
        return new MachineState(type, Component.translatableWithFallback("gui.enderio.machine_state." + key, english));
    }
}
