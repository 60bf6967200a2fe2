package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageTip;
import dev.lorvoza.greatsage.SoundManifest;
import dev.lorvoza.greatsage.client.voice.VoiceInput;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Tutorial tips as a SIDE CHANNEL: while a tip plays, the scene stays usable
 * underneath. The bubble types itself out and lingers beside a small Great
 * Sage core in the bottom-right corner, while the tip's voice line plays.
 */
public final class SageTips {

    private static final float SLIDE_MS = 480F;  // fly in/out
    private static final float LINGER_MS = 2600F; // held after the type-out
    private static final float MARGIN = 14F;     // gui px from the edges
    private static final float CORE = 20F;       // mini-vessel radius
    private static final int WIDTH = 150;        // bubble wrap width (gui px)
    private static final int PADDING = 6;
    private static final float SCALE = 0.80F;    // the bubble, set down to match the mini-vessel

    @Nullable private static GreatSageTip current;
    private static long startedAt;
    private static float lengthMs;

    private SageTips() {}

    /** Starts a tip by id; unknown ids are ignored, the mod-wide toggle
     *  refuses outright, and nothing starts while voice input or dialogue is
     *  busy. */
    public static void accept(String id) {
        if (!GreatSageConfig.ENABLE_TIPS.get()) return;
        GreatSageTip tip = GreatSageTip.byId(id);
        if (tip == null) return;
        // A tip is dropped, not queued, when voice or dialogue is busy.
        if (VoiceInput.busy() || SageDialogue.active()) return;
        current = tip;
        startedAt = Util.getMillis();
        // Durations under 1.4 s, including unknown ones, are raised to 1400 ms, so short clips
        // still leave time to type out.
        lengthMs = Math.max(1400F, SoundManifest.durationMs(tip.soundKey()));
        SageDialogue.say(tip.soundKey());
    }

    public static void clear() {
        current = null;
    }

    private static boolean active() {
        // The tip stays up for the clip plus 2.6 s of linger.
        return current != null && Util.getMillis() - startedAt < lengthMs + LINGER_MS;
    }

    public static void render(GuiGraphics graphics) {
        if (!active()) return;
        if (!GreatSageConfig.ENABLE_OVERLAY.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The scene owns the frame: never scribble over it.
        if (AssessMode.active()) return;
        LightFx.ensureTextures();

        float elapsed = Util.getMillis() - startedAt;
        // The minimum of the fade-in and fade-out ramps. The bubble slides in over the first 480
        // ms and out over the last 480 ms of its life.
        float slide = ease(Math.min(Mth.clamp(elapsed / SLIDE_MS, 0F, 1F),
                Mth.clamp((lengthMs + LINGER_MS - elapsed) / SLIDE_MS, 0F, 1F)));
        if (slide <= 0.005F) return;

        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        float restX = w - MARGIN - CORE;
        float restY = h - MARGIN - CORE;
        // It starts 68 px down and right of its rest spot, outside the corner, and eases in
        // diagonally.
        float cx = Mth.lerp(slide, restX + 68F, restX); // fly in from below the edge
        float cy = Mth.lerp(slide, restY + 68F, restY);

        bubble(graphics, mc.font, cx, cy, elapsed, slide);
        // Flushing before switching to additive blending keeps the bubble from being drawn with
        // the core's blend mode.
        graphics.flush();

        // The mini-vessel: the tip reads as coming FROM the Great Sage.
        LightFx.beginAdditive();
        SageCore.render(graphics, cx, cy, CORE, elapsed, 1F, slide,
                0x008FE9C0, AnnouncementManager.amplitude());
        LightFx.endAdditive(graphics);
        graphics.flush();
        // Return blend to its default so later overlays draw straight-alpha.
        RenderSystem.disableBlend();
    }

    /** The type-out bubble: dark glass with a green rim on its right edge,
     *  scaled down, growing leftward from the mini-vessel. */
    private static void bubble(GuiGraphics graphics, Font font, float cx, float cy,
                               float elapsed, float slide) {
        // Only called from render() after active(), so current is non-null here.
        String key = current.translationKey();
        // Missing lang key: draw nothing.
        if (!I18n.exists(key)) return;
        String full = I18n.get(key);

        float typeProgress = Mth.clamp(elapsed / lengthMs, 0F, 1F);
        // At least one character always shows, so the box has content from the first frame. An
        // empty translation would make this clamp fail.
        int visible = Mth.clamp(Math.round(full.length() * typeProgress), 1, full.length());
        List<FormattedCharSequence> lines =
                font.split(Component.literal(full.substring(0, visible)), WIDTH);
        int lineH = font.lineHeight + 2;
        int boxH = Math.max(lineH, lines.size() * lineH) + PADDING * 2;
        int textW = 0;
        for (FormattedCharSequence line : lines) {
            textW = Math.max(textW, font.width(line));
        }
        // A minimum width of 70 keeps the first few typed characters from giving a sliver of a
        // box.
        int boxW = Math.max(70, textW) + PADDING * 2;

        float right = cx - (CORE + 3F);
        float top = cy - boxH * SCALE / 2F;
        int alpha = Mth.clamp(Math.round(slide * 255F), 0, 255);
        // The font draws an alpha under 4 as opaque, so a nearly gone bubble draws nothing.
        if (alpha < 8) return;

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Anchored at its right edge, so the box grows leftward as text types out. The offset is
        // in unscaled units because of the scale that follows.
        pose.translate(right - boxW * SCALE, top, 0F);
        pose.scale(SCALE, SCALE, 1F);
        // The alpha byte is shifted into the top 8 bits of an ARGB colour. It is scaled so the
        // glass stays translucent.
        graphics.fill(0, 0, boxW, boxH, (Math.round(alpha * 0.66F) << 24) | 0x04140E);
        int edge = (Math.round(alpha * 0.45F) << 24) | 0x8FE9C0;
        graphics.fill(boxW - 1, 0, boxW, boxH, edge);
        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString(font, lines.get(i), PADDING, PADDING + i * lineH,
                    (Math.round(alpha * 0.95F) << 24) | 0xDFFCEC, true);
        }
        pose.popPose();
    }

    /** Ease-out cubic. */
    private static float ease(float t) {
        t = Mth.clamp(t, 0F, 1F);
        float u = 1F - t;
        return 1F - u * u * u;
    }
}
