// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.util.StringRepresentable;

/** A player's game mode. */
public enum GameType implements StringRepresentable {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public boolean isCreative() { return this == CREATIVE; }

    @Override
    public String getSerializedName() { return name; }
}
