// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.io.energy;

/** Which way energy may flow through a machine's energy storage from outside. */
public enum EnergyIOMode {
    Both(true, true),
    Input(true, false),
    Output(false, true),
    None(false, false);

    private final boolean input, output;

    EnergyIOMode(boolean input, boolean output) {
        this.input = input;
        this.output = output;
    }

    public boolean canInput() {
        return input;
    }

    public boolean canOutput() {
        return output;
    }
}
