package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageSounds;
import dev.lorvoza.greatsage.SoundManifest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

/**
 * Plays announcement queue.
 *
 * <ul>
 *   <li><b>Pending batch</b> - skills collected over the configured batch window into one briefing.</li>
 *   <li><b>Queue</b> - finished briefings waiting their turn.</li>
 *   <li><b>Current</b> - sequence to emit at the current playhead.</li>
 *   <li><b>Open window</b> - the open sequence accepts new skills until its deadline, pushed out by the configured hold.</li>
 * </ul>
 */
public final class AnnouncementManager {
    private static final Deque<Announcement> QUEUE = new ArrayDeque<>();
    private static final List<Announcement.Entry> PENDING = new ArrayList<>();
    private static long pendingDeadlineMs;

    @Nullable
    private static Announcement current;
    private static double elapsedMs;
    private static long lastUpdateMs;
    private static int nextStep;


    @Nullable
    private static CeremonyType openCeremony;
    @Nullable
    private static Announcement.Evolution openEvolution;
    @Nullable
    private static Announcement.Analysis openAnalysis;
    private static boolean openSkills;
    private static final List<Announcement.Entry> OPEN_ENTRIES = new ArrayList<>();
    private static long openDeadlineMs;

    private AnnouncementManager() {
    }

    /**
     * A ceremony starts. A skill-listing ceremony joins an open evolution
     * that has no ceremony yet, if what was already played still matches;
     * otherwise it opens its own package, or is queued behind a playing
     * ceremony or evolution.
     */
    public static void startCeremony(CeremonyType type) {
        // Merging needs the playing package to be that open evolution still without a ceremony;
        // the merged build is left open.
        if (type.listsSkills()
                && openEvolution != null
                && current != null && current.evolution() != null && current.ceremony() == null) {
            Announcement merged = Announcement.build(type, openEvolution, List.copyOf(OPEN_ENTRIES), false);
            // The merge replaces what is playing only if every step already started stays at the
            // same index and time.
            if (prefixMatches(merged)) {
                current = merged;
                openCeremony = type;
                openDeadlineMs = Util.getMillis() + hold();
                return;
            }
        }


        // Only a skill-listing ceremony takes the pending batch; otherwise the pending skills are
        // dropped, and the ceremony is built closed.
        List<Announcement.Entry> seed = type.listsSkills() ? List.copyOf(PENDING) : List.of();
        PENDING.clear();
        Announcement announcement = Announcement.build(type, seed, !type.listsSkills());

        // Queued behind a playing ceremony or evolution; a playing bare reveal or analysis is
        // replaced outright.
        if (current != null && (current.ceremony() != null || current.evolution() != null)) {
            QUEUE.addLast(announcement);
            return;
        }

        current = announcement;
        elapsedMs = 0.0;
        nextStep = 0;
        OPEN_ENTRIES.clear();
        openEvolution = null;
        openAnalysis = null;
        openSkills = false;
        if (type.listsSkills()) {
            OPEN_ENTRIES.addAll(seed);
            openCeremony = type;
            openDeadlineMs = Util.getMillis() + hold();
        } else {
            openCeremony = null;
        }
    }


    /**
     * An evolution arrives. It joins an open ceremony if what was already
     * played still matches; otherwise it opens its own package with the
     * pending skills, or is queued behind a playing ceremony or evolution.
     */
    public static void startEvolution(Announcement.Evolution evolution) {
        // Joins only while the open ceremony is the one playing and holds no evolution yet.
        if (openCeremony != null && current != null && current.ceremony() != null && current.evolution() == null) {
            Announcement merged = Announcement.build(openCeremony, evolution, List.copyOf(OPEN_ENTRIES), false);

            if (prefixMatches(merged)) {
                current = merged;
                openEvolution = evolution;
                openDeadlineMs = Util.getMillis() + hold();
                return;
            }
        }

        List<Announcement.Entry> seed = List.copyOf(PENDING);
        PENDING.clear();
        // Built open, so the closing phrase waits for the hold to run out.
        Announcement announcement = Announcement.evolution(evolution, seed, false);

        if (current != null && (current.ceremony() != null || current.evolution() != null)) {
            QUEUE.addLast(announcement);
            return;
        }

        current = announcement;
        elapsedMs = 0.0;
        nextStep = 0;
        OPEN_ENTRIES.clear();
        OPEN_ENTRIES.addAll(seed);
        openCeremony = null;
        openEvolution = evolution;
        openAnalysis = null;
        openSkills = false;
        openDeadlineMs = Util.getMillis() + hold();
    }

