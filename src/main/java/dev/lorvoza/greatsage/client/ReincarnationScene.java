package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.Sigils;
import dev.lorvoza.greatsage.network.ReincarnationChoicePayload;
import dev.lorvoza.greatsage.network.ReincarnationGrantPayload;

import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** The reincarnation screen as one continuous pass: sigil tracing, skill grants,
 *  the unique reveal and the race choice, all around the world core, under narration. */
public final class ReincarnationScene extends Screen {
    /**
     * Preview mode never talks to the server: verdicts are simulated locally, Esc closes at once
     * and the race act departs immediately.
     */
    private final boolean preview;
    /**
     * Seed for the simulated gift pools, fixed for the life of the screen so every round of one
     * preview draws from the same pools.
     */
    private final long previewSeed = new Random().nextLong();

    /**
     * Acts run in declaration order, except that a punished grant jumps from GRANT to DEPART and
     * an empty race pool leaves for the plain screen instead of RACES.
     */
    private enum Act { WAKE, ASK, TRACING, READING, GRANT, RACES, DEPART }

    private final SceneSpeech voice = new SceneSpeech();
    private final SigilCanvas canvas = new SigilCanvas();
    private final SigilReveal sigilCard = new SigilReveal();
    private final SkillBanner banner = new SkillBanner();
    private final UniqueReveal reveal = new UniqueReveal();
    private final RaceCarousel carousel = new RaceCarousel();
    private final long openedAt = Util.getMillis();

    private Act act = Act.WAKE;
    private long actStarted = Util.getMillis();
    /**
     * Counts completed grants; ASK picks its prompt from it and RACES begins once it reaches
     * SIGILS.
     */
    private int round;
    private Sigils.Sigil drawn;
    /**
     * Last spoken difficulty in the race act; null forces the next focused race to be commented
     * on.
     */
    private Boolean spokenPath;
    private boolean confirming;
    /**
     * Set when the judged sigil was FOLLY; afterGrant then ends the scene instead of asking again.
     */
    private boolean punished;
    private boolean urged;
    /**
     * Guards the percussion beat so it plays at most once per act entry.
     */
    private boolean struck;
    private boolean started;

    /** A sent choice is being judged; nothing advances until the grant returns. */
    private boolean awaiting;
    private long awaitingSince;

    /** Double-tap Esc: when the first tap landed, or -1 while not armed. */
    private long escapeArmedAt = -1L;
    private static final long ESCAPE_WINDOW_MS = 3000L;

    /** The living world core, eased between stations so it glides rather than jumps. */
    private float coreX = -1;
    private float coreY;
    private float coreR;

    /**
     * Number of sigil rounds before the race choice.
     */
    private static final int SIGILS = 3;
    private static final float LETTERBOX_MS = 1800f;

    public ReincarnationScene() { this(false); }
    public ReincarnationScene(boolean preview) {
        super(Component.translatable("greatsage.scene.title"));
        this.preview = preview;
    }

    /** Esc is handled in {@link #keyPressed}; the game pauses except while a choice is awaited. */
    @Override public boolean isPauseScreen() { return !awaiting; }
    @Override public boolean shouldCloseOnEsc() { return false; }

    /** No background: the scene draws its own field. */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    /** Also closes the reincarnation container, so no abandoned menu stays open. */
    @Override public void onClose() {
        if (minecraft != null && minecraft.player != null
                && minecraft.player.containerMenu instanceof ReincarnationMenu)
            minecraft.player.closeContainer();
        voice.stop();
        super.onClose();
    }

    @Override protected void init() {
        // init() re-runs on window resize; the scene must only start once.
        if (started) return;
        started = true;
        wake();
    }

    private void enter(Act a) { act = a; actStarted = Util.getMillis(); }

    private void wake() {
        enter(Act.WAKE);
        voice.say(lines("shibou_kakunin", "tamashii_hosoku", "tensei_kaishi"));
    }

    private void ask() {
        enter(Act.ASK);
        canvas.clear();
        drawn = null;
        struck = false;
        urged = false;
        // Rounds 0 and 1 have their own prompts; every later round uses the last one.
        voice.say(lines(switch (round) {
            case 0 -> "nozomi";
            case 1 -> "tsugi_no_nozomi";
            default -> "saigo_no_negai";
        }));
    }

    /** Decipher the finished trace and speak the sage's reaction. */
    private void read() {
        // Reading must use the same scale the trace was drawn at, or rings are judged against a
        // different size.
        drawn = canvas.read(traceScale());
        enter(Act.READING);
        struck = false;
        sigilCard.show(Component.translatable(drawn.nameKey()),
                Component.translatable(drawn.readingKey()));
        voice.say(lines(reaction()));
    }

