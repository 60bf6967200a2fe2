package dev.lorvoza.greatsage.client;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A sigil reveal: a hexagon starts oversized and shrinks into place, throwing sparks from
 * its edges with a pale flash as it lands, while the name appears in the scene font; a
 * reading line then fades in below it, and the whole thing fades out.
 *
 * {@link #show} starts it; {@link #done} reports when it has run its course.
 */
final class SigilReveal {

    /** The stroke "snaps" into place here. */
    private static final float SLAM_MS = 230F;
    private static final float FLASH_MS = 340F;
    private static final float READING_MS = 700F;
    private static final float FADE_MS = 1900F;
    private static final float TOTAL_MS = 2400F;
    private static final int INK = 0xE6F2FF;
    private static final int SPARKS = 46;

    private Component title = Component.empty();
    private Component reading = Component.empty();
    private long shownAt;
    private boolean active;
    private final float[][] sparks = new float[SPARKS][5]; // edge t, angle, speed, size, lifeMs
    private final Random random = new Random();

    void show(Component name, Component line) {
        this.title = name == null ? Component.empty() : name;
        this.reading = line == null ? Component.empty() : line;
        this.shownAt = Util.getMillis();
        this.active = true;
        for (float[] s : sparks) {
            s[0] = random.nextFloat();
            s[1] = (float) (random.nextFloat() * Math.PI * 2);
            s[2] = 0.30F + random.nextFloat() * 1.1F;
            s[3] = 1.0F + random.nextFloat() * 2.0F;
            s[4] = 260F + random.nextFloat() * 620F;
        }
    }

    boolean active() {
        return active;
    }

    boolean done() {
        return !active || Util.getMillis() - shownAt > TOTAL_MS;
    }

    /** When the pattern snaps into place, in milliseconds after {@link #show}. */
    float impactAt() {
        return SLAM_MS;
    }

    void clear() {
        active = false;
    }

    /** Draws the hexagon, sparks, flash and text on the reveal's clock, with a short shake
     * on impact, and deactivates once fully faded. */
    void render(GuiGraphics graphics, int width, int height) {
        if (!active) {
            return;
        }
        float t = Util.getMillis() - shownAt;
        // Full opacity until FADE_MS, then linear to 0 at TOTAL_MS; at 2150 ms fade is 0.5.
        float fade = t < FADE_MS ? 1F : Mth.clamp(1F - (t - FADE_MS) / (TOTAL_MS - FADE_MS), 0F, 1F);
        if (fade <= 0F) {
            // The reveal turns itself off here, so done() and active() agree once it has faded.
            active = false;
            return;
        }
        float shake = 0F;
        if (t >= SLAM_MS && t < SLAM_MS + 130F) {
            // Shake lasts 130 ms after impact and dies off quadratically, starting from up to 5
            // px.
            float k = 1F - (t - SLAM_MS) / 130F;
            shake = Mth.sin((t - SLAM_MS) * 0.62F) * 5F * k * k;
        }
        float cx = width / 2F;
        float cy = height * 0.46F + shake;
        // The radius follows the smaller screen side so the hexagon fits either orientation.
        float r = Math.min(width * 0.20F, height * 0.24F);

        hexagon(graphics, cx, cy, r, t, fade);
        sparks(graphics, cx, cy, r, t, fade);
        flash(graphics, width, height, t, fade);
        text(graphics, cx, cy, r, t, height, fade);
    }

    private static float[][] points(float r) {
        float[][] p = new float[6][2];
        for (int i = 0; i < 6; i++) {
            // The -90 degree offset puts the first vertex straight up.
            float a = (float) (Math.PI / 3 * i - Math.PI / 2);
            p[i][0] = Mth.cos(a) * r;
            p[i][1] = Mth.sin(a) * r;
        }
        return p;
    }

    private void hexagon(GuiGraphics graphics, float cx, float cy, float r, float t, float alpha) {
        // The drop: an ease-out shrink that lands at SLAM_MS, then a short heat afterglow.
        float k = Mth.clamp(t / SLAM_MS, 0F, 1F);
        // A fifth-power ease-out covers most of the shrink early: at half of SLAM_MS the scale is
        // already about 1.34.
        float ease = 1F - (float) Math.pow(1F - k, 5);
        float scale = 2.30F - 1.30F * ease;      // 2.3x -> the sigil's own size
        // The hexagon reaches full opacity at about 42% of the drop.
        float appear = Math.min(1F, k * 2.4F);
        // Heat is 1 at impact and gone 240 ms later, briefly thickening and brightening the
        // outline.
        float heat = t < SLAM_MS ? 0F : Mth.clamp(1F - (t - SLAM_MS) / 240F, 0F, 1F);

        float[][] p = points(r * scale);
        LightFx.beginAdditive();
        LightFx.glow(graphics, cx, cy, r * scale * 1.7F, r * scale * 1.5F, CosmicField.DEEP, alpha * appear * 0.85F);
        for (int i = 0; i < 6; i++) {
            float[] a = p[i];
            float[] b = p[(i + 1) % 6];
            LightFx.stroke(graphics, cx + a[0], cy + a[1], cx + b[0], cy + b[1],
                    2.6F + 4.0F * heat, INK, alpha * appear * (0.90F + 0.10F * heat));
            LightFx.stroke(graphics, cx + a[0], cy + a[1], cx + b[0], cy + b[1],
                    8.0F + 20F * heat, CosmicField.WIRE, alpha * appear * (0.12F + 0.26F * heat));
        }
        LightFx.endAdditive(graphics);
    }

    /** Sparks fly out from the edges once the pattern lands, falling a little as they fly. */
    private void sparks(GuiGraphics graphics, float cx, float cy, float r, float t, float alpha) {
        if (t < SLAM_MS) {
            return;
        }
        float since = t - SLAM_MS;
        float[][] p = points(r);
        LightFx.beginAdditive();
        for (float[] s : sparks) {
            // Each spark has its own 260–880 ms lifetime; spent sparks are skipped, not respawned.
            float life = since / s[4];
            if (life >= 1F) {
                continue;
            }
            // The spark's edge fraction maps to a perimeter position: 0.5 gives 3.0, the start of
            // edge 3; the min guards a value of exactly 1.
            float along = s[0] * 6F;
            int edge = Math.min(5, (int) along);
            float f = along - edge;
            float[] a = p[edge];
            float[] b = p[(edge + 1) % 6];
            float ox = cx + a[0] + (b[0] - a[0]) * f;
            float oy = cy + a[1] + (b[1] - a[1]) * f;
            // The outward travel eases out, and the added life squared term pulls the spark
            // downward as it ages.
            float travel = (1F - (1F - life) * (1F - life)) * s[2] * r * 0.80F;
            float fadeOut = (1F - life) * (1F - life);
            LightFx.glow(graphics, ox + Mth.cos(s[1]) * travel,
                    oy + Mth.sin(s[1]) * travel + life * life * r * 0.14F,
                    s[3] * 2.0F, CosmicField.FLARE, alpha * fadeOut * 0.85F);
        }
        LightFx.endAdditive(graphics);
    }

    /** The flash on impact: a pale, near-white wash that dies quickly. */
    private void flash(GuiGraphics graphics, int width, int height, float t, float alpha) {
        if (t < SLAM_MS) {
            return;
        }
        float k = Mth.clamp(1F - (t - SLAM_MS) / FLASH_MS, 0F, 1F);
        // Peak flash alpha is 120 of 255, falling quadratically over FLASH_MS.
        int a = Mth.clamp(Math.round(k * k * 120F * alpha), 0, 255);
        if (a <= 2) {
            return;
        }
        graphics.fill(0, 0, width, height, (a << 24) | 0xDCEEFF);
    }

    private void text(GuiGraphics graphics, float cx, float cy, float r, float t, int height, float alpha) {
        // The name zooms in with the hexagon; the reading line fades in after READING_MS.
        float k = Mth.clamp(t / SLAM_MS, 0F, 1F);
        float ease = 1F - (float) Math.pow(1F - k, 5);
        float zoom = 2.30F - 1.30F * ease;
        // The name waits until 15% of the drop and is fully shown at 65%.
        float appear = Mth.clamp((k - 0.15F) / 0.50F, 0F, 1F);

        if (appear <= 0F) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        // Size scales with screen height against a 720 px reference, plus the same zoom as the
        // hexagon.
        SceneFont.drawPlain(graphics, title.copy().withStyle(ChatFormatting.BOLD).getString(), cx, cy, 1.7F * zoom * (height / 720F), INK, alpha * appear);

        if (t < READING_MS) {
            return;
        }
        float soft = Mth.clamp((t - READING_MS) / 300F, 0F, 1F);
        int sa = Mth.clamp(Math.round(alpha * soft * 220F), 0, 255) << 24;
        // The reading sits 14 px below the hexagon's bottom and takes 300 ms to fade in, up to an
        // alpha of 220.
        graphics.drawCenteredString(font, reading, Math.round(cx), Math.round(cy + r + 14F), sa | 0xA9C0D8);
    }
}
