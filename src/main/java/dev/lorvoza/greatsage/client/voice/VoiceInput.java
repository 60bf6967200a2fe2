package dev.lorvoza.greatsage.client.voice;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.client.AssessMode;
import dev.lorvoza.greatsage.client.BattleSet;
import dev.lorvoza.greatsage.client.GreatSageRules;
import dev.lorvoza.greatsage.client.SageArchive;
import dev.lorvoza.greatsage.client.SageDialogue;
import dev.lorvoza.greatsage.client.SageMenuScreen;
import dev.lorvoza.greatsage.client.Waypoints;
import dev.lorvoza.greatsage.network.VoiceQueryPayload;
import dev.lorvoza.greatsage.network.VoiceReplyPayload;
import dev.lorvoza.greatsage.voice.NumberSpeech;
import dev.lorvoza.greatsage.voice.VoiceCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the listening state machine and dispatches finished commands.
 *
 * <p>In {@code wake} mode the recogniser stays open and every fragment it
 * hears is checked for the wake word. A hit opens a command window; once the
 * speech settles or the window runs out, the captured text is matched to a
 * command and acted on. If nothing matches, Sage says so instead of failing
 * silently.
 *
 * <p>In {@code push_to_talk} mode the held key replaces the wake word:
 * {@link #onKeyDown} opens the recogniser, {@link #onKeyUp} lets the capture
 * settle and finish.
 */
public final class VoiceInput {
    private static final Logger LOG = LoggerFactory.getLogger("greatsage/voice");
    /** Quiet time after the last words before the capture counts as finished. */
    private static final long SETTLE_MS = 1200L;
    /** How long to wait for the server's answer. */
    private static final long THINK_TIMEOUT_MS = 5000L;
    /** How long {@link #busy()} stays true after the last activity. */
    private static final long QUIET_TAIL_MS = 4000L;

    /**
     * The only paths out of THINKING are onReply, the think timeout, and stop or the guard at the
     * top of tick.
     */
    public enum State { ASLEEP, LISTENING, THINKING }

    /** {@code ASLEEP} waits for the wake word or key, {@code LISTENING} captures the order, {@code THINKING} waits on the server. */
    private static State state = State.ASLEEP;
    /** Time of the last tick spent outside {@code ASLEEP}. */
    private static long activeAt;
    /** Final transcripts collected within one capture window. */
    private static final StringBuilder HEARD = new StringBuilder();
    /** Time at which the capture counts as settled if nothing more is heard. */
    private static long settleAt;
    /** Time at which the capture window closes. */
    private static long windowEndsAt;
    /** Time the current state was entered, for the thinking timeout. */
    private static long stateSince = Util.getMillis();
    /** Whether the push-to-talk key is held, for edge detection. */
    private static boolean keyHeld;
    /** Whether the unavailable-recogniser warning has been shown. */
    private static boolean warned;
    /**
     * lastReply and lastSubtitle are what the "repeat" command plays again; an empty list means
     * nothing has been said yet.
     */
    private static List<String> lastReply = List.of();
    private static Component lastSubtitle = Component.empty();

    private VoiceInput() {}

    public static State state() {
        return state;
    }

    /** Time the current state was entered. */
    public static long stateSince() {
        return stateSince;
    }

    /** Fraction of the listen window remaining, 0 when not listening. */
    public static float window() {
        // Before the config is loaded its values cannot be read, so this returns 0 rather than
        // touching the window setting.
        if (state != State.LISTENING || !GreatSageConfig.SPEC.isLoaded()) {
            return 0f;
        }
        long remaining = windowEndsAt - Util.getMillis();
        // Config ticks are turned into milliseconds at 50 ms per tick, for example 100 ticks give
        // 5000 ms.
        float total = GreatSageConfig.LISTEN_WINDOW_TICKS.get() * 50f;
        return total <= 0 ? 0f : Math.max(0f, Math.min(1f, remaining / total));
    }

    private static String mode() {
        // An unloaded config reads as "off", so enabled() and busy() stay false until it loads.
        return !GreatSageConfig.SPEC.isLoaded() ? "off" : GreatSageConfig.VOICE_INPUT.get().toLowerCase(Locale.ROOT);
    }

    public static boolean enabled() {
        return !"off".equals(mode());
    }

    /** True while voice input is active, or was within the last few seconds. */
    public static boolean busy() {
        if (!enabled()) { return false; }
        if (state != State.ASLEEP) { return true; }
        return Util.getMillis() - activeAt < QUIET_TAIL_MS;
    }

    /** Run each tick. See class doc. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Losing the player, the permission, or the mode releases the recogniser and resets the
        // state, so nothing keeps listening in the background.
        if (player == null || !enabled() || !GreatSageRules.allows(player)) {
            if (VoiceSpeech.listening() || state != State.ASLEEP) {
                stop();
                VoiceSpeech.close();
            }
            return;
        }
        long now = Util.getMillis();
        if (state != State.ASLEEP) { activeAt = now; }
        // A recogniser opened for another language is closed here; in wake mode the next step
        // reopens it with the current language.
        if (VoiceSpeech.listening() && VoiceSpeech.language() != VoiceLanguage.current()) {
            VoiceSpeech.close();
        }

        if ("wake".equals(mode()) && !VoiceSpeech.listening()) {
            VoiceSpeech.open(VoiceGrammar.fullJson(player));
        }

        String utterance;
        while ((utterance = VoiceSpeech.poll()) != null) {
            consume(utterance, player, now);
        }

        if (state == State.LISTENING) {
            // Any partial, still-unfinished words count as speech in progress and push both
            // deadlines forward; a held push-to-talk key keeps them at infinity.
            boolean speaking = !VoiceSpeech.partial().isBlank();
            if (speaking) {
                settleAt = Math.max(settleAt, now + SETTLE_MS);
                // The window is extended so it never closes before the settle time, plus a 500 ms
                // margin.
                windowEndsAt = Math.max(windowEndsAt, now + SETTLE_MS + 500L);
            }
            // Settling requires some captured text, so silence alone only ends the capture once
            // the window runs out.
            boolean settled = HEARD.length() > 0 && !speaking && now >= settleAt;
            if (settled || now > windowEndsAt) {
                if (HEARD.length() > 0) {
                    submit(HEARD.toString(), player);
                } else {
                    sleep();
                }
            }
        }
        // stateSince was set when the query was sent, so this gives the server five seconds to
        // answer.
        if (state == State.THINKING && now - stateSince > THINK_TIMEOUT_MS) {
            SageDialogue.reply(List.of("voice.hi", "reply.machine_error"), Component.translatable("greatsage.voice.machine_error"));
            sleep();
        }
    }

    private static void consume(String utterance, LocalPlayer player, long now) {
        // Unknown-word markers become spaces, so an utterance made only of them is ignored.
        String clean = utterance.replace("[unk]", " ").trim();
        if (clean.isEmpty()) { return; }

        if (state == State.ASLEEP) {
            // Outside wake mode a sleeping state ignores everything it hears; the key is the only
            // way in.
            if (!"wake".equals(mode()) || !VoiceGrammar.isWake(clean)) { return; }
            wakeUp();
            // Words spoken after the wake word in the same fragment are kept as the start of the
            // order.
            String tail = VoiceGrammar.stripWake(clean);
            if (!tail.isEmpty()) { append(tail, now); }
            return;
        }
        if (state == State.LISTENING) {
            append(VoiceGrammar.stripWake(clean), now);
        }
    }

    private static void append(String text, long now) {
        if (text.isBlank()) { return; }
        if (HEARD.length() > 0) { HEARD.append(' '); }
        HEARD.append(text);
        // Never pulls in the infinite deadline of a held push-to-talk key.
        settleAt = Math.max(settleAt, now + SETTLE_MS);
    }

    private static void wakeUp() {
        HEARD.setLength(0);
        state = State.LISTENING;
        stateSince = Util.getMillis();
        // The first settle deadline starts from waking, but settling still waits for some text to
        // be heard.
        settleAt = stateSince + SETTLE_MS;
        windowEndsAt = stateSince + GreatSageConfig.LISTEN_WINDOW_TICKS.get() * 50L;
        if (GreatSageConfig.VOICE_FEEDBACK.get()) { SageDialogue.play("sfx.open"); }
    }

    private static void sleep() {
        state = State.ASLEEP;
        stateSince = Util.getMillis();
        HEARD.setLength(0);
        // Wake mode keeps the recogniser open to hear the next wake word;
        // every other mode releases it.
        if (!"wake".equals(mode())) {
            VoiceSpeech.close();
        }
    }

    /** Leave the listening state and release the key. */
    public static void stop() {
        keyHeld = false;
        sleep();
    }

    // Push to talk
    public static void onKeyDown() {
        Minecraft mc = Minecraft.getInstance();
        // Underscores are removed before comparing, so both "push_to_talk" and "pushtotalk" are
        // accepted.
        if (!"pushtotalk".equals(mode().replace("_", "")) || mc.player == null || keyHeld) { return; }
        // keyHeld is set before the availability check, so key auto-repeat cannot retry or warn
        // again while the key stays down.
        keyHeld = true;
        if (!announce(mc)) { return; }
        if (VoiceSpeech.open(VoiceGrammar.fullJson(mc.player))) {
            HEARD.setLength(0);
            state = State.LISTENING;
            stateSince = Util.getMillis();
            // Both deadlines are pushed to infinity while the key is held; only onKeyUp sets real
            // ones.
            settleAt = Long.MAX_VALUE;
            windowEndsAt = Long.MAX_VALUE;
        }
    }

    /** On release: give the capture a short tail to settle, then let it finish. */
    public static void onKeyUp() {
        if (!keyHeld) { return; }
        keyHeld = false;
        if (state == State.LISTENING) {
            long now = Util.getMillis();
            settleAt = now + SETTLE_MS;
            // After release there is room for one settle period plus 800 ms before the window
            // ends.
            windowEndsAt = now + SETTLE_MS + 800L;
        }
    }

    /** Warns once if speech recognition is unavailable. */
    private static boolean announce(Minecraft mc) {
        if (VoiceSpeech.available()) { return true; }
        // The warning is shown once per session, because warned is never reset.
        if (!warned && mc.player != null) {
            warned = true;
            mc.player.displayClientMessage(Component.translatable("greatsage.voice.unavailable."
                    + VoiceSpeech.status().name().toLowerCase(Locale.ROOT), VoiceSpeech.describe()), false);
        }
        return false;
    }

    /** Match the captured utterance and act on it. */
    public static void submit(String utterance, @Nullable LocalPlayer player) {
        // The buffer is cleared first, so every return path below starts the next capture empty.
        HEARD.setLength(0);
        if (!GreatSageRules.allows(player)) {
            if (player != null) { player.displayClientMessage(Component.translatable("greatsage.menu.denied"), true); }
            sleep();
            return;
        }
        String order = VoiceGrammar.stripWake(utterance);
        // An utterance that was only the wake word gets the standby reply instead of a failed
        // match.
        if (order.isBlank()) {
            speak("reply.taiki", "voice.koku");
            sleep();
            return;
        }
        // The full utterance, wake word included, is what gets parsed; the stripped order is used
        // only for the blank check above.
        VoiceGrammar.Match match = VoiceGrammar.parse(utterance, player);
        LOG.info("[greatsage] entendu \"{}\" -> {}", utterance, match == null ? "aucune correspondance" : (match.command().id() + (match.argument().isEmpty() ? "" : " (" + match.argument() + ")")));
        if (match == null) {
            SageDialogue.reply(List.of("voice.hi", "reply.ninshiki_fuka", "reply.saido_onegai"),
                    Component.translatable("greatsage.voice.ninshiki_fuka"));
            sleep();
            return;
        }
        if (match.command().scope() == VoiceCommand.Scope.LOCAL) {
            local(match, player);
            sleep();
            return;
        }
        // Server commands stay in THINKING until onReply or the think timeout; local ones go back
        // to sleep at once.
        state = State.THINKING;
        stateSince = Util.getMillis();
        PacketDistributor.sendToServer(new VoiceQueryPayload(match.command().id(), payload(match), lookedAt()));
    }

    /** Battle-mode commands carry the whole battle set; every other command its spoken argument. */
    private static String payload(VoiceGrammar.Match match) {
        return switch (match.command().id()) {
            case "battle_mode", "battle_mode_off" -> String.join(",", BattleSet.all());
            default -> match.argument();
        };
    }

    private static int lookedAt() {
        // The plain hit result is used only when no entity is picked at the crosshair, which takes
        // priority.
        HitResult hit = Minecraft.getInstance().crosshairPickEntity == null
                ? Minecraft.getInstance().hitResult : null;
        Entity focus = Minecraft.getInstance().crosshairPickEntity;
        if (focus != null) { return focus.getId(); }
        if (hit instanceof EntityHitResult entityHit) {
            return entityHit.getEntity().getId();
        }
        // -1 means no entity is targeted.
        return -1;
    }

    // Local commands
    private static void local(VoiceGrammar.Match match, @Nullable LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        switch (match.command().id()) {
            case "wake", "present", "standby" -> speak("reply.taiki", "voice.koku");
            case "sleep" -> speak("reply.taiki_kaijo", "voice.ryo");
            case "dismiss_request", "done", "louder", "speak_less", "speak_more" -> speak("reply.ryoukai", "voice.ryo");
            case "resume" -> speak("reply.hatsugen_saikai", "voice.ryo");
            case "watch" -> speak("reply.kanshi_kaishi", "voice.ryo");
            case "stop_watch" -> speak("reply.kanshi_shuuryou", "voice.ryo");
            case "silence" -> { speak("reply.chinmoku", "voice.ryo"); SageDialogue.silence(); }
            case "thanks", "praise" -> speak("reply.fuyou", "voice.hi");
            case "identify" -> speak("reply.watashi_wa_daikenja", "voice.koku");
            case "alive" -> speak("reply.watashi_wa_skill", "voice.koku");
            case "functions" -> speak("reply.kinou_ichiran", "voice.koku");
            case "understood" -> speak("reply.ze", "voice.ze");
            // All four open commands open the same menu, and only when no other screen is showing.
            case "open_menu", "open_analyzing", "open_records", "open_observations" -> {
                speak("reply.ryoukai", "voice.ryo");
                if (mc.screen == null) { mc.setScreen(new SageMenuScreen()); }
            }
            case "close_menu" -> { speak("reply.ryoukai", "voice.ryo"); if (mc.screen instanceof SageMenuScreen m) { m.onClose(); } }
            case "assess_open" -> { speak("reply.ryoukai", "voice.ryo"); if (!AssessMode.active()) { AssessMode.toggle(); } }
            case "assess_close" -> { speak("reply.ryoukai", "voice.ryo"); if (AssessMode.active()) { AssessMode.toggle(); } }
            case "repeat" -> { if (lastReply.isEmpty()) { speak("reply.jouhou_nashi", "voice.hi"); } else { SageDialogue.reply(lastReply, lastSubtitle); } }
            case "repeat_announce" -> speak("reply.ryoukai", "voice.ryo");
            case "say_something" -> speak("reply.taiki", "voice.koku");
            case "clip_count" -> speak("reply.onsei_suu", "voice.koku");
            case "version" -> speak("reply.version", "voice.koku");
            case "quiet_mode", "loud_mode", "tips_off", "tips_on", "mute_resistances", "unmute_all", "mute_skill", "unmute_skill", "species_forget" -> speak("reply.settei_henkou", "voice.ryo");
            // Recognition queries — answer from the observation record and say the figure too.
            case "archive_count" -> speakValue("reply.kansatsu_suu", SageArchive.all().size(), "greatsage.voice.kansatsu_suu");
            case "seen_before", "species_seen" -> {
                SageArchive.Sighting seen = findSighting(match.argument());
                speak(seen == null ? "reply.kiroku_nashi" : "reply.kiroku_ari",
                        seen == null ? "voice.hi" : "voice.ze");
            }
            case "strongest_seen" -> {
                List<SageArchive.Sighting> all = SageArchive.all();
                // The first archived record is reported as the strongest, so this depends on how
                // SageArchive.all() orders its records.
                if (all.isEmpty()) { speak("reply.mikansoku", "voice.hi"); }
                else {
                    say(List.of("voice.kai", "reply.saikyou_kiroku", "num.desu"),
                            Component.translatable("greatsage.voice.saikyou_kiroku", all.get(0).name()));
                }
            }
            case "about_species", "species_power" -> {
                SageArchive.Sighting seen = findSighting(match.argument());
                if (seen == null) { speak("reply.mikansoku", "voice.hi"); }
                else {
                    say(List.of("voice.kai", "reply.heikin_sonzaichi", "num.desu"),
                            Component.translatable("greatsage.voice.heikin_sonzaichi", seen.name(), written(seen.averageEp())));
                }
            }
            // Remembered places.
            case "mark_place" -> { Waypoints.mark(mc); speak("reply.kiroku_kanryou", "voice.ryo"); }
            case "recall_place" -> {
                String where = Waypoints.recall();
                if (where == null) { speak("reply.gaitou_nashi", "voice.hi"); }
                else { say(List.of("voice.kai", "reply.zahyou", "num.desu"), Component.translatable("greatsage.voice.zahyou", where)); }
            }
            case "clear_mark" -> { Waypoints.clear(); speak("reply.shoukyo_kanryou", "voice.ryo"); }
            case "death_point" -> {
                String where = Waypoints.death();
                if (where == null) { speak("reply.gaitou_nashi", "voice.hi"); }
                else { say(List.of("voice.kai", "reply.shibou_chiten", "num.desu"), Component.translatable("greatsage.voice.shibou_chiten", where)); }
            }
            case "scan_this" -> { if (!AssessMode.active()) { AssessMode.toggle(); } speak("reply.ryoukai", "voice.ryo"); }
            default -> speak("reply.jouhou_nashi", "voice.hi");
        }
    }

    /** Say a figure through {@link NumberSpeech} clips, with the written number in the subtitle. */
    private static void speakValue(String frame, double value, String key) {
        List<String> clips = new ArrayList<>();
        clips.add("voice.kai");
        clips.add(frame);
        clips.addAll(NumberSpeech.of(value));
        clips.add("num.desu");
        say(clips, Component.translatable(key, written(value)));
    }

    /** Plays the clips with their subtitle and remembers both for "repeat". */
    private static void say(List<String> clips, Component text) {
        lastReply = clips;
        lastSubtitle = text;
        SageDialogue.reply(clips, text);
    }

    /** A number as written text for the subtitle. */
    private static String written(double value) {
        return NumberSpeech.written(value);
    }

    /** Resolves a spoken name to the first archived record whose name equals or contains it. */
    private static @Nullable SageArchive.Sighting findSighting(String wanted) {
        if (wanted.isBlank()) { return null; }
        String needle = wanted.toLowerCase(Locale.ROOT).trim();
        for (SageArchive.Sighting sighting : SageArchive.all()) {
            String name = sighting.name().toLowerCase(Locale.ROOT);
            // The first match in archive order wins, so a short needle can match an unrelated
            // longer name.
            if (name.equals(needle) || name.contains(needle)) { return sighting; }
        }
        return null;
    }

    /** A short reply: a marker clip and the reply clip, with the matching subtitle. */
    private static void speak(String clip, String marker) {
        // The marker clip plays before the reply clip.
        List<String> clips = List.of(marker, clip);
        // The subtitle key is derived from the clip, for example "reply.taiki" gives
        // "greatsage.voice.taiki".
        Component subtitle = Component.translatable("greatsage.voice." + clip.replace("reply.", ""));
        lastReply = clips;
        lastSubtitle = subtitle;
        SageDialogue.reply(clips, subtitle);
    }

    /**
     * A key reference ("@key") becomes a translatable if the key exists, else
     * its last segment as plain words; other arguments stay literal.
     */
    private static Object argument(String raw) {
        // null gives an empty string, and a lone "@" or any text not starting with "@" is passed
        // through unchanged.
        if (raw == null || raw.length() < 2 || raw.charAt(0) != '@') { return raw == null ? "" : raw; }
        String key = raw.substring(1);
        if (I18n.exists(key)) { return Component.translatable(key); }
        // An unknown key is shown as its last segment in plain words, for example
        // "@a.b.iron_golem" gives "iron golem".
        return key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
    }

    /** The server's answer has landed — end the thinking state and speak it unless it is empty. */
    public static void onReply(VoiceReplyPayload payload) {
        // Only a thinking state is ended: a capture started after the think timeout keeps listening.
        if (state == State.THINKING) {
            state = State.ASLEEP;
            stateSince = Util.getMillis();
            // The recogniser is closed even in wake mode; the next tick reopens it.
            VoiceSpeech.close();
        }
        // A reply with no clips and no subtitle just ends the thinking state silently and leaves
        // the last reply untouched for "repeat".
        if (payload.clips().isEmpty() && payload.subtitle().isEmpty()) { return; }
        Object[] args = payload.args().stream().map(VoiceInput::argument).toArray();
        Component subtitle = payload.subtitle().isEmpty()
                ? Component.empty() : Component.translatable(payload.subtitle(), args);
        lastReply = payload.clips();
        lastSubtitle = subtitle;
        SageDialogue.reply(payload.clips(), subtitle);
    }
}
