// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

/** The data packs a server runs with. */
public class PackRepository {
    private final List<String> selected;

    /**
     * The selection here is fixed at construction, unlike Minecraft's, which discovers packs and
     * can change its selection.
     */
    public PackRepository(List<String> selected) {
        this.selected = List.copyOf(selected);
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }
}
