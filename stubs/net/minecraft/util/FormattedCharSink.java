// Stand-in for Minecraft 1.21.1's FormattedCharSink: only the members greatsage calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled code points; returning false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
