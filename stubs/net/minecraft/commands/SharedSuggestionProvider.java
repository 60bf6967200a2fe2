// Stand-in for Minecraft 1.21.1's SharedSuggestionProvider: the static suggestion helpers greatsage calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    /** Suggests full ids ("ns:path"); the typed text may match the namespace or the path (or a word of it). */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            String text = id.toString();
            if (matchesSubStr(typed, text.toLowerCase(Locale.ROOT))) {
                builder.suggest(text);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource(ids::iterator, builder);
    }

    /** True if candidate starts with input, or a word of it does (words follow '_', '.', '/', ':' or '-'). */
    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            if ((i == 0 || "_./:-".indexOf(candidate.charAt(i - 1)) >= 0) && candidate.startsWith(input, i)) {
                return true;
            }
        }
        return false;
    }
}
