// Stand-in for Minecraft 1.21.1's FormattedCharSequence: only the members greatsage calls.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

/** A line of styled code points, walked with a FormattedCharSink (accept returns false if the sink stopped). */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            int index = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                // Counts code points; Minecraft passes the char index, which differs after
                // surrogate pairs.
                if (!sink.accept(index++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
}
