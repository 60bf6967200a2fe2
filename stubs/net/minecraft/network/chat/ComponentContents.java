// Stand-in for Minecraft 1.21.1's ComponentContents: only the members greatsage calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** What a component itself shows (literal text, a translation...), before its siblings. */
public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }

    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
}
