// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Client side: adds lines to the tooltip of what is looked at. */
public interface IComponentProvider<T extends Accessor<?>> extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
