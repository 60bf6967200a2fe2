/*
 * Draws and drives a full-screen in-game menu: seven entries orbit a glowing core, and each opens
 * a room (analysis graph, resource board, learning tree, skill catalogue, archive, battle bindings
 * or settings) whose drawing and input go to a view object held in a field. render() runs each
 * frame: it advances the open or close animation and the core's travel toward the top-left corner,
 * draws the backdrop and light layers, then the current room, the speech bubble and any capstone
 * overlay. The mouse and key handlers share this state (stage, travel, the search and filter
 * flags, the two pending prompts) and call the same geometry helpers the renderer uses, so a click
 * lands on what was drawn. Prompts and the capstone effect block room input through asking().
 * Closing only stamps closingAt; render() removes the screen once the close animation ends.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.SageNode;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * The sage's menu screen. The sections orbit the core on the main ring; entering one moves the core to the
 * top-left corner and opens that section's view: analysis, found resources, the learning tree, the skill
 * catalogue, the archive, the battle bindings and the settings.
 */
public final class SageMenuScreen extends Screen {

    /** Which room has been entered. */
    private enum Stage { MAIN, ANALYZE, RESOURCES, TREE, SKILLS, ARCHIVE, BATTLE, SETTINGS }

    /** Opening and closing animation lengths. */
    private static final float OPEN_MS = 1100F;
    /**
     * render() turns the time since closingAt, divided by this, into a 0–1 progress, and calls
     * setScreen(null) once it reaches 1.
     */
    private static final float CLOSE_MS = 420F;
    /**
     * Text scale of the ring labels; mainBox() multiplies the label width by the same factor, so
     * the hit box fits the drawn text.
     */
    private static final float ENTRY_SCALE = .85F;
    /**
     * Text scale of the hovered entry's description line at the bottom of the main ring.
     */
    private static final float DESC_SCALE = .75F;
    /**
     * Time scale of the core's travel: each frame render() closes dt / TRAVEL_MS * 3 of the
     * remaining gap, about 7.7% at 16 ms, so most of the move is over within roughly this many
     * milliseconds.
     */
    private static final float TRAVEL_MS = 620F;

    /** One menu entry: its translation id, the room it opens and the voice line it plays. */
    private enum Section {

        /**
         * enter() does not use ANALYZING's voice id; it picks the line from whether the graph has
         * anything analysable.
         */
        ANALYZING("analyzing", Stage.ANALYZE, "voice.kaiseki_mode"),
        RESOURCES("resources", Stage.RESOURCES, "voice.kaiseki_mode"),
        TREE("tree", Stage.TREE, "voice.gakushuu_mode"),
        SKILLS("skills", Stage.SKILLS, "voice.nouryoku_ichiran"),
        ARCHIVE("archive", Stage.ARCHIVE, "voice.kansoku_ichiran"),
        BATTLE("battle", Stage.BATTLE, "voice.sentou_mode"),
        SETTINGS("settings", Stage.SETTINGS, "voice.settei");

        /**
         * Suffix of the translation keys greatsage.menu.<id> and greatsage.menu.<id>.desc.
         */
        private final String id;
        private final Stage stage;
        /**
         * Voice line id that enter() passes to SageDialogue.say() when the section is opened.
         */
        private final String voice;

        Section(String id, Stage stage, String voice) {
            this.id = id;
            this.stage = stage;
            this.voice = voice;
        }

        /** Translated label, upper-cased. */
        String label() {
            // Upper-casing with Locale.ROOT keeps the label independent of the default locale's
            // case rules.
            return Component.translatable("greatsage.menu." + id).getString().toUpperCase(Locale.ROOT);
        }

        /** Translated description of what the section opens. */
        String description() {
            return Component.translatable("greatsage.menu." + id + ".desc").getString();
        }
    }

    /** Every entry, in the order the ring carries them. */
    private static final Section[] SECTIONS = Section.values();

    /** The analysis graph and the learning tree. */
    private final SkillGraph graph = new SkillGraph();
    /**
     * Learning tree view; unlike the other views it is not rebuilt in init().
     */
    private final SkillTreeView tree = new SkillTreeView();
    /** The found resources board. */
    private final AnalysisBoard board = new AnalysisBoard();
    /** The skill catalogue. */
    private final SkillCatalogue catalogue = new SkillCatalogue();
    /** The archive of sightings. */
    private final ArchiveView archive = new ArchiveView();
    /** The battle bindings. */
    private final BattleView battle = new BattleView();
    /** The settings view. */
    private final SettingsView settings = new SettingsView();
    /** 0 archive list, 1 archive detail; chases whether an archive entry is selected. */
    private float detailSlide;
    /** Opening time and closing time (0 while not closing). */
    private final long openedAt = Util.getMillis();
    /**
     * 0 while the screen is open; onClose() stamps it once, and from then on render() plays the
     * closing animation and keyPressed() swallows keys.
     */
    private long closingAt;
    /**
     * 0 until the first frame, so render() takes the first dt as 16 ms instead of the whole time
     * since the epoch.
     */
    private long lastFrameMs;
    /**
     * The room being shown; MAIN is the ring itself.
     */
    private Stage stage = Stage.MAIN;
    /**
     * 0 puts the core at the screen center with the ring, 1 puts it shrunk into the top-left
     * corner; render() and overSage() both ease it the same way.
     */
    private float travel;
    /**
     * Set to 1 by enter() and to 0 when stepping back to the ring; render() moves travel toward
     * it.
     */
    private float travelTarget;
    @Nullable
    private SkillGraph.Node pending;
    @Nullable
    private SageNode pendingNode;
    private boolean greeted;
    /**
     * Set on the first init() so the ambience and greeting start only once for this screen.
     */
    private boolean manifested;
    /**
     * Shared by every room that searches; query() and setQuery() route typed text to the current
     * room's view.
     */
    private boolean searchOpen;
    private boolean filterOpen;
    /**
     * AnalysisClient.running() from the previous frame, kept to catch the frame where an analysis
     * ends.
     */
    private boolean wasRunning;
    /**
     * Length of the last frame, read by approach(); it starts at 16 so hover blends work before
     * the first render.
     */
    private float frameMs = 16F;
    /** Hover blend per orbit slot. */
    private final float[] sectionHover = new float[SECTIONS.length];
    /**
     * Hover blends of the prompt buttons and of the capstone report's OK button.
     */
    private float yesHover, noHover, okHover;
    /** Whether the capstone requirements report is shown. */
    private boolean capstoneReport;

    public SageMenuScreen() {
        // The title text is what heading() spells out letter by letter.
        super(Component.translatable("greatsage.menu.title"));
    }

