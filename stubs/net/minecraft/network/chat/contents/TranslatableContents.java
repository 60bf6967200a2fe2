// Stand-in for Minecraft 1.21.1's TranslatableContents: only the members greatsage calls.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * A translation key plus arguments. The template comes from Language (missing key: the key itself);
 * "%s"/"%d" take the next argument, "%2$s" a given one, "%%" is a percent sign. A malformed template or a
 * missing argument shows the template as plain text.
 */
public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];

    private final String key;
    private final Object[] args;
    private Language decomposedWith;
    private String decomposedTemplate;
    private List<FormattedText> parts = List.of();

    /**
     * The 1.21.1 contents also keep a fallback string that is shown when the key is missing; this
     * stub has none, so a missing key always shows the key itself.
     */
    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    private List<FormattedText> parts() {
        Language language = Language.getInstance();
        String template = language.getOrDefault(key);
        // In 1.21.1 the parts are rebuilt only when the Language instance changes; this stub also
        // rebuilds them whenever the looked-up template text differs.
        if (language != decomposedWith || !template.equals(decomposedTemplate)) {
            decomposedWith = language;
            decomposedTemplate = template;
            parts = decompose(template);
        }
        return parts;
    }

    private List<FormattedText> decompose(String template) {
        List<FormattedText> out = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        int nextArg = 0;
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '%') {
                literal.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            int digitsStart = j;
            while (j < template.length() && Character.isDigit(template.charAt(j))) j++;
            Integer explicit = null;
            if (j > digitsStart) {
                if (j >= template.length() || template.charAt(j) != '$') return List.of(FormattedText.of(template));
                explicit = Integer.parseInt(template.substring(digitsStart, j));
                j++;
            }
            if (j >= template.length()) return List.of(FormattedText.of(template));
            char type = template.charAt(j);
            if (type == '%' && explicit == null) {
                literal.append('%');
            } else if (type == 's' || type == 'd') {
                int index = explicit != null ? explicit - 1 : nextArg++;
                if (index < 0 || index >= args.length) return List.of(FormattedText.of(template));
                if (literal.length() > 0) {
                    out.add(FormattedText.of(literal.toString()));
                    literal.setLength(0);
                }
                out.add(argument(args[index]));
            } else {
                return List.of(FormattedText.of(template));
            }
            i = j + 1;
        }
        if (literal.length() > 0) out.add(FormattedText.of(literal.toString()));
        return out;
    }

    private static FormattedText argument(Object arg) {
        return arg instanceof FormattedText text ? text : FormattedText.of(String.valueOf(arg));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : parts()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : parts()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args));
    }

    @Override
    public int hashCode() { return Objects.hash(key, Arrays.hashCode(args)); }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
