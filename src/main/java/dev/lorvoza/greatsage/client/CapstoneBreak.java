/*
 * Plays a timed screen-breaking effect over the GUI, and all of its state lives in static fields.
 * start seeds a random crack web of spokes and rings around an impact point and resets the phase
 * flags. render must then be called every frame: it derives every phase from the elapsed
 * milliseconds and fires each sound only once. The timeline runs in order: the cracks spread, hold
 * while the screen shakes, shatter into falling shards, and finally show either a red failure
 * glitch or, for breakthrough, a fade to white. consumeFinished reports the end exactly once.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

final class CapstoneBreak {
    /**
     * Phase boundaries in milliseconds from start: the cracks spread until CRACK_MS, shake until
     * HOLD_MS, shards fly until SHARDS_MS, and the glitch decays until GLITCH_MS.
     */
    private static final float CRACK_MS = 2600f;
    private static final float HOLD_MS = 3200f;
    private static final float SHARDS_MS = 4300f;
    private static final float GLITCH_MS = 5700f;
    private static final float TOTAL_MS = 6100f;
    private static final int RAYS = 14;
    /**
     * RAYS by RINGS crack points produce 14*6 = 84 wedge shards and 168 seams.
     */
    private static final int RINGS = 7;

    private static final int GOLD = 0xFFD27A;
    private static final int GOLD_HOT = 0xFFF2C8;
    private static final int GLASS = 0x0A1F17;
    private static final int RED = 0xD11F2A;
    private static final int RED_HOT = 0xFF6B5A;

    private record Shard(float[] points, float cx, float cy, float dirX, float dirY,
                         float speed, float spin, float delay) {}
    private record Seam(float x1, float y1, float x2, float y2, float distance) {}

    private static final List<Shard> SHARDS = new ArrayList<>();
    private static final List<Seam> SEAMS = new ArrayList<>();

    private static long startedAt;
    private static boolean running;
    /**
     * These guards make the shatter and fail sounds play once each, however many frames pass each
     * threshold.
     */
    private static boolean shattered;
    private static boolean judged;
    private static boolean breakthrough;
    private static float impactX;
    private static float impactY;
    /**
     * Length of the longest crack line, measured from the impact point.
     */
    private static float reach;
    private static float intensity;

    private CapstoneBreak() {
    }

    /** A break at full intensity that ends in a white flash instead of the failure glitch. */
    static void breakthrough(float impactXIn, float impactYIn, float width, float height) {
        // start clears the breakthrough flag, so the flag must be set after it.
        start(impactXIn, impactYIn, width, height, 1f);
        breakthrough = true;
    }

    static void start(float impactXIn, float impactYIn, float width, float height, float roll) {
        impactX = impactXIn;
        impactY = impactYIn;
        intensity = Mth.clamp(roll, 0f, 1f);
        // Scales with the screen diagonal, e.g. 1920x1080 gives about 2203 * 1.15 ≈ 2533 pixels.
        reach = Mth.sqrt(width * width + height * height) * 1.15f;
        startedAt = Util.getMillis();
        running = true;
        shattered = false;
        judged = false;
        breakthrough = false;
        // The geometry depends on impactX, impactY and reach, so it is built only after they are
        // set.
        build();
        SageDialogue.play("sfx.crack");
    }

    static boolean active() {
        return running;
    }

    static float length() {
        // A breakthrough stops after 4800 ms because its white fade ends at 4800 (SHARDS_MS +
        // 500); the glitch path runs the full 6100.
        return breakthrough ? 4800f : TOTAL_MS;
    }

    /** True exactly once, when the sequence has run its course. */
    static boolean consumeFinished() {
        if (running && elapsed() >= length()) {
            // Clearing running makes later calls return false, and it also stops render from
            // drawing.
            running = false;
            return true;
        }
        return false;
    }

    static void cancel() {
        // Stops the effect immediately, so consumeFinished never reports it.
        running = false;
    }

    private static float elapsed() {
        return Util.getMillis() - startedAt;
    }

    /** The crack web: RAYS spokes split into wedges by RINGS rings. */
    private static void build() {
        SHARDS.clear();
        SEAMS.clear();
        // Seeded from the clock, so each break gets a different web while every frame draws the
        // same one.
        Random random = new Random(Util.getMillis());

        float[][] px = new float[RAYS][RINGS];
        float[][] py = new float[RAYS][RINGS];

        for (int ray = 0; ray < RAYS; ray++) {
            float base = (float) (Math.PI * 2 * ray / RAYS);
            // Each spoke is jittered by up to ±35% of the even spacing so the web looks irregular.
            float angle = base + (random.nextFloat() - 0.5f) * (float) (Math.PI * 2 / RAYS) * 0.7f;
            for (int ring = 0; ring < RINGS; ring++) {
                float t = ring / (float) (RINGS - 1);
                // Rings are spaced quadratically, e.g. ring 0 sits at 0.04 of reach, ring 3 at
                // 0.28 and ring 6 at 1.0, before a ±18% random stretch.
                float dist = reach * (0.04f + 0.96f * t * t);
                dist *= 0.82f + random.nextFloat() * 0.36f;
                px[ray][ring] = impactX + Mth.cos(angle) * dist;
                py[ray][ring] = impactY + Mth.sin(angle) * dist;
            }
        }

        for (int ray = 0; ray < RAYS; ray++) {
            int next = (ray + 1) % RAYS;
            for (int ring = 0; ring < RINGS - 1; ring++) {
                // A wedge's four corners run around it in order (inner, next inner, next outer,
                // outer), which quad relies on to split it into two triangles.
                float[] wedge = {
                    px[ray][ring], py[ray][ring],
                    px[next][ring], py[next][ring],
                    px[next][ring + 1], py[next][ring + 1],
                    px[ray][ring + 1], py[ray][ring + 1]
                };
                float cx = (wedge[0] + wedge[2] + wedge[4] + wedge[6]) / 4f;
                float cy = (wedge[1] + wedge[3] + wedge[5] + wedge[7]) / 4f;
                float dx = cx - impactX;
                float dy = cy - impactY;
                float len = Math.max(1f, Mth.sqrt(dx * dx + dy * dy));
                // near is 1 at the impact point and 0 at reach. Inner shards fly farther (up to
                // 0.8 reach) and start at once, while outer shards may wait up to 35% of the
                // burst.
                float near = 1f - Mth.clamp(len / reach, 0f, 1f);
                SHARDS.add(new Shard(wedge, cx, cy, dx / len, dy / len,
                    reach * (0.25f + 0.55f * near) * (0.7f + random.nextFloat() * 0.6f),
                    (random.nextFloat() - 0.5f) * 5f, (1f - near) * 0.35f * random.nextFloat()));

                // Each wedge adds its radial edge along this spoke and its ring edge at the inner
                // ring.
                seam(px[ray][ring], py[ray][ring], px[ray][ring + 1], py[ray][ring + 1]);
                seam(px[ray][ring], py[ray][ring], px[next][ring], py[next][ring]);
            }
        }
    }

    private static void seam(float x1, float y1, float x2, float y2) {
        float dx = (x1 + x2) * 0.5f - impactX;
        float dy = (y1 + y2) * 0.5f - impactY;
        // A seam's distance is measured at its midpoint; the growing crack front reveals seams in
        // that order.
        SEAMS.add(new Seam(x1, y1, x2, y2, Mth.sqrt(dx * dx + dy * dy)));
    }

    static void render(GuiGraphics graphics, float width, float height) {
        if (!running) {
            return;
        }
        float t = elapsed();
        if (t >= length()) {
            return;
        }

        // Phase changes are detected here rather than by a timer, so they only happen while render
        // is being called.
        if (!shattered && t >= HOLD_MS) {
            shattered = true;
            SageDialogue.play("sfx.shatter");
        }
        if (!judged && t >= SHARDS_MS && !breakthrough) {
            judged = true;
            SageDialogue.play("sfx.fail");
            SageDialogue.say("voice.shippai_shimashita", false);
        }

        if (t >= SHARDS_MS) {
            if (breakthrough) {
                float k = Mth.clamp((t - SHARDS_MS) / 500f, 0f, 1f);
                graphics.fill(0, 0, Math.round(width), Math.round(height),
                    (Math.round(k * 255f) << 24) | 0xFFFFFF);
            } else {
                glitch(graphics, width, height, t);
            }
            return;
        }

        // burst goes from 0 to 1 between 3200 and 4300 ms. front is the crack radius, reaching
        // reach at 2600 ms. alive grows with the cracks, then fades as the shards fly.
        float burst = t <= HOLD_MS ? 0f : Mth.clamp((t - HOLD_MS) / (SHARDS_MS - HOLD_MS), 0f, 1f);
        float front = Mth.clamp(t / CRACK_MS, 0f, 1f) * reach;
        float alive = (t <= HOLD_MS ? Mth.clamp(t / CRACK_MS, 0f, 1f) : 1f - burst);
        float glow = alive * (0.4f + 0.6f * intensity);
        // The backdrop darkens to 60% over the hold and then to full darkness during the burst,
        // with alpha up to 240.
        float dim = t < HOLD_MS
            ? 0.6f * (t / HOLD_MS)
            : Mth.clamp(0.6f + 0.4f * burst, 0f, 1f);
        graphics.fill(0, 0, Math.round(width), Math.round(height),
            (Math.round(dim * 240f) << 24) | 0x03010B);

        // The horizontal shake only runs between 2600 and 3200 ms, and its amplitude ramps
        // linearly from 0 to 1.6 pixels.
        float shake = (t > CRACK_MS && t < HOLD_MS)
            ? 1.6f * Mth.sin(t * 0.06f) * ((t - CRACK_MS) / (HOLD_MS - CRACK_MS))
            : 0f;

        Matrix4f matrix = graphics.pose().last().pose();
        // Pending GUI draws are flushed first so they land beneath the raw buffers drawn next.
        graphics.flush();
        if (burst > 0f) {
            shards(matrix, burst);
        }
        seams(matrix, front, burst, glow, shake);

        // Blend state is restored because seams switches to additive blending.
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private static void shards(Matrix4f matrix, float burst) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
            DefaultVertexFormat.POSITION_COLOR);

        for (Shard shard : SHARDS) {
            // Each shard's progress is rescaled past its delay, e.g. delay 0.2 at burst 0.6 gives
            // 0.4/0.8 = 0.5. That yields eased 0.75, a fall of 55 px and alpha 115.
            float life = Mth.clamp((burst - shard.delay()) / Math.max(0.05f, 1f - shard.delay()), 0f, 1f);
            if (life <= 0f) {
                life = 0f;
            }
            float eased = 1f - (1f - life) * (1f - life);
            float travel = shard.speed() * eased;
            float fall = life * life * 220f;
            float angle = shard.spin() * life;
            float fade = 1f - life;
            int alpha = Math.round(Mth.clamp(fade, 0f, 1f) * 230f);
            if (alpha < 4) {
                continue;
            }

            float[] out = new float[8];
            float cos = Mth.cos(angle);
            float sin = Mth.sin(angle);
            // Corners rotate about the centroid, then move outward along the shard's direction and
            // fall downward.
            for (int v = 0; v < 4; v++) {
                float ox = shard.points()[v * 2] - shard.cx();
                float oy = shard.points()[v * 2 + 1] - shard.cy();
                out[v * 2] = shard.cx() + ox * cos - oy * sin + shard.dirX() * travel;
                out[v * 2 + 1] = shard.cy() + ox * sin + oy * cos + shard.dirY() * travel + fall;
            }

            quad(buffer, matrix, out, GLASS, alpha);
            int edge = Math.round(alpha * 0.7f);
            for (int v = 0; v < 4; v++) {
                int w = (v + 1) % 4;
                line(buffer, matrix, out[v * 2], out[v * 2 + 1], out[w * 2], out[w * 2 + 1], 0.7f, GOLD, edge);
            }
        }
        draw(buffer);
    }

    private static void draw(BufferBuilder buffer) {
        MeshData mesh = buffer.build();
        // build() can return null when nothing was added, as when every shard or seam was skipped,
        // so the upload is skipped then.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /** The web: a tight bright core with a halo, additive so the seams glow. */
    private static void seams(Matrix4f matrix, float front, float burst, float glow, float shake) {
        if (glow <= 0.02f) {
            return;
        }
        RenderSystem.enableBlend();
        // Additive blending (source alpha, one) makes the overlapping core and halo strips
        // brighten each other.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
            DefaultVertexFormat.POSITION_COLOR);

        for (Seam seam : SEAMS) {
            if (seam.distance() > front) {
                continue;
            }
            // age is how far the front has passed the seam, as a fraction of 0.22 reach; fresh
            // seams burn at full strength and older ones settle at 45%.
            float age = Mth.clamp((front - seam.distance()) / (reach * 0.22f), 0f, 1f);
            float lit = glow * (0.45f + 0.55f * (1f - age)) * (1f - burst);
            if (lit <= 0.01f) {
                continue;
            }
            float x1 = seam.x1() + shake;
            float x2 = seam.x2() + shake;
            // Three strips of half-width 5, 2 and 0.8 are drawn with rising alpha, giving a wide
            // faint halo under a hot narrow core.
            line(buffer, matrix, x1, seam.y1(), x2, seam.y2(), 5f, GOLD, Math.round(lit * 46f));
            line(buffer, matrix, x1, seam.y1(), x2, seam.y2(), 2f, GOLD, Math.round(lit * 110f));
            line(buffer, matrix, x1, seam.y1(), x2, seam.y2(), 0.8f, GOLD_HOT, Math.round(lit * 225f));
        }
        draw(buffer);
        RenderSystem.depthMask(true);
    }

    /** The failure shows as corruption: red bands, bright tears, then the word. */
    private static void glitch(GuiGraphics graphics, float width, float height, float t) {
        glitchBody(graphics, width, height, t);
    }

    private static void glitchBody(GuiGraphics graphics, float width, float height, float t) {
        // rage decays from 1 to 0 between 4300 and 5700 ms, so the bands, tears and text jitter
        // all die down before the end at 6100.
        float life = Mth.clamp((t - SHARDS_MS) / (GLITCH_MS - SHARDS_MS), 0f, 1f);
        float rage = 1f - life * life;
        int w = Math.round(width);
        int h = Math.round(height);

        graphics.fill(0, 0, w, h, 0xF0060205);

        // The seed changes every 45 ms, so the noise holds still within that window instead of
        // flickering every frame.
        Random random = new Random((long) (t / 45f));
        // Between 6 and 20 red bands, each shifted sideways by up to a quarter of the width.
        int bands = 6 + Math.round(rage * 14f);
        for (int i = 0; i < bands; i++) {
            int y = random.nextInt(Math.max(1, h));
            int thickness = 2 + random.nextInt(Math.max(2, Math.round(18f * rage) + 2));
            int shift = Math.round((random.nextFloat() - 0.5f) * width * 0.5f * rage);
            int alpha = Math.round((60f + random.nextFloat() * 150f) * rage);
            int color = random.nextFloat() < 0.25f ? RED_HOT : RED;
            graphics.fill(shift, y, w + shift, y + thickness, (Mth.clamp(alpha, 0, 255) << 24) | color);
        }
        if (random.nextFloat() < 0.22f * rage) {
            int y = random.nextInt(Math.max(1, h));
            graphics.fill(0, y, w, y + 1 + random.nextInt(3), (Math.round(200f * rage) << 24) | RED_HOT);
        }
        // Faint red scanlines are drawn on every third row.
        for (int y = 0; y < h; y += 3) {
            graphics.fill(0, y, w, y + 1, (Math.round(38f * rage) << 24) | RED);
        }

        // The same random generator is passed on, so the text jitter shares the frame's seed.
        failure(graphics, width, height, rage, random);
    }

    private static void failure(GuiGraphics graphics, float width, float height, float rage, Random random) {
        Font font = Minecraft.getInstance().font;
        String word = Component.translatable("greatsage.capstone.failure").getString();
        float scale = 4f;
        float cx = width / 2f;
        float cy = height / 2f - font.lineHeight * scale / 2f;
        PoseStack pose = graphics.pose();

        // Between 2 and 5 jittered ghost copies are drawn; once rage reaches 0 they vanish and
        // only the solid text at alpha 180 remains.
        int copies = 2 + Math.round(rage * 3f);
        for (int i = 0; i < copies; i++) {
            float dx = (random.nextFloat() - 0.5f) * 26f * rage;
            float dy = (random.nextFloat() - 0.5f) * 10f * rage;
            int alpha = Math.round((40f + random.nextFloat() * 90f) * rage);
            pose.pushPose();
            pose.translate(cx + dx, cy + dy, 0);
            pose.scale(scale, scale, 1f);
            // The offset is half the unscaled width and is applied after scaling, so the word is
            // centred on cx.
            graphics.drawString(font, word, -font.width(word) / 2, 0,
                (Mth.clamp(alpha, 0, 255) << 24) | (i % 2 == 0 ? RED_HOT : RED), false);
            pose.popPose();
        }

        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.scale(scale, scale, 1f);
        graphics.drawString(font, word, -font.width(word) / 2, 0,
            (Math.round(180f + 60f * rage) << 24) | 0xFFE8E2, false);
        pose.popPose();
    }

    private static void quad(BufferBuilder buffer, Matrix4f matrix, float[] p, int rgb, int alpha) {
        // The quad is split along the diagonal from corner 0 to corner 2.
        tri(buffer, matrix, p[0], p[1], p[2], p[3], p[4], p[5], rgb, alpha);
        tri(buffer, matrix, p[0], p[1], p[4], p[5], p[6], p[7], rgb, alpha);
    }

    private static void line(BufferBuilder buffer, Matrix4f matrix, float x1, float y1,
                             float x2, float y2, float half, int rgb, int alpha) {
        if (alpha < 2) {
            return;
        }
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = Mth.sqrt(dx * dx + dy * dy);
        if (len < 0.01f) {
            return;
        }
        // The unit normal scaled by half is used, so the strip is 2*half wide; lines that are too
        // faint or near zero length are skipped.
        float nx = -dy / len * half;
        float ny = dx / len * half;
        tri(buffer, matrix, x1 + nx, y1 + ny, x2 + nx, y2 + ny, x2 - nx, y2 - ny, rgb, alpha);
        tri(buffer, matrix, x1 + nx, y1 + ny, x2 - nx, y2 - ny, x1 - nx, y1 - ny, rgb, alpha);
    }

    private static void tri(BufferBuilder buffer, Matrix4f matrix, float x1, float y1,
                            float x2, float y2, float x3, float y3, int rgb, int alpha) {
        // rgb is packed as 0xRRGGBB, and alpha is clamped because callers may pass values above
        // 255.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int a = Mth.clamp(alpha, 0, 255);
        buffer.addVertex(matrix, x1, y1, 0).setColor(r, g, b, a);
        buffer.addVertex(matrix, x2, y2, 0).setColor(r, g, b, a);
        buffer.addVertex(matrix, x3, y3, 0).setColor(r, g, b, a);
    }
}
