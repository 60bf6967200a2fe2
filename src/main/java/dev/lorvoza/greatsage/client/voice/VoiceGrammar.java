package dev.lorvoza.greatsage.client.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.client.SageArchive;
import dev.lorvoza.greatsage.voice.VoiceCommand;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * What the recogniser may hear and how a heard request maps to a
 * {@link VoiceCommand}.
 *
 * <p>The grammar lists the wake words, every command phrase of the current
 * language and the words a slot can take. Matching prefers an exact phrase,
 * then the longest one; a slot command's phrase matches when its words stand
 * in order around one block of leftover words, which becomes the argument.
 */
public final class VoiceGrammar {
    /** Without HTML escaping, so apostrophes stay as they are. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The inputs the cached grammar was built from, and the grammar itself. */
    private static List<String> builtFrom = List.of();
    /**
     * Static and unsynchronised. fullJson always replaces builtFrom and built together.
     */
    private static String built = "";

    /** A matched command and its spoken argument, "" for commands without a slot. */
    public record Match(VoiceCommand command, String argument) {}

    private VoiceGrammar() {}

    /** The recogniser's grammar as a JSON array, rebuilt only when its inputs change. */
    public static String fullJson(LocalPlayer player) {
        String code = VoiceLanguage.current().code();
        List<String> wake = wakeWords();
        List<String> slotWords = new ArrayList<>();
        for (VoiceCommand.Slot slot : VoiceCommand.Slot.values()) {
            slotWords.addAll(names(slot, player));
        }
        // The phrases depend on the language alone, so its code stands in for them in the key.
        List<String> inputs = new ArrayList<>();
        inputs.add(code);
        inputs.addAll(wake);
        inputs.addAll(slotWords);
        // List equality compares element by element, so the same words in another order also
        // rebuild.
        if (inputs.equals(builtFrom)) { return built; }

        // Drops duplicates and keeps first-seen order: wake words, then phrases, then slot words.
        Set<String> words = new LinkedHashSet<>(wake);
        for (VoiceCommand command : VoiceCommand.all()) {
            for (String phrase : command.phrases(code)) {
                // Normalised the same way as heard text, so the grammar's words are the words
                // parse compares.
                String clean = normalize(phrase);
                if (!clean.isEmpty()) { words.add(clean); }
            }
        }
        words.addAll(slotWords);
        // Anything outside the list is heard as "[unk]" rather than forced onto a known word.
        words.add("[unk]");
        builtFrom = inputs;
        built = GSON.toJson(words);
        return built;
    }

    /** True when the text holds a wake word as whole words. */
    public static boolean isWake(String text) {
        return wakeAt(text, "") != null;
    }

    /** The text after a wake word that opens it; "" for a wake word alone, the text unchanged otherwise. */
    public static String stripWake(String text) {
        // Only spaces and marks may stand before it, so "do i have great sage" keeps its words.
        Matcher wake = wakeAt(text, "^[\\p{P}\\s]*");
        if (wake == null) { return text; }
        // A comma or other mark right after the wake word goes with it.
        return text.substring(wake.end()).replaceFirst("^[\\p{P}\\s]+", "").trim();
    }

    /** The command the utterance asks for, or null when nothing matches. */
    public static @Nullable Match parse(String utterance, @Nullable LocalPlayer player) {
        // Normalising first lowercases the text and strips marks, so stripWake sees plain words.
        String order = stripWake(normalize(utterance));
        if (order.isEmpty()) { return null; }
        // normalize leaves single spaces and no edge spaces, so no word here is empty.
        String[] words = order.split(" ");
        String code = VoiceLanguage.current().code();

        Match best = null;
        int[] bestRank = null;
        // Counts from 1 and enters the rank negated, so the earlier command wins the last tie.
        int position = 0;
        for (VoiceCommand command : VoiceCommand.all()) {
            position++;
            for (String phrase : command.phrases(code)) {
                String clean = normalize(phrase);
                if (clean.isEmpty()) { continue; }
                String[] said = clean.split(" ");
                // A slotless phrase may stand anywhere in the request. A slot phrase must cover
                // the whole request apart from one block of extra words.
                String argument = command.slot() == VoiceCommand.Slot.NONE
                        ? (contains(words, said) ? "" : null)
                        : argument(words, said);
                if (argument == null) { continue; }
                // Exact phrase, then more words, then more letters; between phrases that tie, an
                // argument naming something of the slot's kind, then the earlier command.
                int[] rank = {
                        clean.equals(order) ? 1 : 0,
                        said.length,
                        clean.length(),
                        argument.isEmpty() || named(argument, names(command.slot(), player)) ? 1 : 0,
                        -position
                };
                // Arrays.compare is lexicographic, so a later rank field only decides when all
                // earlier ones tie. Requiring strictly greater keeps the first match found among
                // full ties.
                if (bestRank == null || Arrays.compare(rank, bestRank) > 0) {
                    bestRank = rank;
                    best = new Match(command, argument);
                }
            }
        }
        return best;
    }

