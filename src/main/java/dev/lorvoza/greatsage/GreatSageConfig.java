/*
 * Declares the mod's settings, which describe themselves as client settings: sounds, overlay,
 * voice input, menu access and which skills get announced, all built into one spec by the static
 * block. Every value lives in a single "general" section. The section is opened before the first
 * definition and closed before SPEC is built, so every field is assigned before SPEC exists. The
 * static helpers read the list settings at call time, trimming each entry and ignoring case.
 * toggleBlacklist is the only code here that writes a value back, and it saves the file straight
 * away.
 */
package dev.lorvoza.greatsage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GreatSageConfig {
    /**
     * Built last, from the builder that every other field was defined on, so it describes exactly
     * the values defined before the build call.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<String> VOICE_INPUT;
    public static final ModConfigSpec.ConfigValue<String> VOICE_LANGUAGE;
    /**
     * The validator only checks that each element is a String, so blank entries are accepted here,
     * unlike in the lists that also test isBlank.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WAKE_WORDS;
    public static final ModConfigSpec.IntValue LISTEN_WINDOW_TICKS;
    public static final ModConfigSpec.BooleanValue VOICE_FEEDBACK;
    public static final ModConfigSpec.ConfigValue<String> CHIME_CLIP;

    public static final ModConfigSpec.ConfigValue<String> MENU_AMBIENCE;

    public static final ModConfigSpec.IntValue REPEAT_GUARD_MS;

    public static final ModConfigSpec.BooleanValue VOICE_AUTO_DOWNLOAD;
    public static final ModConfigSpec.DoubleValue VOICE_CONFIDENCE;
    /**
     * Starts empty, so battle mode has nothing to raise until entries are written into it.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BATTLE_SKILLS;
    public static final ModConfigSpec.BooleanValue ENABLE_VOICE;

    public static final ModConfigSpec.BooleanValue VOICE_WITHOUT_NAME_CLIP;

    public static final ModConfigSpec.BooleanValue ENABLE_SFX;
    public static final ModConfigSpec.BooleanValue ENABLE_TIPS;

    public static final ModConfigSpec.BooleanValue ENABLE_OVERLAY;

    public static final ModConfigSpec.BooleanValue SHOW_WITH_HIDDEN_HUD;

    public static final ModConfigSpec.BooleanValue COMPACT_SKILLS;
    /**
     * Read only by compact(), and only while COMPACT_SKILLS is true.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COMPACT_TIERS;
    public static final ModConfigSpec.DoubleValue VOLUME;
    public static final ModConfigSpec.DoubleValue ASSESS_WARN_RATIO;
    public static final ModConfigSpec.DoubleValue DARKEN_STRENGTH;
    public static final ModConfigSpec.IntValue BATCH_WINDOW_TICKS;
    public static final ModConfigSpec.IntValue MAX_QUEUED;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> MENU_SKILLS;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> TIER_ORDER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ANNOUNCED_TIERS;
    /**
     * Read by blacklisted() and rewritten and saved by toggleBlacklist().
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SKILL_BLACKLIST;
    public static final ModConfigSpec.IntValue CEREMONY_HOLD_TICKS;

    static {
        // Each define call below registers its value under the section opened by push("general"),
        // until pop() closes it just before the build.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Great Sage client settings. Sounds, overlay, menu.").push("general");
        ENABLE_VOICE = b.comment("Play the voice clips. Turn this off if you only want the visuals.")
                .define("enableVoice", true);
        VOICE_WITHOUT_NAME_CLIP = b.comment(
                "Say the sentence (Koku ... no kakutoku ni seiko shimashita) even when none",
                "of the skills in the announce has a recorded name clip. Missing names just",
                "leave a gap, the rest is still spoken.",
                "false: an announce with no name clip at all stays completely silent.")
                .define("voiceWithoutNameClip", true);
        ENABLE_OVERLAY = b.comment("Show the on screen animation. The voice still plays if you turn this off.")
                .define("enableOverlay", true);
        SHOW_WITH_HIDDEN_HUD = b.comment(
                "Keep the announce visible when the HUD is hidden with F1.",
                "Useful to record a video without the hotbar and the health bar.",
                "false: F1 hides it like the rest of the interface.")
                .define("showWithHiddenHud", false);
        ENABLE_TIPS = b.comment(
                "Great Sage comments on what you are doing: ore behind a wall,",
                "incoming danger, a tool about to break...",
                "This is your own switch. The server has one too, and both have to",
                "agree: if the server turned them off you will not hear them either",
                "way. false: he only speaks for skills, ceremonies and what you ask.")
                .define("enableTips", true);
        ENABLE_SFX = b.comment(
                "Play the sound effects: Great Sage showing up at the start of every",
                "announce, and the impact on each skill name.")
                .define("enableSfx", true);
        // The default names all six classes, so turning compactSkillAnnounce on without editing
        // this list makes every named tier compact.
        COMPACT_TIERS = b.comment(
                "Which skill classes use the corner bubble, when",
                "compactSkillAnnounce is on. The others keep the full screen.",
                "This is the 'not all or nothing' setting: picking up a resistance",
                "mid fight does not deserve the same scene as an ultimate skill.",
                "Leave every class in here and it behaves like it always did.",
                "Classes: resistance, intrinsic, common, extra, unique, ultimate.")
                .defineList("compactTiers",
                        List.of("resistance", "intrinsic", "common", "extra", "unique", "ultimate"),
                        e -> e instanceof String);
        COMPACT_SKILLS = b.comment(
                "Quiet announce for skills. Instead of taking the whole screen, Great Sage",
                "slides in from the bottom right corner and speaks in a small bubble.",
                "Nothing gets darkened and you can keep playing. The voice does not change.",
                "Ceremonies (Demon Lord Seed, awakenings...) and evolutions always keep",
                "the full thing, whatever you put here.")
                .define("compactSkillAnnounce", false);
        // The range allows up to 2.0, so the clips can be set louder than their recorded level
        // before the master volume multiplier.
        VOLUME = b.comment("Volume of the voice clips. Multiplied by the game Master volume.")
                .defineInRange("volume", 1.0, 0.0, 2.0);
        ASSESS_WARN_RATIO = b.comment("EP ratio where a target gets flagged as dangerous in assess mode.",
                        "Its aura turns red and Great Sage tells you not to fight it.",
                        "5 means five times your own EP.")
                .defineInRange("assessWarnRatio", 5.0, 1.0, 1000.0);

        // Only a default is given, with no list of allowed values, so any string is stored as it
        // is and no other value is rejected by this definition.
        VOICE_INPUT = b.comment("How you talk to Great Sage. Off by default, nobody opens your mic",
                        "without asking.",
                        "off        : nothing listens, ever.",
                        "wake       : the mic stays open but only listens for your wake words.",
                        "             Say one and Great Sage shows up and waits for the request.",
                        "pushToTalk : the mic only opens while you hold the key, and you say the",
                        "             whole thing in one go.",
                        "You also need the recognition library in .minecraft/greatsage-voice/,",
                        "it is not shipped with the mod. Everything runs offline, nothing is sent",
                        "anywhere.")
                .define("voiceInput", "off");

        VOICE_LANGUAGE = b.comment("The language you speak to Great Sage in: en, fr or es.",
                        "Each one has its own recognition model, fetched the first time you use it",
                        "(about 40 MB). 'ask' shows a small window the first time you carry Great",
                        "Sage in a world, so you can pick it there. Until you do, it listens in",
                        "English. He always answers in Japanese; subtitles follow your game language.")
                .define("voiceLanguage", "ask");
        WAKE_WORDS = b.comment("What wakes him up in wake mode. Keep them short and distinctive,",
                        "a one syllable word will trigger on everything you say.",
                        "They have to be real words of your recognition language: anything the model",
                        "does not know gets silently dropped. That is why 'dai kenja' is not in here.",
                        "In French and Spanish, 'grand sage' and 'gran sabio' are always added.")
                .defineList("wakeWords", List.of("great sage", "wise one", "sage"),
                        e -> e instanceof String);
        // At 20 ticks per second, the allowed 40 to 400 ticks give a window between 2 and 20
        // seconds.
        LISTEN_WINDOW_TICKS = b.comment("How long you get to formulate after the wake word. 120 = 6 seconds.",
                        "Too short and you get cut off mid sentence, too long and he stands",
                        "there listening to your whole conversation.")
                .defineInRange("listenWindowTicks", 120, 40, 400);
        VOICE_FEEDBACK = b.comment("Play the little sound when he starts listening.",
                        "false: he shows up silently.")
                .define("voiceFeedback", true);

        CHIME_CLIP = b.comment("A short sound played just before Great Sage speaks.",
                        "Four people asked for this: without it he starts mid air and it",
                        "feels like something is missing. Empty to turn it off.",
                        "Point it at your own recording once you have one -- 'sfx.open'",
                        "is only a stand in.")
                .define("chimeClip", "sfx.open");

        MENU_AMBIENCE = b.comment("A quiet loop that runs while the Great Sage menu is open.",
                        "Empty for silence. There is no clip shipped under this name yet,",
                        "so nothing plays until you record one and name it that.")
                .define("menuAmbience", "sfx.ambience");

        // The value is in milliseconds, not ticks, and its range runs from 0 to 60000, so at most
        // one minute.
        REPEAT_GUARD_MS = b.comment("How long the same line stays silent after being said, in",
                        "milliseconds. He used to comment on every single click, which",
                        "turned him from a companion into a parrot.",
                        "0 lets him repeat himself freely.")
                .defineInRange("repeatGuardMs", 4000, 0, 60000);


        VOICE_AUTO_DOWNLOAD = b.comment("Fetch the recognition library and the model of your recognition language",
                        "on your behalf, into .minecraft/greatsage-voice/. About 25 MB once for the",
                        "library, plus 40 MB per language.",
                        "It only ever runs when voiceInput is not 'off'. If you never speak to",
                        "him, nothing is downloaded, ever.",
                        "The two jars are checked against a known fingerprint before anything",
                        "loads them, because a native library runs with the same rights as the",
                        "game and I am not asking you to trust the network for that.",
                        "false: put the files there yourself, the mod will use them.")
                .define("voiceAutoDownload", true);

        // Bounded to 0.0 to 1.0, so a value outside that range is never accepted as valid.
        VOICE_CONFIDENCE = b.comment("How sure the recognition has to be before Great Sage acts on it.",
                        "A badly heard sentence is worse than no sentence: it turns into a",
                        "random command. Raise this if he keeps doing things you did not ask",
                        "for, lower it if he says he did not understand when you were clear.",
                        "0 accepts everything.")
                .defineInRange("voiceConfidence", 0.55, 0.0, 1.0);

        BATTLE_SKILLS = b.comment("Skills Great Sage raises when you ask for battle mode.",
                        "You do not need to edit this by hand: the Battle Mode page in the",
                        "menu (key G) does it for you, and writes here.",
                        "Toggle skills are held on for as long as battle mode lasts. Skills",
                        "that are not toggles get recast as soon as their cooldown ends.")
                .defineList("battleSkills", List.of(), e -> e instanceof String);
        DARKEN_STRENGTH = b.comment("How dark the screen gets during an announce. 0 = no darkening at all.")
                .defineInRange("darkenStrength", 0.72, 0.0, 1.0);
        BATCH_WINDOW_TICKS = b.comment("Grouping window in ticks. Every skill unlocked during that window ends up",
                        "in one single announce, and each new skill pushes the window further.",
                        "Too short and one evolution gets split into several announces.",
                        "Too long and the announce takes ages to start.")
                .defineInRange("batchWindowTicks", 10, 1, 100);
        MAX_QUEUED = b.comment("How many announces can wait in line.")
                .defineInRange("maxQueued", 4, 1, 32);
        // Unlike the earlier lists, this one passes an extra supplier and a validator that also
        // rejects blank strings, so an empty or whitespace id is not a valid element.
        MENU_SKILLS = b.comment(
                        "Skills that give access to the Great Sage menu. Without one of them the",
                        "keybind does nothing. Great Sage evolves into Raphael, so add the evolved",
                        "form here if you want to keep the menu after evolving.")
                .defineList("menuSkills", List.of("tensura:great_sage"),
                        () -> "tensura:great_sage", o -> o instanceof String s && !s.isBlank());
        // The default order here differs from the order in ANNOUNCED_TIERS: extra is spoken first
        // and resistance last.
        TIER_ORDER = b.comment("Order the categories are spoken in inside one announce.",
                        "Anything not listed here gets spoken at the end.")
                .defineList("tierOrder",
                        Arrays.asList("extra", "unique", "ultimate", "intrinsic", "common", "resistance"),
                        () -> "unique", o -> o instanceof String s && !s.isBlank());
        ANNOUNCED_TIERS = b.comment("Skill types that trigger an announce.",
                        "Possible values: resistance, intrinsic, common, extra, unique, ultimate")
                .defineList("announcedTiers",
                        Arrays.asList("resistance", "intrinsic", "common", "extra", "unique", "ultimate"),
                        () -> "unique", o -> o instanceof String s && !s.isBlank());
        CEREMONY_HOLD_TICKS = b.comment(
                        "A ceremony that lists skills stays open as long as new ones keep coming.",
                        "This is how long it waits in silence after the last one before saying the",
                        "closing line. Also used for normal announces, so Predator giving skills in",
                        "waves does not trigger ten announces in a row. 40 = 2 seconds.")
                .defineInRange("ceremonyHoldTicks", 40, 5, 400);
        // Starts empty, so nothing is silenced until a skill is toggled or an id is added by hand.
        SKILL_BLACKLIST = b.comment(
                        "Skill ids that never get announced, for example \"tensura:self_regeneration\".",
                        "They still show up in the Records page, this only silences the announce.")
                .defineList("skillBlacklist", List.of(), () -> "tensura:example",
                        o -> o instanceof String s && !s.isBlank());
        // Closes the "general" section. It has to come before build() so the section is closed
        // when the spec is built.
        b.pop();
        SPEC = b.build();
    }

    private GreatSageConfig() {
    }

    /**
     * Answers false whenever compactSkillAnnounce is off, whatever the tier. When it is on, a null
     * or empty tier counts as compact. Otherwise the tier has to match one entry after that entry
     * is trimmed, ignoring case. For example, " Unique " in the list matches "unique", but a tier
     * of " unique" with a leading space matches nothing, because the tier itself is not trimmed.
     */
    public static boolean compact(String tier) {
        if (!COMPACT_SKILLS.get()) return false;

        if (tier == null || tier.isEmpty()) return true;
        for (String t : COMPACT_TIERS.get()) {
            if (t.trim().equalsIgnoreCase(tier)) return true;
        }
        return false;
    }

    /**
     * A null or empty tier is always announced, even if announcedTiers is emptied. Otherwise,
     * "Extra" is lowered to "extra" and compared with each trimmed entry. Because equalsIgnoreCase
     * is used as well, the case of list entries does not matter either. With the default list, all
     * six named classes are announced.
     */
    public static boolean tierAnnounced(String tier) {
        if (tier == null || tier.isEmpty()) return true;
        String t = tier.toLowerCase(Locale.ROOT);
        for (String a : ANNOUNCED_TIERS.get()) {
            if (a.trim().equalsIgnoreCase(t)) return true;
        }
        return false;
    }

    /**
     * Rebuilds the list without every entry that matches id, so duplicate spellings such as
     * "tensura:a" and " TENSURA:A " all go in one call. The id is appended only when nothing
     * matched. The new list is then stored and written to disk through SPEC.save(). The result is
     * true when the id ends up blacklisted and false when it was removed.
     */
    public static boolean toggleBlacklist(String id) {
        List<String> list = new ArrayList<>();
        boolean was = false;
        for (String s : SKILL_BLACKLIST.get()) {
            if (s.trim().equalsIgnoreCase(id)) was = true;
            else list.add(s);
        }
        // Appending only when no match was found keeps a toggle from ever adding a second copy of
        // an existing entry.
        if (!was) list.add(id);
        SKILL_BLACKLIST.set(list);
        SPEC.save();
        return !was;
    }

    /**
     * Uses the same match as toggleBlacklist (trimmed entry, case ignored), so an id added there
     * is recognised here. The id argument itself is not trimmed.
     */
    public static boolean blacklisted(String id) {
        for (String s : SKILL_BLACKLIST.get()) {
            if (s.trim().equalsIgnoreCase(id)) return true;
        }
        return false;
    }
}
