// Stand-in for Minecraft 1.21.1's Font: fixed 6 px per character, 9 px lines; split() really wraps.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 px, including § formatting codes, which Minecraft's width
        // treats as zero-width.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest prefix of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps text to lines no wider than maxWidth (a word longer than a line is broken). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            // Every line gets Style.EMPTY, so colours and formatting in text are lost, while
            // Minecraft's split keeps each span's style.
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    static List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int lineLen = line.codePointCount(0, line.length());
                int wordLen = word.codePointCount(0, word.length());
                if (lineLen > 0 && lineLen + 1 + wordLen <= perLine) {
                    line.append(' ').append(word);
                    continue;
                }
                if (lineLen > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The plain text of a character sequence. */
    public static String plain(FormattedCharSequence seq) {
        if (seq == null) return "";
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