    /**
     * An analysis finished: it takes the pending skills and opens its own
     * package, or is queued behind whatever is playing.
     */
    public static void startAnalysis(Announcement.Analysis analysis) {
        List<Announcement.Entry> seed = List.copyOf(PENDING);
        PENDING.clear();
        Announcement announcement = Announcement.analysis(analysis, seed, false);
        // Unlike ceremonies and evolutions, an analysis waits behind anything that is playing.
        if (current != null) {
            QUEUE.addLast(announcement);
            return;
        }
        current = announcement;
        elapsedMs = 0.0;
        nextStep = 0;
        OPEN_ENTRIES.clear();
        OPEN_ENTRIES.addAll(seed);
        openCeremony = null;
        openEvolution = null;
        openAnalysis = analysis;
        openDeadlineMs = Util.getMillis() + hold();
    }

    /**
     * A skill was gained: join the open package when it can still absorb
     * it, otherwise add it to the pending batch.
     */
    public static void submit(Announcement.Entry entry) {
        if (somethingOpen() && absorb(entry)) {
            return;
        }

        // Don't batch the same skill twice
        for (Announcement.Entry existing : PENDING) {
            if (existing.skillId().equals(entry.skillId())) {
                return;
            }
        }
        PENDING.add(entry);
        // Each new skill pushes the batch deadline out again; ticks are converted at 50 ms each.
        pendingDeadlineMs = Util.getMillis() + GreatSageConfig.BATCH_WINDOW_TICKS.get() * 50L;
    }

    /**
     * Is there some package here that can still be written over?
     */
    private static boolean somethingOpen() {
        return openCeremony != null || openEvolution != null || openAnalysis != null || openSkills;
    }

    /**
     * Join {@code entry} into the open package when that is still legal:
     * add it, rebuild, and replace the current announcement. False - the
     * caller batches it instead - when the open package is not the one
     * playing, or the rebuild no longer agrees with what has already been
     * played.
     */
    private static boolean absorb(Announcement.Entry entry) {
        // Refuses unless the open package is the one now playing: a ceremony must be current, an
        // evolution or analysis must be in current, and an open bare reveal needs current to have
        // no opener.
        if (current == null
                || (openAnalysis == null && openEvolution == null && !openSkills && current.ceremony() != openCeremony)
                || (openEvolution != null && current.evolution() == null)
                || (openAnalysis != null && current.analysis() == null)
                || (openSkills && (current.ceremony() != null || current.evolution() != null || current.analysis() != null))) {
            return false;
        }

        for (Announcement.Entry existing : OPEN_ENTRIES) {
            if (existing.skillId().equals(entry.skillId())) {
                // A skill already in the open package counts as absorbed, so it is neither rebuilt
                // nor batched.
                return true;
            }
        }
        List<Announcement.Entry> candidate = new ArrayList<>(OPEN_ENTRIES);
        candidate.add(entry);
        Announcement rebuilt = Announcement.build(openCeremony, openEvolution, openAnalysis, candidate, false);
        if (!prefixMatches(rebuilt)) {
            return false;
        }

        // Committed only after the prefix check, so a rejected rebuild leaves the open package as
        // it was.
        OPEN_ENTRIES.clear();
        OPEN_ENTRIES.addAll(candidate);
        current = rebuilt;
        openDeadlineMs = Util.getMillis() + hold();
        return true;
    }


