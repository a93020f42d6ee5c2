// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** What a component says, before its style and siblings. */
public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer);

    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
