package dev.lorvoza.greatsage.client;

import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Full-screen reveal for a gained unique skill or an evolution.
 *
 * On black, the figure slams in from 2.5x size to rest by {@code SLAM_MS},
 * followed by a white flash, a short shake and a burst of sparks. The name is
 * drawn as a vertical column over the figure, the capture mark appears on
 * both sides at {@code FLANK_MS}, and everything fades out together from
 * {@code FADE_MS}.
 */
final class UniqueReveal {
    private static final float SLAM_MS = 260f;
    private static final float FLASH_MS = 420f;
    /** When the capture mark appears beside the figure. */
    private static final float FLANK_MS = 1700f;
    /** When the whole reveal starts fading out. */
    private static final float FADE_MS = 5500f;
    /**
     * The reveal ends 600 ms after fading starts, matching the fade length used in render.
     */
    private static final float TOTAL_MS = FADE_MS + 600f;

    private static final int INK = 0xF2EADA;
    /** Number of sparks thrown off at the slam. */
    private static final int SPARKS = 90;

    enum Shape { UNIQUE, EVOLUTION }

    private String name = "";
    private Component subtitle = Component.empty();
    private Shape shape = Shape.UNIQUE;
    private long shownAt;
    private boolean active;
    /** along, angle, reach, size, lifeMs, kind */
    private final float[][] sparks = new float[SPARKS][6];
    private final Random random = new Random();
    private static final float[][] SMOKE = new float[14][4];
    static {
        // Fixed seed so the smoke plumes have the same layout on every reveal and every run.
        Random seed = new Random(0x4C3B90A7L);
        for (int i = 0; i < SMOKE.length; i++) {
            SMOKE[i][0] = seed.nextFloat();
            SMOKE[i][1] = 0.35f + seed.nextFloat() * 0.5f;
            SMOKE[i][2] = 0.1f + seed.nextFloat() * 0.35f;
            SMOKE[i][3] = 0.4f + seed.nextFloat() * 1.2f;
        }
    }

    /** {@code nameKanji} is the name as kanji; {@code latin} the readable name. */
    void show(String nameKanji, Component latin, Shape figure) {
        this.name = nameKanji == null ? "" : nameKanji;
        this.subtitle = latin == null ? Component.empty() : latin;
        this.shape = figure;
        this.shownAt = Util.getMillis();
        this.active = true;
        // Sparks are reseeded on every show, so each reveal throws a new pattern.
        seedSparks();
    }

    private void seedSparks() {
        for (float[] s : sparks) {
            s[0] = random.nextFloat();
            s[1] = (float) (random.nextFloat() * Math.PI * 2.0);
            s[2] = 0.35f + random.nextFloat() * 1.5f;
            s[3] = 1.0f + random.nextFloat() * 2.6f;
            s[4] = 340f + random.nextFloat() * 900f;
            s[5] = random.nextFloat();
        }
    }

    boolean active() {
        return active;
    }

    boolean done() {
        // Counts as done once past TOTAL_MS even while active is still set, because render only
        // clears active on a frame it is called.
        return !active || Util.getMillis() - shownAt > TOTAL_MS;
    }

    /** Time of the slam, ms after showing. */
    float impactAt() {
        return SLAM_MS;
    }

    /** White amount right now (peaks at the slam, bleeds off after it). */
    float bloom() {
        float t = Util.getMillis() - shownAt;
        if (!active || t < SLAM_MS) {
            return 0f;
        }
        return Mth.clamp(1f - (t - SLAM_MS) / FLASH_MS, 0f, 1f);
    }

    void clear() {
        active = false;
    }

    void render(GuiGraphics graphics, int width, int height) {
        if (!active) {
            return;
        }
        float t = Util.getMillis() - shownAt;
        // Full opacity until FADE_MS, then a linear 600 ms fade; reaching zero deactivates the
        // reveal.
        float fade = t < FADE_MS ? 1f : Mth.clamp(1f - (t - FADE_MS) / 600f, 0f, 1f);
        if (fade <= 0f) {
            active = false;
            return;
        }
        // Black ground for the whole reveal.
        graphics.fill(0, 0, width, height, 0xFF000000);

        // Text sizes scale from a 720-pixel-high reference screen.
        float scale = height / 720f;
        float radius = Math.min(width * 0.34f, height * 0.4f);

        // The slam's shake: a quick dying jolt, translated onto the figure.
        float shake = 0f;
        // The shake only runs between SLAM_MS and FLASH_MS (160 ms) and decays with the square of
        // the remaining time, so it ends at rest.
        if (t >= SLAM_MS && t < FLASH_MS) {
            float k = 1f - (t - SLAM_MS) / (FLASH_MS - SLAM_MS);
            shake = Mth.sin((t - SLAM_MS) * 0.55f) * 7f * k * k;
        }

        float cx = width / 2f;

        float cy = height * 0.46f + shake;

        // Soft smoke rising from the bottom of the screen.
        LightFx.beginAdditive();
        smoke(graphics, width, height, t, fade);
        LightFx.endAdditive(graphics);

        figure(graphics, cx, cy, radius, t, fade);
        sparks(graphics, cx, cy, radius, t, fade);
        flash(graphics, width, height, t, fade);
        verticalName(graphics, cx, cy, radius, t, scale, fade);

        if (t >= FLANK_MS) {
            flank(graphics, cx, cy, radius, scale, fade * Mth.clamp((t - FLANK_MS) / 300f, 0f, 1f));
        }
        latin(graphics, width, height, fade);
    }