    /**
     * Is every step already played still where {@code rebuilt} has it?
     */
    private static boolean prefixMatches(Announcement rebuilt) {
        // Compares by index, so any step inserted before the playhead, even one equal to a later
        // step, fails the match.
        if (current == null || rebuilt.steps().size() < nextStep) {
            return false;
        }
        for (int i = 0; i < nextStep; i++) {
            if (!current.steps().get(i).equals(rebuilt.steps().get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Settle an open package for good: rebuild it with the closed flag, so
     * the closing phrase may be spoken, if what was already played still
     * matches, and close the open window either way.
     */
    private static void closeOpenPackage() {
        if (!somethingOpen()) {
            return;
        }
        // Built closed so the closing phrase may be appended after the listed skills.
        Announcement closed = Announcement.build(
                openCeremony, openEvolution, openAnalysis, List.copyOf(OPEN_ENTRIES), true);
        if (prefixMatches(closed)) {
            current = closed;
        }
        // The window closes even when the closed rebuild no longer matches; the open version then
        // finishes without the closing phrase.
        openCeremony = null;
        openEvolution = null;
        openAnalysis = null;
        openSkills = false;
    }

    private static long hold() {
        return GreatSageConfig.CEREMONY_HOLD_TICKS.get() * 50L;
    }

    /**
     * Drops everything playing, queued, pending or open.
     */
    public static void clear() {
        QUEUE.clear();
        PENDING.clear();
        OPEN_ENTRIES.clear();
        openCeremony = null;
        openEvolution = null;
        openAnalysis = null;
        openSkills = false;
        current = null;
        elapsedMs = 0.0;
        nextStep = 0;
    }

    public static void update() {
        Minecraft minecraft = Minecraft.getInstance();
        long now = Util.getMillis();

        // The first call has no previous time, so it adds nothing to the playhead.
        double delta = lastUpdateMs == 0L ? 0.0 : now - lastUpdateMs;
        lastUpdateMs = now;

        // The time stamp above is updated even while paused, so the pause length is never added to
        // the playhead.
        if (minecraft.isPaused() || minecraft.player == null) {
            return;
        }

        if (somethingOpen() && now >= openDeadlineMs) {
            closeOpenPackage();
        }

        if (!PENDING.isEmpty() && now >= pendingDeadlineMs) {
            if (QUEUE.size() < GreatSageConfig.MAX_QUEUED.get()) {
                // With the queue full, the batch is discarded rather than queued.
                QUEUE.addLast(Announcement.build(null, null, null, List.copyOf(PENDING), false));
            }
            PENDING.clear();
        }

        if (current == null) {
            if (QUEUE.isEmpty()) {
                return;
            }
            current = QUEUE.pollFirst();
            elapsedMs = 0.0;
            nextStep = 0;
            // A freshly started announcement begins at zero and ignores time that passed before
            // it.
            delta = 0.0;
            // An unclosed package stays open to absorb further skills
            // until its hold expires.
            if (!current.closed()) {
                OPEN_ENTRIES.clear();
                OPEN_ENTRIES.addAll(current.entries());
                openCeremony = current.ceremony();
                openEvolution = current.evolution();
                openAnalysis = current.analysis();
                openSkills = openCeremony == null && openEvolution == null && openAnalysis == null;
                openDeadlineMs = now + hold();
            }
        }

        elapsedMs += delta;
        // Plays every step whose start has passed, so a long frame can start several sounds at
        // once.
        while (nextStep < current.steps().size() && current.steps().get(nextStep).atMs() <= elapsedMs) {
            play(current.steps().get(nextStep).soundKey());
            nextStep++;
        }
        // Any window still open is settled before the announcement is dropped.
        if (elapsedMs >= current.durationMs()) {
            if (somethingOpen()) {
                closeOpenPackage();
            }
            // A closed rebuild still has its closing phrase to play: it starts now, and the
            // package is dropped once that has played.
            if (nextStep < current.steps().size()) {
                elapsedMs = current.steps().get(nextStep).atMs();
                return;
            }
            current = null;
            elapsedMs = 0.0;
            nextStep = 0;
        }
    }

    private static void play(String key) {
        SoundEvent sound = GreatSageSounds.get(key);
        if (sound == null) {
            return;
        }
        float volume = GreatSageConfig.VOLUME.get().floatValue();
        if (volume <= 0.0F) {
            return;
        }
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, volume));
    }


    /**
     * The loudest envelope across the sounds playing at {@link #elapsedMs}.
     */
    public static float amplitude() {
        Announcement announcement = current;
        if (announcement == null) {
            return 0.0F;
        }
        float loudest = 0.0F;
        for (Announcement.Step step : announcement.steps()) {
            if (step.atMs() > elapsedMs) {
                break;
            }
            double into = elapsedMs - step.atMs();
            // A step whose clip has ended, or whose length is zero or less, adds nothing.
            if (into >= SoundManifest.durationMs(step.soundKey())) {
                continue;
            }
            // Envelope samples are taken every 50 ms; for example 125 ms in is 2.5, halfway
            // between samples 2 and 3.
            float position = (float) (into / 50.0);
            int tick = (int) position;
            float blend = position - tick;
            float value = Mth.lerp(
                    blend,
                    SoundManifest.amplitudeAt(step.soundKey(), tick),
                    SoundManifest.amplitudeAt(step.soundKey(), tick + 1)
            );
            loudest = Math.max(loudest, value);
        }
        return loudest;
    }

    /**
     * Whether an announcement is playing, queued, pending or open.
     */
    public static boolean busy() {
        return current != null || !QUEUE.isEmpty() || !PENDING.isEmpty() || somethingOpen();
    }

    @Nullable
    public static Announcement current() {
        return current;
    }

    public static double elapsedMs() {
        return elapsedMs;
    }
}