    /** The configured wake words and the language's own, lowercase, longest first. */
    private static List<String> wakeWords() {
        Set<String> out = new LinkedHashSet<>();
        // While the config is not loaded, only the language's own wake words count.
        if (GreatSageConfig.SPEC.isLoaded()) {
            for (String word : GreatSageConfig.WAKE_WORDS.get()) { out.add(normalize(word)); }
        }
        for (String word : VoiceLanguage.current().wakeWords()) { out.add(normalize(word)); }
        out.remove("");
        List<String> sorted = new ArrayList<>(out);
        // List.sort is stable, so wake words of equal length keep their order. Longest first means
        // a wake word that holds a shorter one is matched whole.
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        return sorted;
    }

    /**
     * The first place a wake word stands as whole words after what {@code before} matches, trying
     * longer wake words first.
     */
    private static @Nullable Matcher wakeAt(String text, String before) {
        for (String wake : wakeWords()) {
            // Each word is quoted so regex characters in a configured wake word match literally.
            // Any run of whitespace may stand between the words.
            String spaced = String.join("\\s+", Arrays.stream(wake.split(" ")).map(Pattern::quote).toList());
            // The lookarounds stop a wake word matching inside a longer word. A new pattern is
            // compiled on every call.
            Matcher matcher = Pattern.compile(before + "(?<![\\p{L}\\p{N}])" + spaced + "(?![\\p{L}\\p{N}])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
            // Handed back after find(), so stripWake can read end().
            if (matcher.find()) { return matcher; }
        }
        return null;
    }

    /** The words a slot can take: learned skill names, archived names or the inventory's items. */
    private static List<String> names(VoiceCommand.Slot slot, @Nullable LocalPlayer player) {
        Set<String> out = new LinkedHashSet<>();
        switch (slot) {
            case SKILL -> {
                if (player != null) {
                    for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                        // Only Tensura skills give a name; any other learned skill adds nothing.
                        if (instance.getSkill() instanceof Skill skill) { out.add(normalize(skill.getName().getString())); }
                    }
                }
            }
            case SPECIES -> {
                for (SageArchive.Sighting sighting : SageArchive.all()) { out.add(normalize(sighting.name())); }
            }
            case ITEM -> {
                if (player != null) {
                    for (ItemStack stack : player.getInventory().items) {
                        if (!stack.isEmpty()) { out.add(normalize(stack.getHoverName().getString())); }
                    }
                }
            }
        }
        // Drops "" because every argument contains it, which would make named() always true.
        out.remove("");
        return new ArrayList<>(out);
    }

    /** Whether the argument names one of the names: equal to, inside, or holding one. */
    private static boolean named(String argument, List<String> names) {
        for (String name : names) {
            // Plain substrings, not whole words: "sword" is named by "iron sword" and also names
            // "swordfish".
            if (name.contains(argument) || argument.contains(name)) { return true; }
        }
        return false;
    }

    /** Whether the phrase's words stand together, in order, among the request's words. */
    private static boolean contains(String[] words, String[] phrase) {
        for (int start = 0; start + phrase.length <= words.length; start++) {
            if (Arrays.equals(words, start, start + phrase.length, phrase, 0, phrase.length)) { return true; }
        }
        return false;
    }

    /**
     * The words left in the slot's place when the request is the phrase with one block of words
     * added after, between or before its words; null when it is not.
     */
    private static @Nullable String argument(String[] words, String[] phrase) {
        // gap is the argument's length in words. For the phrase "cast now" and the request "cast
        // fireball now", gap is 1.
        int gap = words.length - phrase.length;
        // The argument must not be empty.
        if (gap <= 0) { return null; }
        // The slot is tried after the phrase first, then further forward.
        for (int at = phrase.length; at >= 0; at--) {
            if (Arrays.equals(words, 0, at, phrase, 0, at)
                    && Arrays.equals(words, at + gap, words.length, phrase, at, phrase.length)) {
                return String.join(" ", Arrays.copyOfRange(words, at, at + gap));
            }
        }
        return null;
    }

    /** Lowercase words without "[unk]" or punctuation, single spaces between them. */
    private static String normalize(String text) {
        // "[unk]" goes before the marks, since stripping its brackets alone would leave "unk" as a
        // word. Apostrophes and hyphens stay inside words.
        return text.toLowerCase(Locale.ROOT).replace("[unk]", " ")
                .replaceAll("[^\\p{L}\\p{N}'-]+", " ").trim();
    }
}
