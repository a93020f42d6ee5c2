// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    public boolean flying;
    public boolean instabuild;
    public boolean mayBuild = true;
}
