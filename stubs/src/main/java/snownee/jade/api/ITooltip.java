// Stand-in for Jade, which cannot be had here: only what this mod calls.
package snownee.jade.api;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The lines of a Jade tooltip; a line may carry the uid of the provider that added it. */
public interface ITooltip {
    void add(Component line);

    /** Adds a line tagged with {@code tag}, so it can be removed by it. */
    void add(Component line, Identifier tag);

    /** Removes every line tagged with {@code tag}. */
    void remove(Identifier tag);

    List<Component> getLines();

    default boolean isEmpty() {
        return getLines().isEmpty();
    }
}
