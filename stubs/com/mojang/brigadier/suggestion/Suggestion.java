// Stand-in for Brigadier's Suggestion: a replacement text for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;
import java.util.Objects;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /** The input with this suggestion's span replaced by its text. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    /** This suggestion widened to cover the given range, keeping the input text around it. */
    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) {
            return this;
        }
        // Brigadier adds input text on a side only when the wider range reaches past this one.
        // Here a range narrower on either side makes substring throw.
        String widened = command.substring(wider.getStart(), range.getStart()) + text
                + command.substring(range.getEnd(), wider.getEnd());
        return new Suggestion(wider, widened, tooltip);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text) && Objects.equals(s.tooltip, tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