    /** Outline corners in unit space; the path closes back on the first one. */
    private float[][] points() {
        return shape == Shape.UNIQUE
            ? new float[][] {{-1f, -0.72f}, {1f, -0.72f}, {0f, 0.95f}}
            : new float[][] {{0f, -1f}, {0.86f, 0f}, {0f, 1f}, {-0.86f, 0f}};
    }

    private void figure(GuiGraphics graphics, float cx, float cy, float r, float t, float alpha) {
        float k = Mth.clamp(t / SLAM_MS, 0f, 1f);
        // Because of the quintic ease most of the shrink happens early: at half of SLAM_MS the
        // figure is already about 1.05x.
        float eased = 1f - (float) Math.pow(1f - k, 5.0); // quintic ease-out
        float scale = 2.5f - 1.5f * eased; // shrinks from 2.5x to rest size
        // Fully visible by about 45% of the slam, before the shrink finishes.
        float appear = Math.min(1f, k * 2.2f);
        // Extra width and brightness right after the slam, dying off over SLAM_MS.
        float heat = t < SLAM_MS ? 0f : Mth.clamp(1f - (t - SLAM_MS) / SLAM_MS, 0f, 1f);

        float[][] p = points();
        LightFx.beginAdditive();
        for (int i = 0; i < p.length; i++) {
            float[] a = p[i];
            // Wraps to the first corner so the outline closes.
            float[] b = p[(i + 1) % p.length];
            float ax = cx + a[0] * r * scale;
            float ay = cy + a[1] * r * scale;
            float bx = cx + b[0] * r * scale;
            float by = cy + b[1] * r * scale;
            // A bright core stroke plus a wide faint glow around it.
            LightFx.stroke(graphics, ax, ay, bx, by, 3.4f + 5.0f * heat, INK, alpha * appear * (0.9f + 0.1f * heat));
            LightFx.stroke(graphics, ax, ay, bx, by, 10.0f + 26.0f * heat, INK, alpha * appear * (0.14f + 0.3f * heat));
        }
        LightFx.endAdditive(graphics);
    }

    /** Light thrown off the outline after the slam: embers and tracers. */
    private void sparks(GuiGraphics graphics, float cx, float cy, float r, float t, float alpha) {
        if (t < SLAM_MS) {
            return;
        }
        float since = t - SLAM_MS;

        float[][] p = points();
        LightFx.beginAdditive();
        for (float[] s : sparks) {
            float life = since / s[4];
            if (life >= 1f) {
                continue;
            }
            float along = s[0] * p.length;
            // Clamped so s[0] values near 1 stay on the last edge instead of indexing past it.
            int edge = Math.min(p.length - 1, (int) along);
            float f = along - edge;
            float[] a = p[edge];
            float[] b = p[(edge + 1) % p.length];
            float ox = cx + (a[0] + (b[0] - a[0]) * f) * r;
            float oy = cy + (a[1] + (b[1] - a[1]) * f) * r;
            // Ease-out travel: sparks fly fast at first and slow as life nears 1, while the
            // life-squared term in dy adds a growing downward drift.
            float travel = (1f - (1f - life) * (1f - life)) * s[2] * r * 0.9f;
            float dx = Mth.cos(s[1]) * travel;
            float dy = Mth.sin(s[1]) * travel + life * life * r * 0.16f;
            float fadeOut = (1f - life) * (1f - life);
            if (s[5] < 0.55f) {
                LightFx.glow(graphics, ox + dx, oy + dy, s[3] * 2.2f, CosmicField.FLARE, alpha * fadeOut * 0.9f);
            } else {
                LightFx.beam(graphics, ox + dx, oy + dy, s[3] * 7.0f, 1.3f,
                    (float) Math.toDegrees(s[1]), CosmicField.FLARE, alpha * fadeOut * 0.75f);
            }
        }
        LightFx.endAdditive(graphics);
    }

    private void flash(GuiGraphics graphics, int width, int height, float t, float alpha) {
        if (t < SLAM_MS) {
            return;
        }
        float k = Mth.clamp(1f - (t - SLAM_MS) / FLASH_MS, 0f, 1f);
        // The flash spans FLASH_MS after the slam and falls off with the square, peaking at 190 of
        // 255 so the figure stays visible under it.
        int a = Mth.clamp(Math.round(k * k * 190f * alpha), 0, 255);
        if (a <= 2) {
            return;
        }
        graphics.fill(0, 0, width, height, (a << 24) | 0xFFFFFF);
    }

