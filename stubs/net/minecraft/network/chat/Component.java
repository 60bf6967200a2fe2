// Stand-in for Minecraft 1.21.1's Component: only the members greatsage calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** Chat text: own contents, then siblings, each with a style inherited from its parent. */
public interface Component extends Message, FormattedText {
    @Override
    default String getString() { return FormattedText.super.getString(); }

    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }

    /** Same contents, style and siblings (siblings shared, as vanilla). */
    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s);
        return c;
    }

    /**
     * Recomputes the visual order on every call; Minecraft's MutableComponent caches it until the
     * language instance changes.
     */
    default FormattedCharSequence getVisualOrderText() { return Language.getInstance().getVisualOrder(this); }

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        if (r.isPresent()) return r;
        for (Component s : getSiblings()) {
            r = s.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        if (r.isPresent()) return r;
        for (Component s : getSiblings()) {
            r = s.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }
}
