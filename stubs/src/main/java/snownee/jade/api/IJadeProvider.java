// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** Anything a plugin registers: named, and ordered by priority (lower first). */
public interface IJadeProvider {
    Identifier getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