    /** The name as a vertical column, zooming in with the figure. */
    private void verticalName(GuiGraphics graphics, float cx, float cy, float r, float t, float scale, float alpha) {
        if (name.isEmpty()) {
            return;
        }
        float k = Mth.clamp(t / SLAM_MS, 0f, 1f);
        float eased = 1f - (float) Math.pow(1f - k, 5.0);
        float zoom = 2.5f - 1.5f * eased;
        // The name starts showing at 12% of the slam and is full by 62%, so it never appears at
        // its largest zoom.
        float appear = Mth.clamp((k - 0.12f) / 0.5f, 0f, 1f);
        if (appear <= 0f) {
            return;
        }
        // Shrink long names so the settled column stays within the reference height.
        float settled = 4.6f * SceneFont.BASE * ((name.length() - 1) * SceneFont.LINE + 1.0f);
        float fit = Math.min(1.0f, 604.8f / settled);
        float size = 4.6f * scale * zoom * fit;
        float leading = SceneFont.leading(size);
        float top = cy - SceneFont.columnHeight(name.length(), leading) / 2f;
        float x = cx;
        LightFx.beginAdditive();
        // A faint glow behind each character.
        for (int i = 0; i < name.length(); i++) {
            LightFx.glow(graphics, x, top + i * leading, size * SceneFont.BASE * 1.1f, size * SceneFont.BASE * 1.1f,
                0xBFD8FF, alpha * appear * 0.18f);
        }
        LightFx.endAdditive(graphics);
        for (int i = 0; i < name.length(); i++) {
            String c = String.valueOf(name.charAt(i));
            SceneFont.draw(graphics,
                Component.literal(c).withStyle(st -> st.withFont(SceneFont.MINCHO)),
                x, top + i * leading, size, INK, alpha * appear);
        }
        // The kind gloss beside the column.
        String gloss = Component.translatable(
            shape == Shape.UNIQUE ? "greatsage.kanji.ui.unique" : "greatsage.kanji.ui.evolve").getString();
        float glossSize = 0.62f * scale * zoom;
        SceneFont.column(graphics, gloss, x + size * SceneFont.BASE * 0.66f, top - size * SceneFont.BASE * 0.17f,
            glossSize, SceneFont.leading(glossSize), INK, alpha * appear * 0.8f);

        // The latin name spelled down a column to the left, in upper case.
        String latinName = subtitle.getString().toUpperCase(Locale.ROOT);
        SceneFont.latinColumn(graphics, latinName, x - size * SceneFont.BASE * 0.60f, top,
            0.85f * scale * zoom, 9.0f * scale * zoom, 0xA9C0D8, alpha * appear * 0.85f);
    }

    /** The first two characters of the capture mark, one on each side of the figure. */
    private void flank(GuiGraphics graphics, float cx, float cy, float r, float scale, float alpha) {
        String mark = Component.translatable("greatsage.kanji.ui.kakutoku").getString();
        // Needs two characters, one for each side; shorter translations draw nothing.
        if (mark.length() < 2) {
            return;
        }
        float size = 1.5f * scale;
        float spread = r * 1.02f;
        SceneFont.draw(graphics, Component.literal(String.valueOf(mark.charAt(0)))
                .withStyle(s -> s.withFont(SceneFont.MINCHO)),
            cx - spread, cy - r * 0.52f, size, INK, alpha);
        SceneFont.draw(graphics, Component.literal(String.valueOf(mark.charAt(1)))
                .withStyle(s -> s.withFont(SceneFont.MINCHO)),
            cx + spread, cy - r * 0.52f, size, INK, alpha);
    }

    /** Soft plumes rising from the bottom of the screen, looping. */
    private void smoke(GuiGraphics graphics, int width, int height, float t, float alpha) {
        float time = t / 1000f;
        for (float[] s : SMOKE) {
            // Each plume loops from bottom to top at its own speed; at s[3] = 1 one rise takes 5
            // s.
            float rise = (time * s[3] * 0.2f) % 1f;
            float life = Mth.clamp(1f - rise, 0f, 1f);
            LightFx.glow(graphics, s[0] * width, height * (1.05f - rise * s[1]),
                width * 0.135f * s[2], height * 0.30f * s[1], 0xFFFFFF, alpha * life * 0.10f);
        }
    }

    /** The readable name as centred lines near the bottom of the screen. */
    private void latin(GuiGraphics graphics, int width, int height, float alpha) {
        if (subtitle.getString().isEmpty()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        // Follows only the reveal fade, not the slam, so the readable name is present from the
        // first frame.
        int a = Mth.clamp(Math.round(alpha * 240f), 0, 255);
        int color = (a << 24) | 0xEDF3FF;
        float y = height * 0.84f;
        for (FormattedCharSequence line : font.split(subtitle, Math.min(420, width - 80))) {
            graphics.drawCenteredString(font, line, width / 2, Math.round(y), color);
            y += 12f;
        }
    }
}
