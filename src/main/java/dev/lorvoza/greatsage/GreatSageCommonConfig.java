/*
 * Defines the common config spec of Great Sage. A static initializer pushes one "general" section
 * on a shared builder, defines every value inside it, pops it and builds SPEC, which GreatSage
 * registers as the COMMON config. Callers read each value through get(). Two helpers scan the
 * ceremony lists and test each entry against a CeremonyType with CeremonyType.matches, which trims
 * and lowercases the entry before comparing it to the type's id.
 */
package dev.lorvoza.greatsage;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Les réglages communs de Great Sage, aux côtés de ceux du joueur ({@link GreatSageConfig}).
 */
public final class GreatSageCommonConfig {

    /**
     * The builder is stateful. The section pushed in the static block applies to every define call
     * until pop, so all keys below live under "general".
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * A probability clamped to 0 to 1. At the default 0.03 over three grants, 1 - 0.97^3 is about
     * 0.087, the "about 9%" the description quotes.
     */
    public static final ModConfigSpec.DoubleValue REINCARNATION_ERROR;
    /**
     * Holds one Shuffle constant. It defaults to PLAYER.
     */
    public static final ModConfigSpec.EnumValue<Shuffle> REINCARNATION_SHUFFLE;
    /**
     * Clamped to 0 to 600 ticks, which is at most 30 seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue JOIN_GRACE_TICKS;
    /** Ceremonies that get their own announce, see {@link CeremonyType}. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ANNOUNCED_CEREMONIES;
    /** Ceremonies during which the player is made untouchable, values are CeremonyType ids. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SHIELDED_CEREMONIES;
    /** How long the shield lasts, in ticks. */
    public static final ModConfigSpec.IntValue CEREMONY_SHIELD_TICKS;
    /** Base cost of an analysis, before the class factors below are applied. */
    public static final ModConfigSpec.IntValue ANALYSIS_TICKS;
    /** Chance that an analysis fails at the very end. Lowered by the Precision branch. */
    public static final ModConfigSpec.DoubleValue ANALYSIS_FAIL_CHANCE;
    /** Multiplicateur du temps d'analyse selon la classe de la compétence.
     *  Facteur nul = classe pas analysable. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ANALYSIS_CLASS_FACTORS;
    /** Durées exactes par compétence, prioritaires sur le facteur de classe.
     *  0 = pas question. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ANALYSIS_SKILL_TIMES;
    /** Time factor applied while a skill is not grasped yet. */
    public static final ModConfigSpec.IntValue LATENT_TIME_FACTOR;
    /**
     * A fraction added on top of the normal acquisition cost, clamped to 0 to 10. At 0.75 a cost
     * of 100 becomes 175, and at the maximum it becomes 1100.
     */
    public static final ModConfigSpec.DoubleValue LATENT_MAGICULE_EXTRA;
    /** Portée de l'évaluation, en blocs. */
    public static final ModConfigSpec.DoubleValue ASSESS_RANGE;
    /** Au-delà, la cible dépasse ce que Great Sage sait encore lire : l'analyse échoue. */
    public static final ModConfigSpec.DoubleValue ASSESS_EP_RATIO;
    /** Rapport d'EP à partir duquel la proximité d'une créature donne la nausée. */
    public static final ModConfigSpec.DoubleValue ASSESS_NAUSEA_RATIO;
    /** Whether Great Sage comments on what the player is doing. */
    public static final ModConfigSpec.BooleanValue ENABLE_TIPS;
    /** Global floor between two comments, whatever the category. */
    public static final ModConfigSpec.IntValue TIP_QUIET_TICKS;

    /**
     * Built last in the static block. Every value above must be defined before BUILDER.build(), or it
     * ends up outside the spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * defineEnum stores the constant by its name.
     */
    public enum Shuffle {
        OFF, WORLD, PLAYER
    }