    @Override
    protected void init() {
        // The graph, catalogue and battle views are built from the player, so they are rebuilt
        // only when one exists; settings and archive rebuild in every case.
        if (minecraft != null && minecraft.player != null) {
            graph.rebuild(minecraft.player);
            catalogue.rebuild(minecraft.player);
            battle.rebuild(minecraft.player);
        }
        settings.rebuild();
        archive.rebuild();
        // init() can run more than once for one screen, for example after a window resize, so this
        // flag keeps the ambience and greeting from repeating.
        if (!manifested) {
            manifested = true;
            SageAmbience.set(true);
            SageDialogue.say(SageGreeting.forNow());
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn by render() itself.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LightFx.ensureTextures();
        // Milliseconds since the screen was created; this one clock drives the assembly, the
        // backdrop, the shell and the orbiting entries.
        float mm = Util.getMillis() - openedAt;
        float assembly;
        float fade;
        // Opening: assembly rises over OPEN_MS and fade over 260 ms, so the screen is visible well
        // before the shell has assembled.
        if (closingAt == 0) {
            assembly = Mth.clamp(mm / OPEN_MS, 0F, 1F);
            fade = Mth.clamp(mm / 260F, 0F, 1F);
        } else {
            // Closing: with ck = 0.5, assembly is 0.5 and fade is 1 - 0.25 = 0.75, so the fade
            // lags the teardown and drops fastest near the end.
            float ck = Mth.clamp((Util.getMillis() - closingAt) / CLOSE_MS, 0F, 1F);
            assembly = 1F - ck;
            fade = 1F - ck * ck;
            // The return skips the rest of the frame once the screen has been removed.
            if (ck >= 1F && minecraft != null) {
                SageDialogue.clear();
                minecraft.setScreen(null);
                return;
            }
        }
        boolean running = AnalysisClient.running();
        // Rebuilds the graph on the single frame where an analysis has just finished, so newly
        // analysed entries show up.
        if (wasRunning && !running && minecraft != null && minecraft.player != null) {
            graph.rebuild(minecraft.player);
        }
        wasRunning = running;

        long now = Util.getMillis();
        // A frame's dt is capped at 120 ms, so after a stall the travel and hover blends take at
        // most one bounded step instead of jumping.
        float dt = lastFrameMs == 0 ? 16F : Math.min(120F, now - lastFrameMs);
        lastFrameMs = now;
        frameMs = dt;
        // Exponential approach: with dt = 16 the factor is 16 / 620 * 3 ≈ 0.077, so travel covers
        // about 7.7% of the remaining distance per frame.
        travel += (travelTarget - travel) * Mth.clamp(dt / TRAVEL_MS * 3F, 0F, 1F);
        float dim = Math.min(width, height);
        // Worked example on a 854×480 window (dim 480): at k = 0 the core sits at (427, 240) with
        // radius 112.8; at k = 1 it sits at (55.2, 55.2) with radius 33.6.
        float k = ease(travel);
        float outerR = Mth.lerp(k, dim * .235F, dim * .07F);
        float cx = Mth.lerp(k, width / 2F, dim * .115F);
        float cy = Mth.lerp(k, height / 2F, dim * .115F);

        // The larger screen side, passed to the shell so its effects can reach the far edges.
        float reach = Math.max(width, height);
        SageBackdrop.render(graphics, width, height, mm, fade);
        // ── light layer: the shell and the sage's core ──
        LightFx.beginAdditive();
        SageMenuFx.shell(graphics, cx, cy, outerR, reach, mm, assembly, fade);
        // The rooms, the title and the bubble are drawn only while this is above 0, so they appear
        // with the core and vanish with it.
        float coreAlpha = SageMenuFx.coreFade(assembly);
        if (coreAlpha > 0) {
            SageCore.render(graphics, cx, cy, outerR, mm, 1F, fade * coreAlpha, 0x8FE9C0, 0);
        }
        LightFx.endAdditive(graphics);
        // Flushes the additive light batch before the panels draw, so the panels sit on top of it.
        graphics.flush();

        // ── panel layer: the current room ──
        if (coreAlpha > 0) {
            float alpha = fade * coreAlpha;
            switch (stage) {
                case MAIN -> renderMain(graphics, mouseX, mouseY, alpha);
                case ANALYZE -> renderAnalyze(graphics, mouseX, mouseY, mm, alpha);
                case RESOURCES -> renderResources(graphics, mouseX, mouseY, alpha);
                case TREE -> renderTree(graphics, mouseX, mouseY, alpha);
                case SKILLS -> renderSkills(graphics, mouseX, mouseY, alpha);
                case ARCHIVE -> renderArchive(graphics, mouseX, mouseY, mm, alpha);
                case BATTLE -> renderBattle(graphics, mouseX, mouseY, alpha);
                case SETTINGS -> renderSettings(graphics, mouseX, mouseY, alpha);
                default -> {}
            }
            // title + speech bubble, which follows the core as it travels
            heading(graphics, alpha);
            // The bubble starts beside the core at its right rim and, as the core travels, moves
            // to x = 12 just below the corner core (dim * .205 + 10).
            float sageX = Mth.lerp(k, cx + outerR * .8F, 12F);
            float sageY = Mth.lerp(k, cy - outerR * .25F, dim * .205F + 10F);
            // The x is capped at width - 145 so the bubble stays on screen when the core's rim is
            // near the right edge.
            SageDialogue.render(graphics, Math.min(sageX, width - 145F), sageY, alpha);
        }
        // consumeFinished() reports the end of the capstone effect; that single frame opens the
        // report and plays its voice line.
        if (CapstoneBreak.consumeFinished()) {
            capstoneReport = true;
            SageDialogue.say("voice.zentei_fusoku", false);
        }
        // The capstone effect above everything, then its report.
        CapstoneBreak.render(graphics, width, height);
        if (capstoneReport) {
            capstoneReport(graphics, mouseX, mouseY, fade);
        }
        // Leaves blending disabled when the frame ends, whatever the layers above left set.
        RenderSystem.disableBlend();
    }

    /**
     * Lists the capstone requirements, each entry given as "key|current|required", with a tick, a cross or a
     * count per line.
     */
    private void capstoneReport(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // Each entry holds three pipe-separated columns: a key for the label, the current count
        // and the required count.
        List<String> entries = SageProgressClient.capstone();
        beginOverlay(graphics);
        // Alpha byte for the overlay; the caller passes the screen fade, so the report fades out
        // with the screen.
        int a = Mth.clamp(Math.round(255F * alpha), 0, 255);
        int pw = Math.min(300, width - 60);
        // Height grows 12 px per entry: with 4 entries the panel is 46 + 48 = 94 px, leaving room
        // for the title and the OK button.
        int ph = 46 + entries.size() * 12;
        int bx = (width - pw) / 2;
        int by = (height - ph) / 2;
        // Full-screen dim drawn before the panel, at 82% of the overlay alpha.
        graphics.fill(0, 0, width, height, (Math.round(a * .82F) << 24) | 0x02100A);
        graphics.fill(bx, by, bx + pw, by + ph, (a << 24) | 0x04140E);
        int edge = (Math.round(a * .8F) << 24) | 0x8FE9C0;
        graphics.fill(bx, by, bx + pw, by + 1, edge);
        graphics.fill(bx, by + ph - 1, bx + pw, by + ph, edge);
        graphics.fill(bx, by, bx + 1, by + ph, edge);
        graphics.fill(bx + pw - 1, by, bx + pw, by + ph, edge);
        String head = Component.translatable("greatsage.capstone.title").getString();
        graphics.drawString(font, head, bx + (pw - font.width(head)) / 2, by + 10, (a << 24) | 0xE8C98A, true);
        int y = by + 26;
        for (String entry : entries) {
            // split() takes a regular expression, so the pipe is escaped to split on a literal
            // pipe.
            String[] cols = entry.split("\\|");
            // Entries without exactly three columns, or whose counts do not parse as longs, are
            // skipped rather than drawn.
            if (cols.length != 3) {
                continue;
            }
            boolean met;
            long cur;
            long min;
            try {
                cur = Long.parseLong(cols[1]);
                min = Long.parseLong(cols[2]);
                met = cur >= min;
            } catch (NumberFormatException e) {
                continue;
            }
            String label = Component.translatable("greatsage.capstone." + cols[0]).getString();
            // A requirement of at most 1 is shown as a tick or a cross; larger ones as a count, so
            // current 3 with required 5 shows "3 / 5" in the unmet colour.
            String count = min <= 1 ? (met ? "✓" : "✗") : cur + " / " + min;
            graphics.drawString(font, label, bx + 12, y, (a << 24) | (met ? 0xDFFCEC : 0x7FA593)
                    , false);
            graphics.drawString(font, count, bx + pw - 12 - font.width(count), y,
                    (a << 24) | (met ? 0xDFFCEC : 0xE08A7A), false);
            y += 12;
        }
        // okBox() rebuilds the same panel geometry, so the button drawn here is the one
        // mouseClicked() tests.
        float[] ok = okBox();
        okHover = approach(okHover, inside(ok, mouseX, mouseY) ? 1F : 0F);
        button(graphics, ok, Component.translatable("gui.ok").getString(), 0xDFFCEC, a, okHover);
        endOverlay(graphics);
    }

    private float[] okBox() {
        int pw = Math.min(300, width - 60);
        // Reads the entry count again so the button follows the panel height when the list
        // changes.
        int ph = 46 + SageProgressClient.capstone().size() * 12;
        float w = 62, h = 14;
        // The button's top sits 20 px above the panel's bottom edge; with a 14 px height that
        // leaves a 6 px margin.
        return new float[]{(width - w) / 2F, (height - ph) / 2F + ph - 20F, w, h};
    }

    // ── rooms ──────────────────────────────────────────────────────────

    private void renderMain(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // Below an alpha of 8 nothing would show, so the whole ring is skipped.
        int a = Mth.clamp(Math.round(255F * alpha), 0, 255);
        if (a < 8) {
            return;
        }
        float mm = Util.getMillis() - openedAt;
        float dim = Math.min(width, height);
        // The entries orbit the screen center rather than the travelling core; the ring is drawn
        // only in MAIN, where travel heads back to 0.
        float cx = width / 2F;
        float cy = height / 2F;
        graphics.flush();
        LightFx.beginAdditive();
        for (int i = 0; i < SECTIONS.length; i++) {
            float[] p = orbit(i, mm);
            // The same radius as the core's outer ring at travel 0, so each line starts just
            // outside the rim (1.05 times) and runs to its entry.
            float lr = dim * .235F;
            float ex = p[0] - cx, ey = p[1] - cy;
            float len = Mth.sqrt(ex * ex + ey * ey);
            // Skips an entry that sits on the center, where the direction would divide by a length
            // near zero.
            if (len > 1F) {
                float sx = cx + ex / len * lr * 1.05F, sy = cy + ey / len * lr * 1.05F;
                // dotted line of light from the rim to each entry
                int segs = 10;
                // Nine dots for s = 1..9; the fade factor is min(s, 10 - s) / 3, so dots 1 and 9
                // get a third, 2 and 8 two thirds, and 3 to 7 full strength.
                for (int s = 1; s < segs; s++) {
                    float t = (float) s / segs;
                    float fade = Math.min(1F, Math.min(s, segs - s) / 3F); // fade at both ends
                    float px = Mth.lerp(t, sx, p[0]);
                    float py = Mth.lerp(t, sy, p[1]);
                    // sin(t·π) is 0 at both ends and 1 in the middle, so the line bows down by up
                    // to 5 px at its midpoint.
                    float arch = Mth.sin(t * Mth.PI) * 5F; // gentle arch
                    LightFx.glow(graphics, px, py + arch, 2.6F, 0x8FE9C0, alpha * .34F * fade);
                }
            }
        }
        LightFx.endAdditive(graphics);
        graphics.flush();

        // entries: a plate with text and short marks at the corners
        for (int i = 0; i < SECTIONS.length; i++) {
            String name = SECTIONS[i].label();
            float[] box = mainBox(i, name);
            // Blends toward 1 under the cursor and back to 0 otherwise, at a rate set by frame
            // time.
            sectionHover[i] = approach(sectionHover[i], inside(box, mouseX, mouseY) ? 1F : 0F);
            entryButton(graphics, box, name, sectionHover[i], a, alpha);
        }
        // Description of the hovered entry at the bottom.
        int focus = sectionAt(mouseX, mouseY);
        if (focus >= 0) {
            String desc = SECTIONS[focus].description();
            PoseStack ps = graphics.pose();
            ps.pushPose();
            // Translate then scale: the text is centred on the screen and 26 px above the bottom,
            // and the -width/2 offset is in scaled units, so the centring still holds at
            // DESC_SCALE.
            ps.translate(width / 2F, height - 26F, 0F);
            ps.scale(DESC_SCALE, DESC_SCALE, 1F);
            graphics.drawString(font, desc, -font.width(desc) / 2, 0, (Math.round(a * .7F) << 24) | 0xBFD4C9, true);
            ps.popPose();
        }
    }

    /** Orbit position of the i-th entry at time mm. */
    private float[] orbit(int index, float mm) {
        float dim = Math.min(width, height);
        // Even spacing from the top: with 7 entries each slot is 360 / 7 ≈ 51.4° apart, and the
        // whole ring turns mm * .0016, that is 1.6° per second.
        float a0 = -90F + index * (360F / SECTIONS.length);
        float ang = (a0 + mm * .0016F) * Mth.DEG_TO_RAD;
        // The orbit is an ellipse wider than tall: on a 480 px dim, lr = 192 gives half-axes of
        // 240 across and about 150 down.
        float lr = dim * .40F;
        // A small sway of up to ±3 px per axis, phase-shifted by index so the entries do not move
        // in step.
        float jx = Mth.sin(mm * .0005F + index) * 3F;
        float jy = Mth.cos(mm * .0004F + index * 1.4F) * 3F;
        return new float[]{width / 2F + Mth.cos(ang) * lr * 1.25F + jx, height / 2F + Mth.sin(ang) * lr * .78F + jy};
    }

    /** One menu entry: a plate, its text, and marks at the corners. */
    private void entryButton(GuiGraphics graphics, float[] box, String label, float hover, int a, float alpha) {
        // Eases the hover so the plate, the glow and the corner marks grow slowly at first and
        // last.
        float h = ease(hover);
        int main = lerpColor(0xDFFCEC, 0xFFFFFF, h);
        int left = Math.round(box[0]), top = Math.round(box[1]);
        int w = Math.round(box[2]), hh = Math.round(box[3]);
        graphics.flush();
        LightFx.beginAdditive();
        LightFx.glow(graphics, box[0] + box[2] / 2F, box[1] + box[3] / 2F,
                box[2] * (1F + h * .3F), box[3] * (1.6F + h * 1.2F), 0xDFFCEC, alpha * (.06F + h * .3F));
        if (h > .02F) {
            // Every 1400 ms a vertical beam sweeps once from the plate's left to its right edge;
            // it is drawn only after hover passes 0.02.
            float scan = (Util.getMillis() % 1400L) / 1400F;
            float sx = box[0] + box[2] * scan;
            LightFx.beam(graphics, sx, box[1] + box[3] / 2F, box[3] * 1.4F, 10F + h * 12F,
                    90F, 0xFFFFFF, alpha * h * .35F);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();
        graphics.fill(left, top, left + w, top + hh, (Math.round(a * (.45F + h * .3F)) << 24) | 0x04140E);
        int edge = (Math.round(a * (.4F + h * .55F)) << 24) | main;
        // Hover lengthens each corner mark from 4 to 11 px and pushes the side edges out by up to
        // 5 px.
        int cs = Math.round(4F + h * 7F);
        int off = Math.round(h * 5F);
        for (int e = 0; e < 2; e++) {
            // e = 0 is the left edge and e = 1 the right; the right marks start cs - 1 px left of
            // the edge line, so both sets reach outward from it.
            int x = e == 0 ? left - off : left + w + off - 1;
            graphics.fill(x, top - 1, x + 1, top + hh + 1, edge);
            int x0 = e == 0 ? x : x - cs + 1;
            graphics.fill(x0, top - 1, x0 + cs, top, edge);
            graphics.fill(x0, top + hh, x0 + cs, top + hh + 1, edge);
        }
        PoseStack ps = graphics.pose();
        ps.pushPose();
        ps.translate(box[0] + box[2] / 2F, box[1] + box[3] / 2F, 0F);
        ps.scale(ENTRY_SCALE, ENTRY_SCALE, 1F);
        graphics.drawString(font, label, -font.width(label) / 2, -font.lineHeight / 2, (a << 24) | main, true);
        ps.popPose();
    }

    /** Hit box for the i-th entry at its current orbit position. */
    private float[] mainBox(int index, String label) {
        // Width is the scaled label width plus 34 px padding, height a fixed 17 px; the box is
        // centred on the entry's current orbit point.
        float w = font.width(label) * ENTRY_SCALE + 34F, h = 17F;
        float mm = Util.getMillis() - openedAt;
        float[] p = orbit(index, mm);
        return new float[]{p[0] - w / 2F, p[1] - h / 2F, w, h};
    }

    /** Index of the entry under the cursor, -1 if none. */
    private int sectionAt(double mouseX, double mouseY) {
        // When boxes overlap, the entry earliest in ring order wins.
        for (int i = 0; i < SECTIONS.length; i++) {
            if (inside(mainBox(i, SECTIONS[i].label()), mouseX, mouseY)) {
                return i;
            }
        }
        return -1;
    }

    private void enter(Section section) {
        // Entering a room resets the search, the filter panel and any pending learning prompt, and
        // starts the core's travel to the corner.
        stage = section.stage;
        pendingNode = null;
        travelTarget = 1F;
        searchOpen = false;
        filterOpen = false;
        // Both queries are cleared, so a room never opens with text typed earlier in another room.
        graph.setQuery("");
        catalogue.setQuery("");
        if (section == Section.ANALYZING) {
            SageDialogue.say(graph.hasAnalysable() ? "voice.kaiseki_mode" : "voice.kaiseki_fuka");
        } else {
            SageDialogue.say(section.voice);
        }
    }

    // ── other skills ───────────────────────────────────────────────────

    private void renderSkills(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // With no catalogue entries only the hint is drawn, and the toolbar is left out.
        if (catalogue.isEmpty()) {
            hint(graphics, "greatsage.menu.skills.empty", alpha);
            return;
        }
        float[] p = cataloguePanel();
        // The list is narrowed while a skill is selected; catalogueListWidth() is also used for
        // the clicks, so the rows line up.
        float listW = catalogueListWidth(p);
        catalogue.render(graphics, font, p[0], p[1], listW, p[3], alpha, mouseX, mouseY);
        if (catalogue.scrollable()) {
            // scrollHint() takes a centre-based area, so the list's left and top are turned into
            // its centre here.
            scrollHint(graphics, new float[]{p[0] + listW / 2F, p[1] + p[3] / 2F, listW, p[3]}, alpha, catalogue.scrollFraction());
        }
        if (catalogue.shownCount() == 0) {
            hint(graphics, "greatsage.filter.none", alpha);
        }
        if (catalogue.selected() != null) {
            beginOverlay(graphics);
            // The detail pane sits 12 px right of the list, fills the rest of the panel and is 122
            // px tall, raised by the overlay above the rows.
            catalogue.renderDetail(graphics, font, p[0] + listW + 12F, p[1], p[2] - listW - 12F, 122F, alpha);
            endOverlay(graphics);
        }
        // Drawn last so the search field and the filter panel cover the list.
        tools(graphics, mouseX, mouseY, alpha,
                catalogue.filters(), catalogue.shownCount(), catalogue.total());
    }

    // ── archive ─────────────────────────────────────────────────────────

    private void renderArchive(GuiGraphics graphics, int mouseX, int mouseY, float mm, float alpha) {
        // The magnifier is drawn but the filter toolbar is not.
        if (archive.isEmpty()) {
            hint(graphics, "greatsage.menu.archive.empty", alpha);
            // The magnifier stays available even with no entries.
            magnifier(graphics, mouseX, mouseY, alpha);
            return;
        }
        if (archive.selected() == null && archive.shownCount() == 0) {
            hint(graphics, "greatsage.filter.none", alpha);
        }
        // The list slides out to the left while the detail slides in from the right.
        detailSlide = approach(detailSlide, archive.selected() != null ? 1F : 0F);
        float slide = ease(detailSlide);
        float[] p = cataloguePanel();
        PoseStack ps = graphics.pose();
        // Each half is skipped once it is almost fully out (below 0.005 or above 0.995) rather
        // than drawn invisible.
        if (slide < .995F) {
            ps.pushPose();
            // The list moves left by up to its width plus 40 px; the mouse x passed in is moved
            // the other way, so hover still matches the shifted rows.
            ps.translate(-slide * (p[2] + 40F), 0F, 0F);
            archive.renderList(graphics, font, p[0], p[1], p[2], p[3],
                    alpha * (1F - slide), mouseX + slide * (p[2] + 40F), mouseY);
            if (archive.scrollable()) {
                scrollHint(graphics, new float[]{p[0] + p[2] / 2F, p[1] + p[3] / 2F, p[2], p[3]}, alpha * (1F - slide), archive.scrollFraction());
            }
            ps.popPose();
        }
        if (slide > .005F) {
            ps.pushPose();
            // At slide 0 the detail is pushed to start at the screen's right edge; at slide 1 it
            // sits at the panel's left.
            ps.translate((1F - slide) * (width - p[0]), 0F, 0F);
            archive.renderDetail(graphics, font, p[0], p[1], p[2], p[3], alpha * slide, mm);
            ps.popPose();
        }
        tools(graphics, mouseX, mouseY, alpha,
                archive.filters(), archive.shownCount(), archive.total());
    }

    // ── battle linking ──────────────────────────────────────────────────

    private void renderBattle(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        if (battle.isEmpty()) {
            hint(graphics, "greatsage.menu.battle.empty", alpha);
            return;
        }
        float[] p = cataloguePanel();
        int a = Mth.clamp(Math.round(255F * alpha), 0, 255);
        // Subtitle with the number of linked bindings, drawn at 75% scale 14 px above the panel.
        String sub = Component.translatable("greatsage.menu.battle.linked", battle.linked()).getString();
        PoseStack ps = graphics.pose();
        ps.pushPose();
        ps.translate(p[0], p[1] - 14F, 0F);
        ps.scale(.75F, .75F, 1F);
        graphics.drawString(font, sub, 0, 0, (Math.round(a * .8F) << 24) | 0x8FE9C0, true);
        ps.popPose();
        battle.render(graphics, font, p[0], p[1], p[2], p[3], alpha, mouseX, mouseY);
        if (battle.scrollable()) {
            scrollHint(graphics, new float[]{p[0] + p[2] / 2F, p[1] + p[3] / 2F, p[2], p[3]}, alpha, battle.scrollFraction());
        }
        // The battle room has no filters, so it draws the magnifier and search field itself
        // instead of going through tools().
        magnifier(graphics, mouseX, mouseY, alpha);
        if (searchOpen) {
            searchField(graphics, alpha);
        }
    }

    // ── learning tree ───────────────────────────────────────────────────

    private void renderTree(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        float[] p = cataloguePanel();
        tree.render(graphics, font, p[0], p[1], p[2], p[3], alpha, mouseX, mouseY);
        if (tree.scrollable()) {
            // The tree's strip is always drawn with its thumb at the top.
            scrollHint(graphics, new float[]{p[0] + p[2] / 2F, p[1] + p[3] / 2F, p[2], p[3]}, alpha, 0F);
        }
        // The prompt shows the node's label and its cost while a learning choice waits for Yes or
        // No.
        if (pendingNode != null) {
            confirm(graphics, mouseX, mouseY, alpha,
                    Component.translatable("greatsage.menu.learn.title",
                            Component.translatable(pendingNode.labelKey())).getString(),
                    Component.translatable("greatsage.menu.learn.warning", pendingNode.cost()).getString());
        }
    }

    // ── settings ────────────────────────────────────────────────────────

    private void renderSettings(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        if (settings.isEmpty()) {
            hint(graphics, "greatsage.menu.settings.empty", alpha);
            return;
        }
        float[] p = cataloguePanel();
        settings.render(graphics, font, p[0], p[1], p[2], p[3], alpha, mouseX, mouseY);
        if (settings.scrollable()) {
            scrollHint(graphics, new float[]{p[0] + p[2] / 2F, p[1] + p[3] / 2F, p[2], p[3]}, alpha, settings.scrollFraction());
        }
    }

    // ── found resources ────────────────────────────────────────────────

    private void renderResources(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        float[] p = cataloguePanel();
        // The board gets the clamped height from boxHeight(); mouseClicked() and mouseDragged()
        // pass the same height.
        board.render(graphics, font, p[0], p[1], p[2], boxHeight(p), alpha, mouseX, mouseY);
        String tip = Component.translatable("greatsage.analysis.shareHint").getString();
        PoseStack ps = graphics.pose();
        ps.pushPose();
        ps.translate(p[0], p[1] + p[3] - 9F, 0F);
        ps.scale(.75F, .75F, 1F);
        // Tip text alpha peaks at 150 of 255 and is clamped, since alpha may go outside 0–1 when
        // it arrives here.
        graphics.drawString(font, tip, 0, 0, (Math.round(Mth.clamp(alpha, 0F, 1F) * 150F) << 24) | 0x6F8C7E, false);
        ps.popPose();
    }

    // ── panels and labels ───────────────────────────────────────────────

    /** Common panel of the rooms: left, top, width, height. */
    private float[] cataloguePanel() {
        float dim = Math.min(width, height);
        // Example on 854×480: the panel starts at x = 134.4 (clear of the corner core), is 693.6
        // wide, starts at y = 48 and is 414 tall.
        float cx0 = dim * .28F, ww = width - cx0 - 26F;
        float pt = 48F, ph = height - pt - 18F;
        return new float[]{cx0, pt, ww, ph};
    }

    /** Width of the skill list: 52% of the panel while a skill is selected, the detail taking the rest. */
    private float catalogueListWidth(float[] p) {
        // Drawing and both clicks use this, so a click lands on the row drawn under it.
        return catalogue.selected() != null ? p[2] * .52F : p[2];
    }

    /** Height of the resources board. */
    private float boxHeight(float[] p) {
        // About half the panel, kept between 76 and 150: a 414 px panel gives 150, a 100 px panel
        // gives 76.
        return Mth.clamp(p[3] * 0.52F, 76, 150);
    }

    /** One centered line of text in the middle of the screen. */
    private void hint(GuiGraphics graphics, String key, float alpha) {
        // Drawn at most at alpha 200, centred horizontally, with its top at half the screen
        // height.
        String text = Component.translatable(key).getString();
        graphics.drawString(font, text, (width - font.width(text)) / 2, height / 2,
                (Mth.clamp(Math.round(200F * alpha), 0, 255) << 24) | 0xBFD4C9, true);
    }

    // ── analysis ───────────────────────────────────────────────────────

    private void renderAnalyze(GuiGraphics graphics, int mouseX, int mouseY, float mm, float alpha) {
        // With nothing in the graph only the note is drawn; the toolbar, gauge and prompt are left
        // out.
        if (graph.isEmpty()) {
            String note = Component.translatable("greatsage.menu.analyzing.empty").getString();
            graphics.drawString(font, note, (width - font.width(note)) / 2, height / 2,
                    (Mth.clamp(Math.round(200F * alpha), 0, 255) << 24) | 0xBFD4C9, true);
            return;
        }
        float[] g = graphArea();
        graph.render(graphics, font, g[0], g[1], g[2], g[3], mm, alpha, AnalysisClient.skill(), mouseX, mouseY);
        if (graph.scrollable()) {
            // The graph's own scroll fraction is inverted before it is passed to the strip.
            scrollHint(graphics, g, alpha, 1F - graph.scrollFraction());
        }
        tools(graphics, mouseX, mouseY, alpha,
                graph.filters(), graph.shownCount(), graph.total());
        // The gauge is drawn only while an analysis runs, and mouseClicked() tests it under the
        // same condition.
        if (AnalysisClient.running()) {
            gauge(graphics, alpha);
        }
        // The prompt names the node awaiting confirmation; its Yes and No boxes come from
        // confirmBox().
        if (pending != null) {
            confirm(graphics, mouseX, mouseY, alpha,
                    Component.translatable("greatsage.menu.confirm.title", pending.name()).getString(),
                    Component.translatable("greatsage.menu.confirm.warning").getString());
        }
    }

    /** Canvas of the analysis graph (center x, center y, width, height), scroll strip reserved on the right. */
    private float[] graphArea() {
        float dim = Math.min(width, height);
        float gx = dim * .26F;
        float gt = 46F;
        float gb = height - 26F;
        // Unlike cataloguePanel() this returns a centre, not a corner: on 854×480 (dim 480) the
        // centre is (489.4, 240), the width 699.2 and the height 408.
        return new float[]{(gx + width) / 2F, (gt + gb) / 2F, width - gx - 30F, gb - gt};
    }

    /** Search bar centered above the graph. */
    private float[] searchBox() {
        float[] g = graphArea();
        float width = Math.min(220F, g[2] * .7F);
        return new float[]{g[0] - width / 2F, 34F, width, 16F};
    }

    /** Magnifier icon: center x, center y, radius. */
    private float[] magnifierBox() {
        float r = 11F;
        // Centre 65 px from the right edge and 29 px from the top, radius 11.
        return new float[]{width - r - 54, r + 18, r};
    }

    /** Search input line, left of the magnifier. */
    private float[] searchFieldBox() {
        float[] m = magnifierBox();
        float w = Math.min(210F, width * .45F);
        // The field is up to 210 px wide (at most 45% of the screen) and 16 px tall; its right
        // edge sits m[1] px left of the magnifier's centre and it is vertically centred on the
        // icon.
        return new float[]{m[0] - m[1] - w, m[1] - 8F, w, 16F};
    }

    private void magnifier(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        float[] m = magnifierBox();
        boolean hover = over(m, mouseX, mouseY);
        // The icon stays lit while the field is open or the current room still has a non-blank
        // query, so a hidden filter by text is visible.
        boolean active = searchOpen || !query().trim().isEmpty();
        int main = active || hover ? 0xFFFFFF : 0x8FE9C0;
        graphics.flush();
        LightFx.beginAdditive();
        // The lens circle is drawn up and left of the centre, and the handle ray runs down and
        // right from it at 45°.
        float r0 = m[2] * .58F, hx = m[0] - m[2] * .14F, hy = m[1] - m[2] * .14F;
        LightFx.arc(graphics, hx, hy, r0, 0, 359.9F, 2.2F, main, alpha * (active || hover ? .95F : .55F));
        LightFx.ray(graphics, m[0] + r0 * .55F, m[1] + r0 * .55F, m[2] * .72F, 2.4F, 45F,
                main, alpha * (active || hover ? .95F : .55F));
        if (hover || active) {
            LightFx.glow(graphics, m[0], m[1], m[2] * 2.2F, main, alpha * .16F);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();
    }

    /**
     * Shared toolbar of the filterable rooms: magnifier, funnel, the shown/total count while filtered, the search
     * field and the open filter panel.
     */
    private void tools(GuiGraphics graphics, int mouseX, int mouseY, float alpha,
                       @Nullable SageFilters filters, int shown, int total) {
        magnifier(graphics, mouseX, mouseY, alpha);
        // Without filters only the magnifier and the search field are drawn.
        if (filters == null) {
            if (searchOpen) {
                searchField(graphics, alpha);
            }
            return;
        }
        funnel(graphics, mouseX, mouseY, alpha, filters);
        // The shown/total count appears only while something is filtered out and the panel is
        // closed, for example "12 / 40" under the funnel at 65% scale.
        if (shown != total && !filterOpen) {
            float[] f = filterIconBox();
            String shownText = shown + " / " + total;
            PoseStack ps = graphics.pose();
            ps.pushPose();
            ps.translate(f[0], f[1] + f[2] + 2F, 0F);
            ps.scale(.65F, .65F, 1F);
            graphics.drawString(font, shownText, -font.width(shownText) / 2, 0,
                    (Mth.clamp(Math.round(190F * alpha), 0, 255) << 24) | 0x8FA69A, true);
            ps.popPose();
        }
        if (searchOpen) {
            searchField(graphics, alpha);
        }
        if (filterOpen) {
            beginOverlay(graphics);
            // The filter panel is raised above the room and gets the funnel's x so it can place
            // itself against the icon.
            float[] b = filterPanelBox(filters);
            filters.render(graphics, font, b[0], b[1], b[2], b[3], filterIconBox()[0], alpha,
                    mouseX, mouseY);
            endOverlay(graphics);
        }
    }

    /** Funnel icon drawn in light: a bar for the mouth, two slanted rays for the V and a short stem. */
    private void funnel(GuiGraphics graphics, int mouseX, int mouseY, float alpha, SageFilters filters) {
        float[] f = filterIconBox();
        boolean hover = over(f, mouseX, mouseY);
        // The funnel stays lit while its panel is open or any filter is active.
        boolean active = filterOpen || filters.active();
        int main = active || hover ? 0xFFFFFF : 0x8FE9C0;
        float w = f[2] * .85F;
        // The V starts w·0.85 above the icon centre and the stem starts w·1.18 below that, with w
        // = 85% of the radius.
        float topY = f[1] - w * .85F, botY = topY + w * 1.18F;
        float alphaL = alpha * (active || hover ? .95F : .55F);
        graphics.flush();
        LightFx.beginAdditive();
        LightFx.beam(graphics, f[0], topY, w * 1.9F, 2.2F, 0, main, alphaL);
        LightFx.ray(graphics, f[0] - w * .95F, topY, w * 1.5F, 2.2F, 52, main, alphaL);
        LightFx.ray(graphics, f[0] + w * .95F, topY, w * 1.5F, 2.2F, 128, main, alphaL);
        LightFx.ray(graphics, f[0], botY, w * .5F, 2.2F, 90, main, alphaL);
        if (hover || active) {
            LightFx.glow(graphics, f[0], f[1], f[2] * 2.2F, main, alpha * .16F);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();
    }

    // ── filter dispatch ─────────────────────────────────────────────────

    /** The active room's filters; null where there is nothing to filter. */
    @Nullable
    private SageFilters filters() {
        // Rooms not listed get null, so the funnel's click, right-click and wheel handling have
        // nothing to act on there.
        return switch (stage) {
            case ANALYZE -> graph.filters();
            case SKILLS -> catalogue.filters();
            case ARCHIVE -> archive.filters();
            default -> null;
        };
    }

    /** Funnel icon: center x, center y, radius. */
    private float[] filterIconBox() {
        float r = 11F;
        // Same row and size as the magnifier, 38 px further left (92 instead of 54 from the edge).
        return new float[]{width - r - 92, r + 18, r};
    }

    /** Filter panel below the funnel, right-aligned to it and clamped to the screen. */
    private float[] filterPanelBox(SageFilters filters) {
        float[] f = filterIconBox();
        // Up to 224 px wide; its right edge is 6 px past the funnel's right edge and its left edge
        // is kept at least 8 px from the screen.
        float pw = Math.min(224F, width - 16F);
        float px = Math.max(8F, f[0] + f[2] + 6F - pw);
        float py = f[1] + f[2] + 8F;
        // Height is the content height, cut so the panel ends at least 12 px above the screen
        // bottom; the rest is reached by the wheel.
        float ph = Math.min(filters.contentHeight(font, pw), height - py - 12F);
        return new float[]{px, py, pw, ph};
    }

    /** The search input line with its placeholder and blinking caret. */
    private void searchField(GuiGraphics graphics, float alpha) {
        beginOverlay(graphics);
        float[] box = searchFieldBox();
        int a = Mth.clamp(Math.round(255F * alpha), 0, 255);
        int fx = Math.round(box[0]);
        int fy = Math.round(box[1]);
        int fw = Math.round(box[2]);
        int fh = Math.round(box[3]);
        // An empty query shows the translated placeholder at lower alpha instead of the text.
        boolean hasText = !query().isEmpty();
        graphics.fill(fx, fy, fx + fw, fy + fh, (a << 24) | 0x04140E);
        int edge = (Math.round(a * .7F) << 24) | 0x8FE9C0;
        graphics.fill(fx, fy, fx + fw, fy + 1, edge);
        graphics.fill(fx, fy + fh - 1, fx + fw, fy + fh, edge);
        graphics.fill(fx, fy, fx + 1, fy + fh, edge);
        String text = hasText ? query()
                : Component.translatable("greatsage.menu.search.placeholder").getString();
        PoseStack ps = graphics.pose();
        ps.pushPose();
        // Vertically centres the 75%-scaled line in the 16 px field, 6 px in from its left.
        ps.translate(fx + 6, fy + fh / 2F - font.lineHeight * .75F / 2F, 0F);
        ps.scale(.75F, .75F, 1F);
        graphics.drawString(font, text, 0, 0,
                (Math.round(a * (hasText ? .95F : .45F)) << 24) | (hasText ? 0xDFFCEC : 0x7FA593), false);
        // The caret x is in scaled units: 2 px after the text, or at 1 px in front of the
        // placeholder.
        int cursor = hasText ? font.width(text) + 2 : 1;
        // On for one half-second and off for the next, so the caret blinks once per second.
        if (Util.getMillis() / 500L % 2L == 0L) {
            graphics.fill(cursor, -1, cursor + 1, font.lineHeight, (a << 24) | 0xDFFCEC);
        }
        ps.popPose();
        endOverlay(graphics);
    }

    /** Dim scroll strip to the right of the area, with a thumb at the shown list's scroll position (0 top, 1 bottom). */
    private void scrollHint(GuiGraphics graphics, float[] area, float alpha, float fraction) {
        // Strip alpha is at most 120; below 8 nothing is drawn.
        int a = Mth.clamp(Math.round(120F * alpha), 0, 255);
        if (a < 8) {
            return;
        }
        // The area is centre-based: the strip runs 10 px right of the area's right edge, from its
        // top for its full height.
        int sx = Math.round(area[0] + area[2] / 2F + 10F);
        int sy = Math.round(area[1] - area[3] / 2F);
        int h = Math.round(area[3]);
        graphics.fill(sx, sy, sx + 1, sy + h, (Math.round(a * .4F) << 24) | 0xFFFFFF);
        // The thumb is 18% of the height but never under 18 px: on a 300 px strip it is 54 px and
        // travels 246 px from fraction 0 to 1.
        int thumbH = Math.max(18, Math.round(h * .18F));
        int thumbY = sy + Math.round((h - thumbH) * fraction);
        graphics.fill(sx - 1, thumbY, sx + 2, thumbY + thumbH, (a << 24) | 0x8FE9C0);
    }

    /** Raises what follows above the room's content. */
    private void beginOverlay(GuiGraphics graphics) {
        graphics.flush();
        graphics.pose().pushPose();
        // Z 400 places what follows in front of the room's content drawn at the default depth.
        graphics.pose().translate(0F, 0F, 400F);
    }

    private void endOverlay(GuiGraphics graphics) {
        // Flushes before the pop, so the batched overlay draws while the raised pose still
        // applies.
        graphics.flush();
        graphics.pose().popPose();
    }

    /** Analysis progress ring to the right of the magnifier. */
    private float[] gaugeBox() {
        float r = 13F;
        // Centre 29 px from the right edge and from the top, radius 13.
        return new float[]{width - r - 16, r + 16, r};
    }

    private void gauge(GuiGraphics graphics, float alpha) {
        float[] g = gaugeBox();
        // Progress is read as a 0–1 fraction: the bright arc sweeps 359.9·p degrees from -90°, the
        // top, and the label shows p·100 %.
        float p = AnalysisClient.progress();
        graphics.flush();
        LightFx.beginAdditive();
        LightFx.arc(graphics, g[0], g[1], g[2], 0, 359.9F, 2.6F, 0x8FE9C0, alpha * .3F);
        if (p > 0) {
            LightFx.arc(graphics, g[0], g[1], g[2], -90F, 359.9F * p, 3.4F,
                    0xFFFFFF, alpha * .95F);
        }
        LightFx.glow(graphics, g[0], g[1], g[2] * 1.1F, 0xDFFCEC, alpha * .18F);
        LightFx.endAdditive(graphics);
        graphics.flush();
        String pct = Math.round(p * 100F) + "%";
        PoseStack ps = graphics.pose();
        ps.pushPose();
        ps.translate(g[0], g[1], 0F);
        ps.scale(.7F, .7F, 1F);
        graphics.drawString(font, pct, -font.width(pct) / 2, -font.lineHeight / 2,
                (Mth.clamp(Math.round(220F * alpha), 0, 255) << 24) | 0xDFFCEC, true);
        ps.popPose();
    }

    private void confirm(GuiGraphics graphics, int mouseX, int mouseY, float alpha, String title, String warn) {
        beginOverlay(graphics);
        int a = Mth.clamp(Math.round(255F * alpha), 0, 255);
        // The dialog is 300 px wide (or 60 px narrower than the screen) and 92 px tall;
        // confirmBox() repeats these numbers, so keep both in step.
        int width = Math.min(300, this.width - 60), boxHeight = 92;
        int x0 = (this.width - width) / 2, y0 = (height - boxHeight) / 2;
        graphics.fill(0, 0, this.width, height, (Math.round(a * .82F) << 24) | 0x02100A);
        graphics.fill(x0, y0, x0 + width, y0 + boxHeight, (a << 24) | 0x04140E);
        int edge = (Math.round(a * .8F) << 24) | 0x8FE9C0;
        graphics.fill(x0, y0, x0 + width, y0 + 1, edge);
        graphics.fill(x0, y0 + boxHeight - 1, x0 + width, y0 + boxHeight, edge);
        graphics.fill(x0, y0, x0 + 1, y0 + boxHeight, edge);
        graphics.fill(x0 + width - 1, y0, x0 + width, y0 + boxHeight, edge);
        graphics.drawString(font, title, x0 + (width - font.width(title)) / 2, y0 + 12, (a << 24) | 0xFFFFFF, true);
        // The warning wraps to the dialog width less 24 px, with 11 px rows starting 32 px below
        // the dialog's top.
        for (int i = 0; i < font.split(Component.literal(warn), width - 24).size(); i++) {
            FormattedCharSequence rowSeq = font.split(Component.literal(warn), width - 24).get(i);
            graphics.drawString(font, rowSeq, x0 + 12, y0 + 32 + i * 11,
                    (Math.round(a * .85F) << 24) | 0xE8C98A, false);
        }
        // Both hover blends are updated every frame, so only the button under the cursor lights
        // up.
        yesHover = approach(yesHover, inside(confirmBox(true), mouseX, mouseY) ? 1F : 0F);
        noHover = approach(noHover, inside(confirmBox(false), mouseX, mouseY) ? 1F : 0F);
        button(graphics, confirmBox(true), Component.translatable("gui.yes").getString(), 0xDFFCEC, a, yesHover);
        button(graphics, confirmBox(false), Component.translatable("gui.no").getString(), 0xD98A8A, a, noHover);
        endOverlay(graphics);
    }

    /** Whether a prompt, the capstone report or the capstone effect currently holds the screen. */
    private boolean asking() {
        // While this holds, drags, wheel scrolls, typing and right-clicks leave the rooms alone,
        // and left clicks go to the prompt or report.
        return pending != null || pendingNode != null || capstoneReport || CapstoneBreak.active();
    }

    private void button(GuiGraphics graphics, float[] b, String label, int main, int a, float hover) {
        float h = ease(hover);
        int left = Math.round(b[0]), top = Math.round(b[1]);
        int w = Math.round(b[2]), bh = Math.round(b[3]);
        graphics.fill(left, top, left + w, top + bh, (Math.round(a * (.55F + h * .25F)) << 24) | 0x061C13);
        // A wash of the label colour rises with hover and is skipped until its alpha passes 4.
        int wash = Math.round(a * h * .28F);
        if (wash > 4) {
            graphics.fill(left, top, left + w, top + bh, (wash << 24) | main);
        }
        int edge = (Math.round(a * (.6F + h * .4F)) << 24) | main;
        graphics.fill(left, top, left + w, top + 1, edge);
        graphics.fill(left, top + bh - 1, left + w, top + bh, edge);
        // Side edges grow with hover from nothing to the full button height, the left one from the
        // top and the right one from the bottom.
        int cs = Math.round(h * bh);
        if (cs > 0) {
            graphics.fill(left, top, left + 1, top + cs, edge);
            graphics.fill(left + w - 1, top + bh - cs, left + w, top + bh, edge);
        }
        graphics.drawString(font, label, left + (w - font.width(label)) / 2,
                top + (bh - font.lineHeight) / 2,
                (a << 24) | lerpColor(main, 0xFFFFFF, h * .6F), true);
    }

    // ── geometry ──────────────────────────────────────────────────────

    private float[] confirmBox(boolean yes) {
        int width = Math.min(300, this.width - 60);
        int x0 = (this.width - width) / 2, y0 = (height - 92) / 2;
        float w = 74, h = 18;
        // Example on 854×480: the dialog starts at (277, 194), Yes is at x 345 and No at x 435,
        // both 74×18 at y 256, with 16 px between them.
        return new float[]{yes ? x0 + width / 2F - w - 8F : x0 + width / 2F + 8F, y0 + 62F, w, h};
    }

    private void heading(GuiGraphics graphics, float alpha) {
        // The screen title, upper-cased and drawn at half alpha above the room.
        String word = title.getString().toUpperCase(Locale.ROOT);
        int a = Mth.clamp(Math.round(255F * .5F * alpha), 0, 255);
        if (a < 8) {
            return;
        }
        // letters laid out one by one by glyph width, with a fixed extra spacing in pixels
        float spacing = 2.4F;
        // Starting at -spacing gives n glyphs n - 1 gaps: three 6 px glyphs take 18 + 2 × 2.4 =
        // 22.8 px.
        float total = -spacing;
        for (int i = 0; i < word.length(); i++) {
            total += font.width(String.valueOf(word.charAt(i))) + spacing;
        }
        float cxh = width / 2F - total / 2F;
        PoseStack ps = graphics.pose();
        ps.pushPose();
        for (int i = 0; i < word.length(); i++) {
            String glyph = String.valueOf(word.charAt(i));
            // Each glyph is rounded to a whole pixel but the running x keeps its fraction, so the
            // spacing does not drift.
            graphics.drawString(font, glyph, Math.round(cxh), 18, (a << 24) | 0x8FE9C0, true);
            cxh += font.width(glyph) + spacing;
        }
        ps.popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // right-click in the settings: alternate action on a setting
        if (button == 1 && closingAt == 0 && !asking() && stage == Stage.SETTINGS) {
            float[] p = cataloguePanel();
            if (settings.click(mouseX, mouseY, p[0], p[1], p[2], p[3], true)) {
                SageDialogue.say("voice.ryoukai");
                return true;
            }
        }
        // right-click on a skill toggles whether the sage stays silent about it
        if (button == 1 && closingAt == 0 && !asking()) {
            ResourceLocation hit = skillUnder(mouseX, mouseY);
            if (hit != null) {
                // toggleBlacklist() returns the new state, which picks the chat message and the
                // voice line.
                boolean now = GreatSageConfig.toggleBlacklist(hit.toString());
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.translatable(now ? "greatsage.menu.silenced"
                            : "greatsage.menu.unsilenced"), true);
                }
                SageDialogue.say(now ? "voice.ryoukai" : "voice.koku");
                return true;
            }
        }
        // right-click on the funnel: clear every filter at once
        if (button == 1 && closingAt == 0 && !asking()) {
            SageFilters f = filters();
            if (f != null && over(filterIconBox(), mouseX, mouseY)) {
                f.reset();
                return true;
            }
        }
        // Other buttons and every click during closing go to the default handling.
        if (button != 0 || closingAt != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // while the capstone effect runs, clicks are swallowed
        if (CapstoneBreak.active()) {
            return true;
        }
        // With the report open only its OK button acts, and every click is eaten.
        if (capstoneReport) {
            if (inside(okBox(), mouseX, mouseY)) {
                capstoneReport = false;
            }
            return true;
        }
        // analysis prompt: Yes requests the analysis, No dismisses it
        if (pending != null) {
            if (inside(confirmBox(true), mouseX, mouseY)) {
                // The request is sent with the node's id, then the prompt closes.
                AnalysisClient.request(pending.id());
                pending = null;
            } else if (inside(confirmBox(false), mouseX, mouseY)) {
                pending = null;
            }
            return true;
        }
        // learning prompt from the tree
        if (pendingNode != null) {
            if (inside(confirmBox(true), mouseX, mouseY)) {
                // The learn request is sent with the whole node, then the prompt closes.
                SageProgressClient.request(pendingNode);
                pendingNode = null;
            } else if (inside(confirmBox(false), mouseX, mouseY)) {
                pendingNode = null;
            }
            return true;
        }
        // clicking the sage steps back: first the innermost open layer, otherwise back to the main ring
        if (stage != Stage.MAIN && overSage(mouseX, mouseY)) {
            if (filterOpen) {
                filterOpen = false;
            } else if (stage == Stage.ARCHIVE && archive.selected() != null) {
                archive.clearSelection();
            } else if (stage == Stage.SKILLS && catalogue.selected() != null) {
                catalogue.clearSelection();
            } else if (stage == Stage.ANALYZE && graph.expanded() != null) {
                graph.collapse();
            } else {
                // Going back resets the search, the filters, the graph expansion and both
                // selections, and sends the core back to the centre.
                stage = Stage.MAIN;
                travelTarget = 0F;
                searchOpen = false;
                filterOpen = false;
                graph.collapse();
                catalogue.clearSelection();
                archive.clearSelection();
            }
            return true;
        }
        if (stage == Stage.MAIN) {
            int section = sectionAt(mouseX, mouseY);
            if (section >= 0) {
                enter(SECTIONS[section]);
                return true;
            }
            // A click on the ring's background is left to the default handling.
            return super.mouseClicked(mouseX, mouseY, button); // background: inert
        }
        if (stage == Stage.SETTINGS) {
            float[] p = cataloguePanel();
            // false means a plain click; the confirmation line plays only when settings.click()
            // reports that it acted.
            if (settings.click(mouseX, mouseY, p[0], p[1], p[2], p[3], false)) {
                SageDialogue.say("voice.ryoukai");
            }
            return true;
        }
        if (stage == Stage.RESOURCES) {
            float[] p = cataloguePanel();
            // Clicks on the board use the same box as its drawing, including the height from
            // boxHeight().
            board.click(mouseX, mouseY, p[0], p[1], p[2], boxHeight(p));
            return true;
        }
        if (stage == Stage.TREE) {
            float[] p = cataloguePanel();
            // tree.click() gets no panel height; it returns the node hit, or null.
            SageNode node = tree.click(mouseX, mouseY, p[0], p[1], p[2]);
            // the capstone is requested directly, without a prompt
            if (node == SageNode.CAPSTONE) {
                SageProgressClient.request(node);
                return true;
            }
            // Nodes the player already has do nothing; others open the learning prompt.
            if (node != null && !SageProgressClient.has(node)) {
                pendingNode = node;
                SageDialogue.say("voice.gakushuu_kakunin");
            }
            return true;
        }
        if (stage == Stage.BATTLE) {
            // magnifier toggles the search field
            if (over(magnifierBox(), mouseX, mouseY)) {
                searchOpen = !searchOpen;
                if (!searchOpen) {
                    battle.setQuery("");
                }
                return true;
            }
            float[] p = cataloguePanel();
            // A Boolean: null when nothing changed, else the binding's new linked state, which
            // picks the reply.
            Boolean now = battle.click(mouseX, mouseY, p[0], p[1], p[2], p[3]);
            if (now != null) {
                SageDialogue.reply(List.of("voice.ryo",
                                now ? "reply.rendou_kanryou" : "reply.rendou_kaijo"),
                        Component.translatable("greatsage.menu.battle.linked", battle.linked()));
            }
            return true;
        }
        if (stage == Stage.ARCHIVE) {
            // The filter panel takes the click first, so clicks meant for it never reach the list
            // behind it.
            if (filterClick(mouseX, mouseY)) {
                return true;
            }
            // magnifier toggles the search field
            if (over(magnifierBox(), mouseX, mouseY)) {
                searchOpen = !searchOpen;
                // Opening or closing the search closes the filter panel; closing it also clears
                // the query.
                filterOpen = false;
                if (!searchOpen) {
                    archive.setQuery("");
                }
                return true;
            }
            if (archive.selected() != null) {
                // While an entry is open, clicks on the list are eaten so the hidden rows cannot
                // be picked.
                return true; // with an opened entry the list does not react
            }
            float[] p = cataloguePanel();
            SageArchive.Sighting s = archive.pick(mouseX, mouseY, p[0], p[1], p[2], p[3]);
            if (s != null) {
                archive.select(s);
            }
            return true;
        }
        if (stage == Stage.SKILLS) {
            if (filterClick(mouseX, mouseY)) {
                return true;
            }
            if (over(magnifierBox(), mouseX, mouseY)) {
                searchOpen = !searchOpen;
                filterOpen = false;
                if (!searchOpen) {
                    catalogue.setQuery("");
                }
                return true;
            }
            float[] p = cataloguePanel();
            float viewW = catalogueListWidth(p);
            // Uses the same list width as drawing, so the narrowed list hit-tests correctly while
            // a skill is open.
            SkillCatalogue.Entry e = catalogue.pick(mouseX, mouseY, p[0], p[1], viewW, p[3]);
            if (e != null) {
                // Compared before select(), so the remark plays only when the click opens a
                // different skill from the one shown.
                boolean opened = !e.equals(catalogue.selected());
                catalogue.select(e);
                // opening a skill the player does not own gets a remark
                if (opened && !e.owned()) {
                    SageDialogue.say("voice.mishutoku");
                }
            }
            return true;
        }
        // ANALYZE: filter first, then search, the gauge, and finally the graph; rank-locked tiers refuse
        if (filterClick(mouseX, mouseY)) {
            return true;
        }
        if (over(magnifierBox(), mouseX, mouseY)) {
            searchOpen = !searchOpen;
            if (!searchOpen) {
                graph.setQuery("");
            }
            return true;
        }
        // Clicks inside the open search field are eaten so they do not reach the graph beneath it.
        if (searchOpen && inside(searchFieldBox(), mouseX, mouseY)) {
            return true;
        }
        // the progress gauge leads to the resources room
        if (AnalysisClient.running()) {
            if (over(gaugeBox(), mouseX, mouseY)) {
                // The gauge jumps straight to the resources room; travel stays at 1, since both
                // rooms use the corner core.
                stage = Stage.RESOURCES;
                searchOpen = false;
                pendingNode = null;
                return true;
            }
        }
        // pick() returns a tier name for a tier heading, a Node for a skill, or something else for
        // empty space.
        Object hit = graph.pick(mouseX, mouseY);
        if (hit instanceof String tier) {
            // A rank-locked tier plays the failure sound and a voice line, shows a message on the
            // action bar and stays closed.
            if (SkillGraph.rankLocked(tier)) {
                SageDialogue.play("sfx.fail");
                SageDialogue.say("voice.kengen_nashi");
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.translatable("greatsage.analysis.rankLocked",
                            Component.translatable("greatsage.tier." + tier)), true);
                }
                return true;
            }
            graph.expand(tier);
            // an expanded tier with nothing analysable in it
            if (graph.expanded() != null && !graph.hasAnalysable(tier)) {
                SageDialogue.say("voice.kaiseki_fuka");
            }
            return true;
        }
        if (hit instanceof SkillGraph.Node node) {
            // Only analysable nodes open the prompt; other nodes eat the click without effect.
            if (node.analysable()) {
                pending = node;
                SageDialogue.say("voice.kaiseki_kakunin");
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The skill under the cursor in the skills or analysis room, or null elsewhere. */
    @Nullable
    private ResourceLocation skillUnder(double mouseX, double mouseY) {
        if (stage == Stage.SKILLS) {
            float[] p = cataloguePanel();
            // Same list width as drawing and left clicks, so the right-click hits the row under
            // the cursor.
            float viewW = catalogueListWidth(p);
            SkillCatalogue.Entry entry = catalogue.pick(mouseX, mouseY, p[0], p[1], viewW, p[3]);
            return entry == null ? null : entry.id();
        }
        if (stage == Stage.ANALYZE) {
            // Tier headings and empty space give null, so only skill nodes can be silenced.
            return graph.pick(mouseX, mouseY) instanceof SkillGraph.Node node ? node.id() : null;
        }
        return null;
    }

    /** Filter part of a click: toggles the panel, passes the click to it, or closes it; true when swallowed. */
    private boolean filterClick(double mouseX, double mouseY) {
        SageFilters filters = filters();
        if (filters == null) {
            return false;
        }
        // A click on the funnel toggles the panel and closes the search field.
        if (over(filterIconBox(), mouseX, mouseY)) {
            filterOpen = !filterOpen;
            searchOpen = false;
            return true;
        }
        if (!filterOpen) {
            return false;
        }
        float[] b = filterPanelBox(filters);
        if (filters.click(font, b[0], b[1], b[2], b[3], mouseX, mouseY)) {
            return true;
        }
        // A click outside the open panel, or on its empty space, closes it and is still eaten, so
        // it does not also act on the room.
        filterOpen = false;
        return true;
    }

    private boolean overSage(double mouseX, double mouseY) {
        float dim = Math.min(width, height);
        float k = ease(travel);
        float cx = Mth.lerp(k, width / 2F, dim * .115F);
        float cy = Mth.lerp(k, height / 2F, dim * .115F);
        // The hit circle is 1.25 times the core's current radius and follows its travel exactly as
        // render() places it.
        float r = Mth.lerp(k, dim * .235F, dim * .07F) * 1.25F;
        float dx = (float) mouseX - cx;
        float dy = (float) mouseY - cy;
        return dx * dx + dy * dy <= r * r;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // dragging moves the current room unless a prompt holds the screen
        if (button == 0 && !asking() && stage == Stage.RESOURCES) {
            float[] p = cataloguePanel();
            board.drag(mouseX, mouseY, p[0], p[1], p[2], boxHeight(p));
            return true;
        }
        if (button == 0 && !asking()) {
            switch (stage) {
                // The analysis graph, catalogue, battle and settings lists use vertical movement
                // only; the tree pans both ways.
                case ANALYZE -> graph.pan(dy);
                case TREE -> tree.pan(dx, dy);
                case SKILLS -> catalogue.pan(dy);
                case ARCHIVE -> archive.scroll(dy);
                case BATTLE -> battle.pan(dy);
                case SETTINGS -> settings.pan(dy);
                default -> {
                    return super.mouseDragged(mouseX, mouseY, button, dx, dy);
                }
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The open filter panel takes the wheel when the cursor is over it, even while a prompt is
        // shown.
        SageFilters filters = filters();
        // over the open filter panel the wheel scrolls its rows
        if (filterOpen && filters != null) {
            float[] b = filterPanelBox(filters);
            if (inside(b, mouseX, mouseY)) {
                filters.pan(scrollY * 16, font, b[2], b[3]);
                return true;
            }
        }
        if (!asking()) {
            switch (stage) {
                // Wheel steps: 18 px in the graph, 22 px in the lists, 16 px in the filter panel;
                // the tree zooms with the raw wheel value.
                case ANALYZE -> graph.pan(scrollY * 18);
                case TREE -> tree.zoom(scrollY);
                case SKILLS -> catalogue.pan(scrollY * 22);
                case ARCHIVE -> archive.scroll(scrollY * 22);
                case BATTLE -> battle.pan(scrollY * 22);
                case SETTINGS -> settings.pan(scrollY * 22);
                default -> {
                    return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
                }
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ── keys ──────────────────────────────────────────────────────────

    @Override
    public boolean charTyped(char typed, int modifiers) {
        // Characters below 32 are control characters and are not added; backspace is handled in
        // keyPressed().
        if (searchOpen && !asking() && typed >= 32) {
            setQuery(query() + typed);
            return true;
        }
        return super.charTyped(typed, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // During the closing animation every key is eaten, including the open key and Escape.
        if (closingAt != 0) {
            return true; // closing: keys are swallowed
        }
        // the open key closes the menu (except while typing a search)
        if (GreatSageKeys.OPEN_MENU.matches(key, scanCode) && !searchOpen) {
            onClose();
            return true;
        }
        // backspace removes the last character of the search
        if (key == GLFW.GLFW_KEY_BACKSPACE && searchOpen && !asking() && !query().isEmpty()) {
            setQuery(query().substring(0, query().length() - 1));
            return true;
        }
        // Escape closes the innermost thing first: capstone effect, report, prompts, filter panel,
        // search, selection or expanded tier, then the room, then the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (CapstoneBreak.active()) {
                CapstoneBreak.cancel();
            } else if (capstoneReport) {
                capstoneReport = false;
            } else if (pending != null) {
                pending = null;
            } else if (pendingNode != null) {
                pendingNode = null;
            } else if (filterOpen) {
                filterOpen = false;
            } else if (searchOpen) {
                searchOpen = false;
                setQuery("");
            } else if (stage == Stage.SKILLS && catalogue.selected() != null) {
                catalogue.clearSelection();
            } else if (stage == Stage.ARCHIVE && archive.selected() != null) {
                archive.clearSelection();
            } else if (stage == Stage.ANALYZE && graph.expanded() != null) {
                graph.collapse();
            } else if (stage != Stage.MAIN) {
                stage = Stage.MAIN;
                travelTarget = 0F;
            } else {
                onClose(); // on the main ring Esc closes like the open key
            }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Only the first call acts; later calls during the animation are ignored.
        if (closingAt == 0) {
            closingAt = Util.getMillis();
            SageDialogue.clear();
            SageDialogue.play("sfx.close");
            SageAmbience.set(false);
        }
        // The screen is removed by render() once the closing animation has finished.
    }

    // ── per-room dispatch of the search query ──

    /** Search string of the currently open room. */
    private String query() {
        // MAIN, TREE, RESOURCES and SETTINGS also fall to the graph's query, so the magnifier in
        // those rooms reflects it.
        return switch (stage) {
            case SKILLS -> catalogue.query();
            case ARCHIVE -> archive.query();
            case BATTLE -> battle.query();
            default -> graph.query();
        };
    }

    /** Sets the search string of the currently open room. */
    private void setQuery(String query) {
        switch (stage) {
            case SKILLS -> catalogue.setQuery(query);
            case ARCHIVE -> archive.setQuery(query);
            case BATTLE -> battle.setQuery(query);
            default -> graph.setQuery(query);
        }
    }

    // ── utilities ─────────────────────────────────────────────────────

    /** Moves value toward target by a step scaled with the last frame time. */
    private float approach(float value, float target) {
        // Steps a share of the gap per frame: at 16 ms the share is 16 / 150 ≈ 0.107, and with dt
        // capped at 120 ms it never exceeds 0.8.
        return value + (target - value) * Mth.clamp(frameMs / 150F, 0F, 1F);
    }

    private static int lerpColor(int from, int to, float t) {
        float clamped = Mth.clamp(t, 0F, 1F);
        // Blends each 8-bit channel on its own and drops alpha: halfway from 0xDFFCEC to 0xFFFFFF
        // the red channel goes from 223 to 239.
        int r = Math.round(Mth.lerp(clamped, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(clamped, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(clamped, from & 0xFF, to & 0xFF));
        return r << 16 | g << 8 | b;
    }

    /** Circle hit test (center x, center y, radius) with a 5 px margin. */
    private static boolean over(float[] box, double mouseX, double mouseY) {
        double dx = mouseX - box[0];
        double dy = mouseY - box[1];
        // The 5 px margin enlarges the target: an 11 px icon accepts clicks up to 16 px from its
        // centre.
        double r = box[2] + 5;
        return dx * dx + dy * dy <= r * r;
    }

    /** Rectangle hit test: box is left, top, width, height. */
    private static boolean inside(float[] box, double mouseX, double mouseY) {
        // Edges count as inside on all four sides.
        return mouseX >= box[0] && mouseX <= box[0] + box[2]
                && mouseY >= box[1] && mouseY <= box[1] + box[3];
    }

    private static float ease(float t) {
        float x = Mth.clamp(t, 0F, 1F);
        // Smoothstep 3x² - 2x³ of the clamped input: ease(0.25) = 0.15625, ease(0.5) = 0.5, flat
        // at 0 and 1.
        return x * x * (3F - 2F * x);
    }
}
