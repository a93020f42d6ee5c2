// Stand-in for EnderIO, which cannot be had here: only what this mod calls.
package com.enderio.enderio.api.io;

/**
 * A side's I/O mode. NONE lets neighbours put in and take out, PUSH/PULL make the machine move
 * things itself, DISABLED cuts the side off.
 */
public enum IOMode {
    NONE(true, true, false, false),
    PUSH(false, true, true, false),
    PULL(true, false, false, true),
    PUSH_PULL(true, true, true, true),
    DISABLED(false, false, false, false);

    private final boolean input, output, push, pull;

    IOMode(boolean input, boolean output, boolean push, boolean pull) {
        this.input = input;
        this.output = output;
        this.push = push;
        this.pull = pull;
    }

    public boolean canConnect() {
        return this != DISABLED;
    }

    public boolean canInput() {
        return input;
    }

    public boolean canOutput() {
        return output;
    }

    public boolean canPush() {
        return push;
    }

    public boolean canPull() {
        return pull;
    }

    /** The next mode, as a wrench or the I/O overlay cycles it. */
    public IOMode next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
