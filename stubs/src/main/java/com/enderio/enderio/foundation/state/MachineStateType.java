// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.foundation.state;

/** How serious a machine state is; a higher priority is shown first. */
public enum MachineStateType {
    ACTIVE(0),
    IDLE(1),
    ERROR(2);

    private final int priority;

    MachineStateType(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
