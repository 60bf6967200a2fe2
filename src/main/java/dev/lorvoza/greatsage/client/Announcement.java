package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.SoundManifest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A built announcement: every line to show, and the timed sounds to play.
 *
 * <p><b>Timing.</b> Each voiced clip is followed by {@link #GAP_MS} of
 * silence, so one clip does not run into the next. A slot without a clip
 * still takes a fixed silent length, so the lines keep their pacing.</p>
 */
public final class Announcement {
    /** Follows each clip, so one does not draw out under the next. */
    private static final int GAP_MS = 30;
    /** Appended once every skill is read, so the phrase lands on its own. */
    private static final int TAIL_MS = 550;
    /** An announcement plays for at least this long. */
    private static final int MIN_DURATION_MS = 1_700;
    /**
     * How long an evolution without a ceremony waits after its opening cue
     * before the answer is revealed.
     */
    private static final int WORLD_ANSWER_WAIT_MS = 2_600;
    /**
     * What fills a slot that {@link SoundManifest} has no clip for, so the
     * lines still unfold at a steady pace without a voice.
     */
    private static final int SILENT_NAME_MS = 620;
    private static final int SILENT_TIER_MS = 520;
    private static final int SILENT_CEREMONY_MS = 1_600;

    /**
     * Type of line to write on screen
     */
    public enum LineType {
        CEREMONY,
        RACE_FROM,
        RACE_TO,
        ANALYSED,
        TIER,
        SKILL
    }

    public record Line(LineType type, Component text, String tier, int revealAtMs) {
    }

    /** One sound to start, and where on the timeline. */
    public record Step(String soundKey, int atMs) {
    }

    public record Evolution(ResourceLocation fromId, Component fromName, ResourceLocation toId, Component toName) {
    }

    public record Analysis(ResourceLocation skillId, Component skillName) {
    }

    /**
     * A single revealed skill.
     */
    public record Entry(ResourceLocation skillId, String tier, Component displayName) {
    }

    @Nullable
    private final CeremonyType ceremony;
    @Nullable
    private final Evolution evolution;
    @Nullable
    private final Analysis analysis;
    private final int answerAtMs;
    private final List<Entry> entries;
    private final List<Line> lines;
    private final List<Step> steps;
    private final int durationMs;
    private final int skillCount;
    private final String topTier;
    private final boolean closed;

    private Announcement(@Nullable CeremonyType ceremony, @Nullable Evolution evolution, @Nullable Analysis analysis,
                         List<Entry> entries, int answerAtMs, List<Line> lines, List<Step> steps,
                         int durationMs, int skillCount, String topTier, boolean closed) {
        this.entries = entries;
        this.ceremony = ceremony;
        this.evolution = evolution;
        this.analysis = analysis;
        this.answerAtMs = answerAtMs;
        this.lines = lines;
        this.steps = steps;
        this.durationMs = durationMs;
        this.skillCount = skillCount;
        this.topTier = topTier;
        this.closed = closed;

    }

    /**
     * A bare, closed reveal: only the skills.
     */
    public static Announcement skills(List<Entry> entries) {
        return build(null, entries, true);
    }

    /**
     * An evolution package without a ceremony: the evolution, then the
     * skills. {@code closed} settles whether the closing phrase may be
     * spoken yet.
     */
    public static Announcement evolution(Evolution evolution, List<Entry> entries, boolean closed) {
        return build(null, evolution, null, entries, closed);
    }

    /**
     * An analysis package: the analysed skill, then any further skills.
     */
    public static Announcement analysis(Analysis analysis, List<Entry> entries, boolean closed) {
        return build(null, null, analysis, entries, closed);
    }

    public static Announcement build(@Nullable CeremonyType ceremony, List<Entry> entries, boolean closed) {
        return build(ceremony, null, null, entries, closed);
    }

    public static Announcement build(@Nullable CeremonyType ceremony, @Nullable Evolution evolution,
                                     List<Entry> entries, boolean closed) {
        return build(ceremony, evolution, null, entries, closed);
    }

    /**
     * The common builder: {@code ceremony} introduces a showcase, else
     * {@code evolution} or {@code analysis} opens the package, and a bare
     * reveal has none of the three. The entries are grouped by tier, tiers
     * in the configured order.
     */
    public static Announcement build(@Nullable CeremonyType ceremony, @Nullable Evolution evolution,
                                     @Nullable Analysis analysis, List<Entry> entries, boolean closed) {
        Map<String, List<Entry>> groups = group(entries);
        // The voice is used only when enabled and there is something to carry it: a ceremony, an
        // analysis, the config allowing unnamed reveals, or at least one entry with a name clip.
        final boolean voiced = GreatSageConfig.ENABLE_VOICE.get() && (
                ceremony != null
                || analysis != null
                || GreatSageConfig.VOICE_WITHOUT_NAME_CLIP.get()
                || entries.stream().anyMatch(entry -> SoundManifest.has(nameKey(entry)))
        );

        List<Line> lines = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
        // The timeline cursor in milliseconds; every line and step records it, and each emit
        // returns where the next slot starts.
        int t = 0;

        // The opening sound effect
        if (GreatSageConfig.ENABLE_SFX.get()) {
            t = emit(steps, "sfx.open", t, 0, true);
        }
        int answerAt = 0;
        if (ceremony != null) {
            // The title, then the evolution if one came with it.
            Component title = Component.translatable(ceremony.translationKey());
            lines.add(new Line(LineType.CEREMONY, title, "", t));
            t = emit(steps, ceremony.soundKey(), t, SILENT_CEREMONY_MS, voiced);
            if (evolution != null) {
                t = emit(steps, "voice.tsuzukete", t, 0, voiced);
                lines.add(new Line(LineType.RACE_FROM, evolution.fromName(), "", t));
                t = emit(steps, raceKey(evolution.fromId()), t, SILENT_NAME_MS, voiced);
                t = emit(steps, "voice.yori", t, 0, voiced);
                lines.add(new Line(LineType.RACE_TO, evolution.toName(), "", t));
                t = emit(steps, raceKey(evolution.toId()), t, SILENT_NAME_MS, voiced);
                t = emit(steps, "voice.e_no_shinka", t, 0, voiced);
            }
        } else if (evolution != null) {
            if (voiced) {
                t = emit(steps, "voice.koku", t, 0, true);
                t = emit(steps, "voice.shinka_jouken", t, SILENT_CEREMONY_MS, true);
            }
            // Wait before the answer; it lands here.
            t += WORLD_ANSWER_WAIT_MS;
            // Left at zero on every other path, so a nonzero answerAtMs marks an evolution without
            // a ceremony.
            answerAt = t;

            // An unvoiced or missing clip here still advances 700 ms, so the approval line keeps
            // its pause.
            t = emit(steps, "voice.shounin", t, 700, voiced);
            lines.add(new Line(LineType.RACE_FROM, evolution.fromName(), "", t));
            t = emit(steps, raceKey(evolution.fromId()), t, SILENT_NAME_MS, voiced);
            t = emit(steps, "voice.yori", t, 0, voiced);
            lines.add(new Line(LineType.RACE_TO, evolution.toName(), "", t));
            t = emit(steps, raceKey(evolution.toId()), t, SILENT_NAME_MS, voiced);
            t = emit(steps, "voice.e_no_shinka", t, 0, voiced);

        } else if (analysis != null) {
            if (voiced) {
                t = emit(steps, "voice.koku", t, 0, true);
            }
            lines.add(new Line(LineType.ANALYSED, analysis.skillName(), "", t));
            t = emit(steps, nameKey(analysis.skillId()), t, SILENT_NAME_MS, voiced);
            t = emit(steps, "voice.kaiseki_kanryou", t, 0, voiced);
        } else if (voiced) {
            t = emit(steps, "voice.koku", t, 0, true);
        }

        // Every tier is preceded by tsuzukete, except when it is the first
        // thing after a bare reveal's opening.
        boolean needsConnector = ceremony != null || evolution != null || analysis != null;
        for (var group : groups.entrySet()) {
            String tier = group.getKey();
            if (needsConnector) {
                t = emit(steps, "voice.tsuzukete", t, 0, voiced);
            }
            needsConnector = true;
            lines.add(new Line(LineType.TIER, Component.translatable("greatsage.tier." + tier), tier, t));
            t = emit(steps, "tier." + tier, t, SILENT_TIER_MS, voiced);
            for (Entry entry : group.getValue()) {
                lines.add(new Line(LineType.SKILL, entry.displayName(), tier, t));
                t = emit(steps, nameKey(entry), t, SILENT_NAME_MS, voiced);
            }
        }

        // The closing phrase is held back until the package is settled, and is not spoken over an
        // empty reveal.
        if (closed && voiced && !entries.isEmpty()) {
            t = emit(steps, "voice.no_kakutoku", t, 0, true);
            t = emit(steps, "voice.seiko_shimashita", t, 0, true);
        }
        // Runs after the timeline is complete because it reads every line's reveal time and then
        // re-sorts the steps by start.
        addSoundEffects(lines, steps, ceremony);

        // An open package is padded by the hold so it keeps playing while more skills may still
        // arrive; one tick counts as 50 ms, so a hold of 40 ticks adds 2,000 ms.
        int duration = t + TAIL_MS + (closed ? 0 : GreatSageConfig.CEREMONY_HOLD_TICKS.get() * 50);
        // The first key of the ordered map, so the highest tier by the configured order, or empty
        // when there are no entries.
        String topTier = groups.isEmpty() ? "" : groups.keySet().iterator().next();
        // The lists are copied at the end so the announcement cannot change after it is returned.
        return new Announcement(ceremony, evolution, analysis, List.copyOf(entries), answerAt,
                List.copyOf(lines), List.copyOf(steps), Math.max(MIN_DURATION_MS, duration),
                entries.size(), topTier, closed);
    }


    /**
     * Adds the skill sound effect at each skill or analysed line's reveal.
     */
    private static void addSoundEffects(List<Line> lines, List<Step> steps, @Nullable CeremonyType ceremony) {
        if (!GreatSageConfig.ENABLE_SFX.get() || !SoundManifest.has("sfx.skill")) {
            return;
        }
        for (Line line : lines) {
            if (line.type() == LineType.SKILL || line.type() == LineType.ANALYSED) {
                steps.add(new Step("sfx.skill", line.revealAtMs()));
            }
        }
        // The skill effect steps were appended after all the voice steps, so sorting restores
        // timeline order; the manager plays steps strictly in list order.
        steps.sort(Comparator.comparingInt(Step::atMs));
    }

    private static Map<String, List<Entry>> group(List<Entry> entries) {
        Map<String, List<Entry>> byTier = new LinkedHashMap<>();
        for (Entry entry : entries) {
            // Tier keys are lowercased so grouping matches the configured ladder regardless of
            // case.
            byTier.computeIfAbsent(tierOf(entry), ignored -> new ArrayList<>()).add(entry);
        }
        Map<String, List<Entry>> ordered = new LinkedHashMap<>();
        for (String tier : GreatSageConfig.TIER_ORDER.get()) {
            // Configured names are trimmed and lowercased to match the keys tierOf produces.
            String key = tier.trim().toLowerCase(Locale.ROOT);
            List<Entry> group = byTier.remove(key);
            if (group != null) {
                ordered.put(key, group);
            }
        }
        // Tiers the ladder does not know still speak, after the ones it did.
        ordered.putAll(byTier);
        return ordered;
    }


    private static String tierOf(Entry entry) {
        String tier = entry.tier();
        // A null or blank tier falls into one shared "unknown" group.
        return tier == null || tier.isBlank() ? "unknown" : tier.toLowerCase(Locale.ROOT);
    }

    /** A race or skill's namespaced clip, degrading to a bare path. */
    private static String raceKey(ResourceLocation id) {
        String qualified = "race." + id.getNamespace() + "." + id.getPath();
        // Falls back to the path alone when the namespaced clip is absent; the fallback is not
        // itself checked.
        return SoundManifest.has(qualified) ? qualified : "race." + id.getPath();
    }

    private static String nameKey(ResourceLocation id) {
        String qualified = "skill." + id.getNamespace() + "." + id.getPath();
        return SoundManifest.has(qualified) ? qualified : "skill." + id.getPath();
    }

    private static String nameKey(Entry entry) {
        String qualified = "skill." + entry.skillId().getNamespace() + "." + entry.skillId().getPath();
        return SoundManifest.has(qualified) ? qualified : "skill." + entry.skillId().getPath();
    }

    /**
     * Emit one spoken slot, at cursor, and return where the next must start.
     */
    private static int emit(List<Step> steps, String key, int cursor, int silentFallbackMs, boolean voiced) {
        // A silent slot, or a key whose manifest length is zero or less, adds no step and only
        // advances by the fallback; a zero fallback makes the slot take no time.
        int length = voiced ? SoundManifest.durationMs(key) : 0;
        if (length <= 0) {
            return cursor + silentFallbackMs;
        }
        steps.add(new Step(key, cursor));
        // For example a 900 ms clip at cursor 1,000 places the next slot at 1,930.
        return cursor + length + GAP_MS;
    }

    public @Nullable
    CeremonyType ceremony() {
        return ceremony;
    }

    /**
     * The evolution this package approved, when it has one.
     */
    public @Nullable
    Evolution evolution() {
        return evolution;
    }

    /**
     * The skill this package finished analysing, when it has one.
     */
    public @Nullable
    Analysis analysis() {
        return analysis;
    }

    /**
     * Where the answer lands in this package's timeline; zero when the
     * package did not wait for one.
     */
    public int answerAtMs() {
        return answerAtMs;
    }

    public List<Entry> entries() {
        return entries;
    }

    public List<Line> lines() {
        return lines;
    }

    public List<Step> steps() {
        return steps;
    }

    public int durationMs() {
        return durationMs;
    }

    public int skillCount() {
        return skillCount;
    }

    public String topTier() {
        return topTier;
    }

    /**
     * Whether this package's record was settled when it was built.
     */
    public boolean closed() {
        return closed;
    }
}