    private static String reaction() {
        String[] pool = {"naruhodo", "kyoumi_bukai", "mezurashii", "yoi_deshou",
                "sore_de_ii", "tekisei_ari", "souteigai", "rikai_funou", "sarani"};
        // Math.random() is below 1, so the index stays inside the pool.
        return pool[(int) (Math.random() * pool.length)];
    }

    /** Sends the read sigil to the server, or simulates the verdict in preview. */
    private void sendTrace() {
        // One drawn sigil sends one choice: every frame after the card reaches here until the grant.
        if (drawn == null || awaiting) return;
        if (preview) {
            simulate(drawn);
            return;
        }
        // Blocks advancing until onGranted runs; giveUp clears this after five seconds if nothing
        // comes back.
        awaiting = true;
        awaitingSince = Util.getMillis();
        PacketDistributor.sendToServer(new ReincarnationChoicePayload(drawn.id(), false));
    }

    /** Preview only: a stand-in verdict run through the real reveal path. */
    private void simulate(Sigils.Sigil trace) {
        if (trace == Sigils.FOLLY) {
            onGranted(new ReincarnationGrantPayload(trace.minor(), trace.id(), "intrinsic"));
            return;
        }
        // Only the first round offers a unique; later rounds simulate extra skills.
        boolean unique = round == 0;
        Sigils.Sigil pool = Sigils.gifts(trace, previewSeed);
        String intended = unique ? pool.unique() : pool.minor();
        // About a third of unique grants with an evolved form come back errored, to exercise the
        // warning path.
        boolean errors = unique && pool.evolved() != null && Math.random() < 0.34;
        String granted = errors ? pool.evolved() : intended;
        onGranted(new ReincarnationGrantPayload(granted, intended, unique ? "unique" : "extra"));
    }

    /** Receives the verdict. An empty payload skips the reveal and moves straight on. */
    void onGranted(ReincarnationGrantPayload grant) {
        awaiting = false;
        enter(Act.GRANT);
        struck = false;
        // Checked before the empty test so a FOLLY verdict ends the scene even when no skill is
        // revealed.
        punished = Sigils.FOLLY.id().equals(grant.intended());
        if (grant.empty()) { afterGrant(); return; }

        String kanji = kanji(grant.skill());
        Component latin = Component.translatable("greatsage.grant." + grant.skill());
        // Ultimate grants share the unique overlay.
        boolean unique = "unique".equals(grant.tier()) || "ultimate".equals(grant.tier());

        // An errored grant is announced as a warning before the skill itself.
        List<SceneSpeech.Line> said = new ArrayList<>();
        if (grant.errored()) {
            said.addAll(lines("keikoku", "era", "fuyo_ijou", "shuusei_fukanou", "shounin", "joui_fuyo"));
            reveal.show(kanji, latin, UniqueReveal.Shape.EVOLUTION);
        } else if (unique) {
            reveal.show(kanji, latin, UniqueReveal.Shape.UNIQUE);
        } else {
            // Resistances get their own banner phrase; every other non-unique tier reads as a
            // plain skill.
            banner.show(kanji, phrase("resistance".equals(grant.tier()) ? "resistance" : "skill"), latin);
        }
        said.add(new SceneSpeech.Line("world.skill." + grant.skill(), latin));
        said.addAll(lines("kakutoku", "shounin"));
        voice.say(said);
    }

    private void afterGrant() {
        banner.clear();
        reveal.clear();
        sigilCard.clear();
        if (punished) { depart(); return; }
        round++;
        if (round < SIGILS) ask();
        else races();
    }

    private void races() {
        enter(Act.RACES);
        // Preview has no menu to read races from or submit to.
        if (preview) { depart(); return; }
        if (minecraft != null && minecraft.player != null
                && minecraft.player.containerMenu instanceof ReincarnationMenu menu) {
            carousel.load(menu.getRacePool(), minecraft.player);
        }
        // Also reached when no reincarnation menu is open, since nothing then gets loaded.
        if (carousel.empty()) { fallback(); return; }
        spokenPath = null;
        confirming = false;
        voice.say(lines("shuzoku_sentaku", "kouho_teiji"));
    }

    private void depart() {
        enter(Act.DEPART);
        voice.say(lines("kakutei", "tensei_kanryou", "sekai_e", "kouun_o"));
    }

