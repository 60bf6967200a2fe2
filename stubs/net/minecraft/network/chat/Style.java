// Stand-in for Minecraft 1.21.1's Style: only the members greatsage calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Immutable text style: colour, the five flags (null = inherit) and font (null = inherit). */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    /**
     * The 1.21.1 Style also holds a click event, a hover event and insertion text. This stub has
     * only colour, the five flags and font, so equals, hashCode, applyTo and the serializer never
     * see those fields.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    static Style create(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                        Boolean obfuscated, ResourceLocation font) {
        Style s = new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
        return s.equals(EMPTY) ? EMPTY : s;
    }

    public TextColor getColor() { return color; }

    public boolean isEmpty() { return this == EMPTY; }

    // Raw (nullable) flags, for serialization.
    Boolean rawBold() { return bold; }
    Boolean rawItalic() { return italic; }
    Boolean rawUnderlined() { return underlined; }
    Boolean rawStrikethrough() { return strikethrough; }
    Boolean rawObfuscated() { return obfuscated; }
    ResourceLocation rawFont() { return font; }

    public Style withColor(TextColor c) { return create(c, bold, italic, underlined, strikethrough, obfuscated, font); }

    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withBold(Boolean b) { return create(color, b, italic, underlined, strikethrough, obfuscated, font); }

    public Style withFont(ResourceLocation f) { return create(color, bold, italic, underlined, strikethrough, obfuscated, f); }

    /** Colours replace the colour; format codes set their flag; RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        switch (f) {
            case OBFUSCATED: return create(color, bold, italic, underlined, strikethrough, true, font);
            case BOLD: return withBold(true);
            case STRIKETHROUGH: return create(color, bold, italic, underlined, true, obfuscated, font);
            case UNDERLINE: return create(color, bold, italic, true, strikethrough, obfuscated, font);
            case ITALIC: return create(color, bold, true, underlined, strikethrough, obfuscated, font);
            case RESET: return EMPTY;
            default: return withColor(f);
        }
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style with every unset field taken from parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return create(
                color != null ? color : parent.color,
                pick(bold, parent.bold), pick(italic, parent.italic), pick(underlined, parent.underlined),
                pick(strikethrough, parent.strikethrough), pick(obfuscated, parent.obfuscated),
                font != null ? font : parent.font);
    }

    private static <T> T pick(T own, T parent) { return own != null ? own : parent; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(font, s.font));
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