    static {
        // This push must be matched by the pop before build, or the section stays open when the
        // spec is frozen.
        BUILDER.push("general");

        JOIN_GRACE_TICKS = BUILDER.comment(
                        "Silence delay in ticks after a player joins the world.",
                        "Tensura hands out the whole racial kit at that moment: resistances,",
                        "intrinsics... Without this delay every login and every respawn would",
                        "trigger an endless announce listing stuff you already had.",
                        "100 = 5 seconds. Put 0 if you really want to hear everything on login.")
                .defineInRange("joinGraceTicks", 100, 0, 600);

        // The validator accepts any non-blank String, and "true_hero" is what a new list element
        // gets. Ids are not checked against CeremonyType here, so an unknown id is kept and simply
        // never matches.
        ANNOUNCED_CEREMONIES = BUILDER.comment(
                        "Progression steps that get their own announce.",
                        "Possible values: hero_egg, demon_lord_seed, harvest_festival, true_hero,",
                        "true_demon_lord")
                .defineList("announcedCeremonies",
                        Arrays.asList("hero_egg", "demon_lord_seed", "harvest_festival",
                                "true_hero", "true_demon_lord"),
                        () -> "true_hero", entry -> entry instanceof String s && !s.isBlank());

        // By default only the two stages whose CeremonyType listsSkills is true are shielded. The
        // same non-blank rule and new-element default apply as for the announced list.
        SHIELDED_CEREMONIES = BUILDER.comment(
                        "Ceremonies where the player cannot take damage. Awakening animations are",
                        "long and you cannot move, so dying in the middle of one would be rough.")
                .defineList("shieldedCeremonies", Arrays.asList("true_hero", "true_demon_lord"),
                        () -> "true_hero", entry -> entry instanceof String s && !s.isBlank());

        // Clamped to 20 to 2400 ticks, which is 1 second to 2 minutes.
        CEREMONY_SHIELD_TICKS = BUILDER.comment(
                        "How long that protection lasts, in ticks. 400 = 20 seconds.")
                .defineInRange("ceremonyShieldTicks", 400, 20, 2400);

        // Clamped to 20 to 72000 ticks, which is 1 second to 1 hour. Going by the description, a
        // unique skill at factor 5 and the default 1200 costs 6000 ticks, or 5 minutes.
        ANALYSIS_TICKS = BUILDER.comment(
                        "Base duration of one analysis, in ticks. 1200 = one minute.",
                        "What a class actually costs is this number times its factor",
                        "below, unless that particular skill is listed in", "analysisSkillTimes.")
                .defineInRange("analysisTicks", 1200, 20, 72000);

        // Clamped to 0 to 1 and read as a probability. At 1.0, per the description, every analysis
        // fails.
        ANALYSIS_FAIL_CHANCE = BUILDER.comment(
                        "Chance that an analysis fails at the very end.",
                        "A failed analysis teaches nothing, and the magicules it cost are gone",
                        "(the Second look node in the growth tree gives half of them back).",
                        "The Precision branch of the tree lowers this chance: the whole branch",
                        "leaves about a fifth of it. 0 disables failures entirely.",
                        "In singleplayer you can also change it from the Settings page.")
                .defineInRange("analysisFailChance", 0.25, 0.0, 1.0);

        // Only the String type is validated here. The class=factor format and the numbers are not
        // checked by the spec, so malformed entries are accepted as they are.
        ANALYSIS_CLASS_FACTORS = BUILDER.comment(
                        "How much longer each class takes, as class=factor.",
                        "A factor of 0 forbids analysing that class entirely.",
                        "These used to be fixed in the code; they are yours now.",
                        "Resistances are not in here and cannot be put there: they cost",
                        "no magicules to acquire, so analysing them was a free path to", "mastery. That one stays shut.")
                .defineList("analysisClassFactors",
                        List.of("intrinsic=2", "common=2", "extra=3", "unique=5", "ultimate=8"),
                        entry -> entry instanceof String);

        // Starts empty, so by default every skill falls back to its class factor. Entries are
        // validated only as Strings, and the id=ticks shape is not checked.
        ANALYSIS_SKILL_TIMES = BUILDER.comment(
                        "Exact duration for one named skill, in ticks, as id=ticks.",
                        "This wins over the class factor, so it is the way to make one",
                        "specific skill cheap or brutally long.", "0 forbids analysing it at all.",
                        "Example: tensura:great_sage=72000")
                .defineList("analysisSkillTimes", List.of(), entry -> entry instanceof String);

        REINCARNATION_ERROR = BUILDER.comment(
                        "Chance that the world errs while granting a skill during the",
                        "reincarnation scene, and hands over its greater form instead.",
                        "Sage becomes Great Sage, Predator becomes Gluttony, and so on.",
                        "This is rolled once per granted skill, not once per scene: at three",
                        "grants, 0.03 means about a 9% chance of one error in a playthrough.",
                        "0 disables the whole mechanic.")
                .defineInRange("reincarnationErrorChance", 0.03, 0.0, 1.0);

        // Clamped to 1 to 20. At 3, a skill with a base cost of 1200 ticks would take 3600 ticks.
        LATENT_TIME_FACTOR = BUILDER.comment(
                        "How much longer it takes to analyse a skill you have not started to",
                        "grasp yet. A skill you have never touched sits at negative mastery:",
                        "Great Sage has to build it from nothing instead of finishing your work.",
                        "3 means three times the normal duration. 1 disables the penalty.")
                .defineInRange("latentTimeFactor", 3, 1, 20);

        LATENT_MAGICULE_EXTRA = BUILDER.comment(
                        "Extra magicule cost for the same case, as a fraction of the normal",
                        "acquisition cost. 0.75 means you pay 175% instead of 100%.",
                        "0 disables the extra cost.")
                .defineInRange("latentMagiculeExtra", 0.75, 0.0, 10.0);

        // Clamped to 4 to 128 blocks.
        ASSESS_RANGE = BUILDER.comment(
                        "Max distance in blocks at which a target can be read in assess mode.")
                .defineInRange("assessRange", 48.0, 4.0, 128.0);

        // Clamped to 1 to 10000. Nothing ties it to the nausea ratio below; by default nausea
        // starts at 8 times the player's EP while reading still works up to 10 times.
        ASSESS_EP_RATIO = BUILDER.comment(
                        "Above this EP ratio the target is beyond what Great Sage can read and the",
                        "analysis fails. This is the limit that makes assess mode mean something,",
                        "not everything is readable. 10 means ten times your own EP.")
                .defineInRange("assessEpRatio", 10.0, 1.0, 10000.0);

        // Clamped to 1 to 10000, the same range as the EP ratio.
        ASSESS_NAUSEA_RATIO = BUILDER.comment(
                        "EP ratio where being close to a creature makes you sick in assess mode.",
                        "This is the real game nausea effect, level 3, level 4 if the gap is huge.")
                .defineInRange("assessNauseaRatio", 8.0, 1.0, 10000.0);

        // A plain boolean with no range, defaulting to true.
        ENABLE_TIPS = BUILDER.comment(
                        "Great Sage comments on what you are doing: ore hidden behind a block,",
                        "incoming danger, tool about to break...",
                        "You need the Great Sage skill for these, always. Skill announces and",
                        "ceremonies are the only things that work without it.",
                        "false: it only speaks for skills and ceremonies.")
                .define("enableTips", true);

        // Clamped to 20 to 24000 ticks, which is 1 second to 20 minutes.
        TIP_QUIET_TICKS = BUILDER.comment(
                        "Minimum silence between two comments, whatever they are. 600 = 30 seconds.",
                        "This is the setting that decides if Great Sage is a companion or an",
                        "annoying parrot. Each comment also has its own cooldown on top of this.")
                .defineInRange("tipQuietTicks", 600, 20, 24000);

        // Only names of Shuffle constants are valid values, and PLAYER is the default.
        REINCARNATION_SHUFFLE = BUILDER.comment(
                        "How the reincarnation figures are matched to their skills.",
                        "PLAYER: a secret draw for every player of every world (default) -",
                        "a list of figures shared online is worth nothing.",
                        "WORLD: one secret draw per world, the same for everyone in it.",
                        "OFF: the fixed table, identical in every world.")
                .defineEnum("reincarnationShuffle", Shuffle.PLAYER);

        // Closes "general". The pop must come before build so the section is closed when the spec
        // is frozen.
        BUILDER.pop();
        // Every static field above must already be assigned at this point, since build freezes the
        // spec.
        SPEC = BUILDER.build();
    }

    /**
     * Blocks instantiation, since the class only holds static values.
     */
    private GreatSageCommonConfig() {
    }

    /**
     * The lists name ceremonies by an id with no validation: a typo turns one off in
     * silence. Matching is tolerant of case and whitespace instead of failing on them.
     */
    public static boolean ceremonyAnnounced(CeremonyType type) {
        // Reads the list at every call, so a changed config takes effect without any cached copy.
        // It returns on the first matching entry, so duplicate entries change nothing.
        for (String entry : ANNOUNCED_CEREMONIES.get()) {
            if (CeremonyType.matches(entry, type)) {
                return true;
            }
        }
        // Reached for an empty list or when no entry matches.
        return false;
    }

    /**
     * Works like ceremonyAnnounced but against the shielded list. An entry only shields a type if
     * it also trims and lowercases to that type's id.
     */
    public static boolean ceremonyShields(CeremonyType type) {
        for (String entry : SHIELDED_CEREMONIES.get()) {
            if (CeremonyType.matches(entry, type)) {
                return true;
            }
        }
        // Reached for an empty list or when no entry matches.
        return false;
    }
}