    /** Two stages: the first Enter arms the confirmation, the second commits. */
    private void submit() {
        if (!confirming) {
            confirming = true;
            voice.say(lines("kakutei_kakunin"));
            return;
        }
        // Read the live menu every time rather than a cached reference.
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return;
        var menu = minecraft.player.containerMenu;
        if (!(menu instanceof ReincarnationMenu)) return;
        // Sends the chosen race index and then -2; the order matters, the selection must reach the
        // menu before the -2 button.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, carousel.selected());
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, -2);
        depart();
    }

    /** No races to show or the player backed out: open the plain reincarnation screen. */
    private void fallback() {
        if (minecraft == null || minecraft.player == null) return;
        if (minecraft.player.containerMenu instanceof ReincarnationMenu menu) {
            voice.stop();
            minecraft.setScreen(new ReincarnationScreen(menu, minecraft.player.getInventory(),
                    Component.translatable("greatsage.scene.title")));
        }
    }

    private static List<SceneSpeech.Line> lines(String... keys) {
        var out = new ArrayList<SceneSpeech.Line>(keys.length);
        for (String key : keys)
            out.add(new SceneSpeech.Line("world." + key, Component.translatable("greatsage.voice." + key)));
        return out;
    }

    private static String kanji(String skill) {
        return Component.translatable("greatsage.kanji." + skill).getString();
    }

    private static String phrase(String kind) {
        return Component.translatable("greatsage.kanji.phrase." + kind).getString();
    }

    // ---- geometry ----

    /** The drawable area in screen coordinates, right of the core and inside the
     *  letterbox bars. Drawing and reading both take their scale from this box. */
    private float[] drawBox() {
        // Matches the full letterbox bar height, so the box stays clear of the bars.
        float bar = height * 0.1f;
        // Left edge at 26% of the width leaves the core's station at 13% uncovered.
        return new float[] { width * 0.26f, bar + height * 0.05f, width * 0.95f, height - bar - height * 0.05f };
    }

    /** Half the drawn diagonal: the scale rings and trace handling are read at. */
    private float traceScale() {
        float[] b = drawBox();
        float w = b[2] - b[0], h = b[3] - b[1];
        // Example: a 320 by 240 box has a 400 diagonal, giving a scale of 200.
        return Mth.sqrt(w * w + h * h) * 0.5f;
    }

    // ---- input ----

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (preview) { onClose(); return true; }
            long now = Util.getMillis();
            // A second tap after the window lapsed just re-arms rather than declining.
            if (escapeArmedAt >= 0L && now - escapeArmedAt < ESCAPE_WINDOW_MS) {
                // Second tap inside the window: decline and fall back to the plain screen.
                escapeArmedAt = -1L;
                if (minecraft != null && minecraft.player != null)
                    GreatSageClient.decline(minecraft.player.containerMenu.containerId);
                fallback();
            } else {
                // First tap only arms it.
                escapeArmedAt = now;
            }
            return true;
        }
        if (act == Act.RACES) {
            if (key == GLFW.GLFW_KEY_LEFT) carousel.step(-1);
            else if (key == GLFW.GLFW_KEY_RIGHT) carousel.step(1);
            else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) submit();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        switch (act) {
            // Clicking skips ahead only near the end of the narration, under 1.2 remaining.
            case WAKE -> { if (voice.remaining() < 1.2f || voice.done()) ask(); }
            case ASK, TRACING -> {
                float[] b = drawBox();
                // Presses outside the box are swallowed without starting a trace.
                if (mx < b[0] || mx > b[2] || my < b[1] || my > b[3]) return true;
                enter(Act.TRACING);
                canvas.setBounds(b[0], b[1], b[2], b[3]);
                canvas.begin(mx, my);
            }
            case READING -> { if (voice.done()) sendTrace(); }
            case GRANT -> { if (settled()) afterGrant(); }
            case RACES -> {
                if (carousel.hitSelect(mx, my)) { submit(); return true; }
                // Backing away from a confirmation works even off the button.
                if (confirming) { confirming = false; voice.say(lines("iie")); }
                // Grab also runs after cancelling a confirmation, so the same press can start a
                // drag.
                carousel.grab(mx);
            }
            case DEPART -> { if (voice.done()) onClose(); }
            default -> {}
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (act == Act.TRACING) canvas.extend(mx, my);
        else if (act == Act.RACES) carousel.drag(mx, width);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (act == Act.TRACING) {
            // A trace too short to finish resets to ASK without reading or sending anything.
            if (canvas.finish()) read();
            else { canvas.clear(); enter(Act.ASK); }
        } else if (act == Act.RACES) {
            carousel.release();
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling up steps left; sy of zero leaves the selection unchanged.
        if (act == Act.RACES) carousel.step(-(int) Math.signum(sy));
        return true;
    }

    // ---- ambient beats ----

    private void commentPath() {
        // Waits for silence and skips while confirming so it never interrupts the prompt.
        if (confirming || !voice.done()) return;
        Boolean hard = carousel.focusedIsHard();
        // Null means the focused race has no difficulty to report.
        if (hard == null || hard.equals(spokenPath)) return;
        spokenPath = hard;
        voice.say(lines(hard ? "kono_michi_wa_kewashii" : "kono_michi_wa_yasashii"));
    }

    /** An untouched canvas. After a long stretch the sage urges the player, once. */
    private void urge(float since) {
        // Fires after 24 seconds in the act with nothing being drawn.
        if (urged || canvas.drawing() || since < 24000f || !voice.done()) return;
        urged = true;
        voice.say(lines("jikan_ga_nai"));
    }

    private boolean settled() { return banner.done() && reveal.done() && voice.done(); }

    // ---- frame ----

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Float milliseconds from opening; drives the field, the core and the letterbox.
        float t = Util.getMillis() - openedAt;
        float since = Util.getMillis() - actStarted;

        voice.tick();
        strike();
        giveUp();

        // The unique overlay owns the whole frame.
        boolean overlay = reveal.active();
        // The world core glides to whichever station an act inhabits, swelling
        // when the sage is speaking.
        if (!overlay) {
            CosmicField.render(g, width, height, t / 1000f, 1f);
            placeCore(partial);
            WorldCore.render(g, coreX, coreY, coreR, t, voice.intensity(), banner.bloom());
        }

        switch (act) {
            // Advances by itself once the opening lines finish, in addition to the click shortcut.
            case WAKE -> { if (voice.done()) ask(); }
            case ASK, TRACING -> {
                renderSigilPrompt(g, since);
                urge(since);
            }
            case READING -> {
                sigilCard.render(g, width, height);
                if (sigilCard.done() && voice.done()) { sigilCard.clear(); sendTrace(); }
            }
            case GRANT -> {
                banner.render(g, width, height);
                reveal.render(g, width, height);
                if (settled())
                    centered(g, Component.translatable("greatsage.scene.continue"),
                            height * 0.9f, 0xFF9FC4FF, pulse());
            }
            case RACES -> {
                carousel.render(g, font, width, height, mx, my, partial);
                commentPath();
            }
            case DEPART -> { if (voice.done()) onClose(); }
        }

        letterbox(g, t);

        // The escape hatch arms on the first tap and explains itself.
        if (escapeArmedAt >= 0L) {
            long armedFor = Util.getMillis() - escapeArmedAt;
            if (armedFor < ESCAPE_WINDOW_MS) {
                float fade = Math.min(1f, (ESCAPE_WINDOW_MS - armedFor) / 400f);
                centered(g, Component.translatable("greatsage.scene.escape"),
                        height * 0.955f, 0xFFBFD3E6, fade);
            } else {
                escapeArmedAt = -1L;
            }
        }

        // The grant act speaks its own skill names over the reveal, so captions stay hidden.
        if (act != Act.GRANT) subtitle(g);
    }

    /** Eases the core toward each act's station so the transitions read as motion. */
    private void placeCore(float partial) {
        float tx, ty, tr;
        switch (act) {
            case ASK, TRACING, READING, GRANT -> {
                tr = Math.min(width, height) * 0.105f;
                tx = width * 0.13f;
                ty = height * 0.26f;
            }
            case RACES -> {
                tr = Math.min(width, height) * 0.105f;
                tx = width * 0.87f;
                ty = height * 0.22f;
            }
            default -> {
                tr = Math.min(width, height) * 0.30f;
                tx = width * 0.50f;
                ty = height * 0.44f;
            }
        }
        // Snap on first frame only; coreX stays non-negative afterwards.
        if (coreX < 0) { coreX = tx; coreY = ty; coreR = tr; return; }
        // Easing scales with the partial tick, so the approach speed varies with the frame's
        // position within the tick.
        float ease = Math.min(1f, partial * 0.16f);
        coreX += (tx - coreX) * ease;
        coreY += (ty - coreY) * ease;
        coreR += (tr - coreR) * ease;
    }

    /** A dropped connection must not wedge the player on an unclosable screen. */
    private void giveUp() {
        // Resolves as an empty grant, which skips the reveal and moves to the next round.
        if (awaiting && Util.getMillis() - awaitingSince >= 5000L)
            onGranted(new ReincarnationGrantPayload("", "", ""));
    }

    /** The percussion beat: a quiet strike the instant the reveal reaches its peak
     *  (or the sigil card its hold). */
    private void strike() {
        if (struck || (act != Act.GRANT && act != Act.READING)) return;
        float t = Util.getMillis() - actStarted;
        boolean hit = act == Act.READING ? t >= sigilCard.impactAt()
                : reveal.active() ? t >= reveal.impactAt() : banner.active();
        if (hit) {
            struck = true;
            SageDialogue.play("sfx.skill");
        }
    }

    private void renderSigilPrompt(GuiGraphics g, float since) {
        float[] b = drawBox();
        int l = Math.round(b[0]), t = Math.round(b[1]), r = Math.round(b[2]), bt = Math.round(b[3]);
        // A dark frame keeps the drawable area findable over the cosmos.
        g.fill(l, t, r, bt, 0xF0000000);
        int edge = 0xFFE8F2FF;
        g.fill(l, t, r, t + 1, edge);
        g.fill(l, bt - 1, r, bt, edge);
        g.fill(l, t, l + 1, bt, edge);
        g.fill(r - 1, t, r, bt, edge);
        // A short mark in each corner turns the rectangle into a viewfinder.
        int arm = Math.max(8, (r - l) / 22), m = 5, mark = 0x66E8F2FF;
        for (int i = 0; i < 4; i++) {
            int cx = (i % 2 == 0) ? l + m : r - m, cy = (i < 2) ? t + m : bt - m;
            int hx = (i % 2 == 0) ? 1 : -1, vy = (i < 2) ? 1 : -1;
            g.fill(Math.min(cx, cx + hx * arm), cy, Math.max(cx, cx + hx * arm), cy + 1, mark);
            g.fill(cx, Math.min(cy, cy + vy * arm), cx + 1, Math.max(cy, cy + vy * arm), mark);
        }
        // Inset by one pixel so strokes never paint over the frame border.
        g.enableScissor(l + 1, t + 1, r - 1, bt - 1);
        canvas.render(g, 1f);
        g.disableScissor();
        if (act == Act.ASK && !canvas.drawing())
            centered(g, Component.translatable("greatsage.scene.trace"),
                    (t + bt) / 2f, 0xFF9FC4FF, pulse() * 0.55f);
    }

    private void letterbox(GuiGraphics g, float t) {
        float open = Mth.clamp(t / LETTERBOX_MS, 0f, 1f);
        // Cubic ease-out: at 900 of 1800 ms the bars are 87.5% drawn.
        open = 1f - (1f - open) * (1f - open) * (1f - open);
        int bar = Math.round(height * 0.1f * open);
        if (bar <= 0) return;
        g.fill(0, 0, width, bar, 0xFF000000);
        g.fill(0, height - bar, width, height, 0xFF000000);
    }

    private void subtitle(GuiGraphics g) {
        Component line = voice.current();
        if (line == null) return;
        float p = voice.phase();
        // Fades in over the first seventh of a line, holds, and fades out; the 0.3 keeps some
        // alpha at the end. Example: phase 0.05 gives 0.35.
        float a = Math.min(1f, Math.min(p * 7f, (1f - p) * 4f + 0.3f));
        int alpha = Mth.clamp(Math.round(a * 255), 0, 255);
        // Near-invisible text is skipped; alpha in the top byte of four or less would render as
        // fully opaque.
        if (alpha <= 4) return;
        var lines = font.split(line, Math.min(400, width - 80));
        float y = height - height * 0.1f + 7f;
        // Multi-line captions grow upward so the last line stays just inside the bottom bar.
        y -= Math.max(0, lines.size() - 1) * 11f;
        for (var seq : lines) {
            g.drawCenteredString(font, seq, width / 2, Math.round(y), (alpha << 24) | 0xE8F0FF);
            y += 11f;
        }
    }

    private float pulse() { return 0.55f + 0.45f * Mth.sin((Util.getMillis() - openedAt) / 430f); }

    private void centered(GuiGraphics g, Component text, float y, int rgb, float a) {
        int alpha = Mth.clamp(Math.round(a * 255), 0, 255);
        if (alpha <= 4) return;
        g.drawCenteredString(font, text, width / 2, Math.round(y), (alpha << 24) | (rgb & 0x00FFFFFF));
    }

}
