// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** Uids of Jade's own providers. */
public final class JadeIds {
    /** Jade's energy bar for any block with an energy handler. */
    public static final Identifier UNIVERSAL_ENERGY_STORAGE = Identifier.fromNamespaceAndPath("jade", "energy_storage");

    private JadeIds() {
    }
}
