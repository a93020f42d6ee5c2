// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

/** The player's Jade settings: whether each provider or option is on. */
public interface IPluginConfig {
    boolean get(Identifier key);
}
