/*
 * Draws the assess-mode HUD each frame from state held by AssessMode: the veil, energy auras
 * around nearby living entities, the centre reticle, an optional glitch tear, the corner readouts,
 * brackets on the locked target and the result window. render is the only entry point and fixes
 * the layer order. Additive passes always flush the batched fills first so that earlier layers
 * keep normal blending. The auras and the target brackets share project, which maps world points
 * to GUI pixels through the camera rotation and the projection matrix. The time value t, in
 * milliseconds, drives every animation.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.network.AssessResultPayload;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/** Renders the assess mode HUD: screen veil, entity auras, reticle, locked target and result window. */
public final class AssessOverlay {

    private static final int BLUE = 0x6FD8FF;
    private static final int BLUE_DEEP = 0x2E9BD8;
    private static final int ALERT = 0xFF7A7A;
    private static final int VEIL = 0x071A2E;
    /**
     * Inflates the player's bounding box by this much on every side, so the search region is a box
     * and not a sphere.
     */
    private static final double AURA_RANGE = 64.0;

    private AssessOverlay() {
    }

    public static void render(GuiGraphics graphics) {
        // Outside assess mode only the glitch bands may still draw.
        if (!AssessMode.active()) {
            if (AssessMode.glitching()) {
                glitch(graphics, graphics.guiWidth(), graphics.guiHeight());
            }
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // Runs before any LightFx drawing in this frame.
        LightFx.ensureTextures();
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // Taking milliseconds modulo 1,000,000 keeps t exact as a float. The animations jump once
        // every 1000 seconds when it wraps.
        float t = Util.getMillis() % 1_000_000L;
        Font font = mc.font;

        // 1) the technical veil over the whole screen (darkening + edge frames + sweep)
        veil(graphics, w, h);

        // 2) per-entity energy auras in world space
        auras(graphics, mc, w, h);

        // 3) the assessment reticle, drawn ADDITIVELY so it reads as emitted light over the world
        graphics.flush();
        // The flush just above ends the normal-blend batch so the veil and fills are not drawn
        // additively.
        LightFx.beginAdditive();
        reticle(graphics, w, h, t);
        LightFx.endAdditive(graphics);

        graphics.flush();
        // The tear is drawn after the light layers but before the text, so readouts and the result
        // window stay on top of the bands.
        if (AssessMode.glitching()) {
            glitch(graphics, w, h);
        }

        // 4) data, telemetry, locked target, and the finished result window
        readouts(graphics, font, w, h, t);
        lockedTarget(graphics, font, mc, w, h, t);
        AssessResultPayload result = AssessMode.result();
        if (result != null) {
            window(graphics, font, result, w, h);
        }

        // Leaves blending disabled for whatever renders after this overlay.
        RenderSystem.disableBlend();
    }

    // -- the glitch: the screen tearing apart in coloured bands --

    private static void glitch(GuiGraphics graphics, int w, int h) {
        float g = AssessMode.glitch();
        int bands = 14;
        // Band height is at least 2 px. With h = 240 it is 17, so 14 bands cover 238 px.
        int bh = Math.max(2, h / bands);
        long seed = Util.getMillis() / 60L; // re-roll every 60 ms
        for (int i = 0; i < bands; i++) {
            // Masking to 31 bits keeps the hash non-negative, so the remainders below stay in
            // range. For example, (hash >> 4) % 41 is 0..40.
            long hash = (seed * 31L + i * 0x9E3779B1L) & 0x7fffffffL;
            // Low two bits of zero skip the band, which drops about one band in four.
            if ((hash & 3) == 0) {
                continue; // leave some bands intact so it tears rather than blanks
            }
            int y = i * bh;
            // Example: a remainder of 35 with g = 0.5 gives (35 - 20) * 0.5 = 7 px to the right.
            int shift = (int) (((hash >> 4) % 41 - 20) * g); // horizontal tear, widens with glitch
            int a = Mth.clamp(Math.round(g * (40 + (int) ((hash >> 12) % 90))), 0, 255);
            // Surviving even hashes have low bits 10 and get BLUE. Odd hashes get ALERT.
            int col = (hash & 1) == 0 ? BLUE : ALERT;
            graphics.fill(shift, y, w + shift, y + bh, (a << 24) | col);
        }
        // a white flash band that rises and brightens as the glitch strengthens
        int flash = Mth.clamp(Math.round(g * g * 200.0F), 0, 255);
        if (flash > 4) {
            // The flash sits at the bottom edge when g = 0 and at the top when g = 1.
            int y = Math.round((1.0F - g) * h);
            graphics.fill(0, y, w, y + Math.max(2, bh / 2), (flash << 24) | 0xFFFFFF);
        }
    }

    // -- the veil: the surface becomes a technical monitor --

    private static void veil(GuiGraphics graphics, int w, int h) {
        // overall darkening so the overlay reads against the world
        int alpha = Mth.clamp(Math.round(51F * 0.8F), 0, 255);
        // The alpha works out to round(40.8) = 41.
        graphics.fill(0, 0, w, h, (alpha << 24) | VEIL);

        // a handful of nested translucent frames darkening towards the edges
        int rings = 7;
        // Each ring is 1/14 of the width thick, so seven rings reach the centre. Overlapping rings
        // stack, which makes the edges darkest.
        int inset = Math.max(1, w / (rings * 2));
        int vInset = Math.max(1, h / (rings * 2));
        // The alpha works out to round(13.75) = 14 per ring.
        int bloom = Mth.clamp(Math.round(55F * 0.25F), 0, 255);
        for (int i = 0; i < rings; i++) {
            int x = i * inset;
            int y = i * vInset;
            int c = (bloom << 24) | VEIL;
            // The left and right strips span the ring's full height, and the top and bottom strips
            // fit between them, so no corner is painted twice within one ring.
            graphics.fill(x, y, x + inset, h - y, c);
            graphics.fill(w - x - inset, y, w - x, h - y, c);
            graphics.fill(x + inset, y, w - x - inset, y + vInset, c);
            graphics.fill(x + inset, h - y - vInset, w - x - inset, h - y, c);
        }

        // a slow cold scanline sweeping down the veil
        long period = 3200L;
        // s is the fraction of the 3.2 s period, so the line moves from the top to the bottom in
        // 3.2 s.
        float s = ((Util.getMillis() % period)) / (float) period;
        int sy = Math.round(s * h);
        graphics.fill(0, sy, w, sy + 1, 0x286FD8FF);

        // a fine static scanline texture so the veil reads as a monitor
        for (int y = 0; y < h; y += 4) {
            graphics.fill(0, y, w, y + 1, 0x0A2E9BD8);
        }
    }

    // -- per-entity energy auras: sized by ep on a log scale, red when dangerous --

    private static void auras(GuiGraphics graphics, Minecraft mc, int w, int h) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Matrix4f proj = mc.gameRenderer.getProjectionMatrix(mc.options.fov().get());
        // The conjugate of the camera's unit quaternion is its inverse rotation. The translation
        // is handled in project by subtracting the camera position.
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
        Vec3 camPos = camera.getPosition();
        // Flooring at 1 keeps the divisor log10(1 + playerEp) at least log10(2), so it is never
        // zero.
        double playerEp = Math.max(1.0, AssessMode.playerEp());

        // The projection result for each entity is written into this one array.
        float[] scratch = new float[3];
        graphics.flush();
        LightFx.beginAdditive();
        for (LivingEntity entity : mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(AURA_RANGE))) {
            if (entity == mc.player || !entity.isAlive()) {
                continue;
            }
            double ep = AssessMode.epOf(entity.getId());
            // A negative ep means there is no value for this entity, so it gets no aura.
            if (ep < 0) {
                continue;
            }
            Vec3 feet = entity.position();
            // Projects the point at mid-height of the bounding box. Entities behind the camera are
            // skipped.
            if (!project(feet.add(0, entity.getBbHeight() * 0.5, 0), camPos, view, proj, w, h, scratch)) {
                continue;
            }
            // log scale relative to the player's own ep
            float relative = (float) (Math.log10(1.0 + Math.max(0.0, ep)) / Math.log10(1.0 + playerEp));
            float r = Mth.clamp(18.0F + relative * 46.0F, 14.0F, 130.0F);
            float depth = scratch[2];
            // A depth of 20 gives 0.5. Any depth of 60 or more hits the 0.25 floor below.
            float fp = (float) (1.0 / (1.0 + depth * 0.05)); // gentle perspective
            r *= Mth.clamp(fp, 0.25F, 1.0F);

            int col = AssessMode.dangerous(ep) ? ALERT : BLUE;
            // Two soft glows and a ring are layered, each scaled from the same r.
            LightFx.glow(graphics, scratch[0], scratch[1], r * 2.2F, col, 0.10F);
            LightFx.glow(graphics, scratch[0], scratch[1], r, col, 0.22F);
            LightFx.ring(graphics, scratch[0], scratch[1], r * 0.55F, col, 0.30F);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();
    }

    // -- the cursor reticle --

    private static void reticle(GuiGraphics graphics, int w, int h, float t) {
        float cx = w / 2.0F;
        float cy = h / 2.0F;
        // The radius is 11.5% of the shorter screen side.
        float radius = Math.min(w, h) * 0.115F;
        float scan = AssessMode.scan();

        // two rotating luminous arcs and a faint outer ring
        LightFx.arc(graphics, cx, cy, radius, t * 0.03F, 118, 2.4F, BLUE, 0.55F);
        LightFx.arc(graphics, cx, cy, radius, t * 0.03F + 180, 118, 2.4F, BLUE, 0.55F);
        LightFx.ring(graphics, cx, cy, radius * 1.22F, BLUE_DEEP, 0.20F);

        // four luminous hash marks around the centre
        for (int i = 0; i < 4; i++) {
            float angle = i * 90.0F;
            // Each mark starts 0.34 radius from the centre and is 0.30 radius long.
            float inner = radius * 0.34F;
            float len = radius * 0.30F;
            float rad = angle * ((float) Math.PI / 180.0F);
            LightFx.ray(graphics, cx + Mth.cos(rad) * inner, cy + Mth.sin(rad) * inner,
                    len, 2.0F, angle, BLUE, 0.7F);
        }

        // bright core pip
        LightFx.glow(graphics, cx, cy, 4.0F, 0xFFFFFF, 0.8F);

        // a completion sweep ring around the reticle, fading out after the result arrives
        float holdFade = 1.0F;
        if (AssessMode.result() != null) {
            // The ring holds full strength for 900 ms after the result, then fades over 450 ms. At
            // 1125 ms, holdFade is 1 - 225/450 = 0.5.
            holdFade = 1.0F - Mth.clamp((Util.getMillis() - AssessMode.resultAt() - 900L) / 450.0F, 0.0F, 1.0F);
        }
        if (scan > 0 && holdFade > 0) {
            float sr = radius * 1.42F;
            LightFx.arc(graphics, cx, cy, sr, 0, 359 * 1.0F, 6.5F, BLUE_DEEP, 0.30F * holdFade);
            // The bright arc's length grows with scan progress, up to 359 at scan = 1, over a dim
            // full-circle track.
            LightFx.arc(graphics, cx, cy, sr, -90, 359 * scan, 6.5F, 0xFFFFFF, 0.95F * holdFade);
            LightFx.arc(graphics, cx, cy, sr, -90, 359 * scan, 13.0F, BLUE, 0.30F * holdFade);
        }
    }

    // -- corner data readouts --

    private static void readouts(GuiGraphics graphics, Font font, int w, int h, float t) {
        int margin = 26;
        line(graphics, font, margin, 24, Component.translatable("greatsage.assess.mode").getString(), 190, BLUE);

        String epLine = Component.translatable("greatsage.assess.ep", format(AssessMode.playerEp())).getString();
        line(graphics, font, margin, 34, epLine, 150, BLUE_DEEP);

        LivingEntity target = AssessMode.target();
        String state;
        // The state key is chosen in priority order: no target, then a finished result, then an
        // obstacle, then scanning.
        if (target == null) {
            state = "greatsage.assess.idle";
        } else if (AssessMode.result() != null) {
            state = "greatsage.assess.done";
        } else {
            state = switch (AssessMode.obstacle()) {
                case "hold" -> "greatsage.assess.hold";
                case "far" -> "greatsage.assess.far";
                default -> "greatsage.assess.scanning";
            };
        }
        String text = Component.translatable(state).getString();
        // Only the hold and far keys count as warnings.
        boolean warn = state.endsWith("hold") || state.endsWith("far");
        int col = warn ? ALERT : BLUE;
        // Warnings pulse between alpha 120 and 210. |sin(t/260)| repeats about every 817 ms.
        int alpha = warn ? Math.round(120 + 90 * Math.abs(Mth.sin(t / 260.0F))) : 190;
        line(graphics, font, margin, h - 34, text, alpha, col);
    }

    // -- the locked target: corner brackets + identity label --

    private static void lockedTarget(GuiGraphics graphics, Font font, Minecraft mc, int w, int h, float t) {
        LivingEntity target = AssessMode.target();
        if (target == null) {
            return;
        }
        Camera camera = mc.gameRenderer.getMainCamera();
        Matrix4f proj = mc.gameRenderer.getProjectionMatrix(mc.options.fov().get());
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
        Vec3 camPos = camera.getPosition();
        float[] scratch = new float[3];
        float[] top = new float[3];
        // Both the feet and the head must project, or nothing is drawn.
        if (!project(target.position(), camPos, view, proj, w, h, scratch)
                || !project(target.position().add(0, target.getBbHeight(), 0), camPos, view, proj, w, h, top)) {
            return;
        }
        float cx = (scratch[0] + top[0]) * 0.5F;
        float cy = (scratch[1] + top[1]) * 0.5F;
        // bodyHeight is the target's height in screen pixels.
        float bodyHeight = Math.abs(scratch[1] - top[1]);
        // boxH and boxW are half-extents from the centre. A 100 px body gives boxH 60, so the
        // brackets span 120 px once closed.
        float boxH = Math.max(9.0F, bodyHeight * 0.6F);
        // The box width follows the hitbox aspect. The height is floored at 0.3 to avoid tiny
        // divisors, and the result is kept between 0.35 and 1.6 of boxH.
        float boxW = Mth.clamp(boxH * (target.getBbWidth() / Math.max(0.3F, target.getBbHeight())),
                boxH * 0.35F, boxH * 1.6F);

        float scan = AssessMode.scan();
        boolean done = AssessMode.result() != null;
        int col = done ? 0xFFFFFF : BLUE;
        // brackets tighten as the scan completes
        float open = 1.0F + (1.0F - scan) * 0.35F;
        float bw = boxW * open;
        float bh = boxH * open;
        float arm = Mth.clamp(boxH * 0.42F, 5.0F, 14.0F);

        graphics.flush();
        LightFx.beginAdditive();
        // four luminous corner brackets
        for (int i = 0; i < 4; i++) {
            // Bit 0 picks the left or right side and bit 1 picks the top or bottom, so i = 0..3
            // covers all four corners.
            float sx = (i & 1) == 0 ? -1 : 1;
            float sy = (i & 2) == 0 ? -1 : 1;
            float px = cx + sx * bw;
            float py = cy + sy * bh;
            // Each arm is shifted half an arm toward the box on its own axis. Angle 0 gives the
            // horizontal arm and 90 the vertical one.
            LightFx.beam(graphics, px - sx * arm / 2.0F, py, arm, 2.0F, 0, col, 0.85F);
            LightFx.beam(graphics, px, py - sy * arm / 2.0F, arm, 2.0F, 90, col, 0.85F);
        }
        // the scanning line sweeping down the body while measuring
        if (!done && scan > 0) {
            // The line travels from cy - bh to cy + bh once every 1100 ms.
            float sweep = (t % 1100.0F) / 1100.0F;
            float y = cy - bh + sweep * bh * 2.0F;
            LightFx.beam(graphics, cx, y, bw * 2.0F, 1.6F, 0, BLUE, 0.55F);
            LightFx.glow(graphics, cx, y, boxW * 2.4F, 8.0F, BLUE, 0.14F);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();

        // identity label above the brackets
        String name = target.getName().getString();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The label is placed 11 px above the top bracket.
        pose.translate(cx, cy - bh - 11.0F, 0);
        pose.scale(0.75F, 0.75F, 1.0F);
        int tw = font.width(name);
        // The width is measured in unscaled font units inside the scaled pose, so -tw/2 centres
        // the name on cx.
        graphics.drawString(font, name, -tw / 2, 0, 0xDC000000 | col, true);
        pose.popPose();
    }

    // -- result window --

    private static void window(GuiGraphics graphics, Font font, AssessResultPayload result, int w, int h) {
        // The window fades in over 320 ms. It is skipped while alpha is below 8, which is about
        // the first 10 ms.
        float open = Mth.clamp((Util.getMillis() - AssessMode.resultAt()) / 320.0F, 0.0F, 1.0F);
        int a = Mth.clamp(Math.round(open * 255.0F), 0, 255);
        if (a < 8) {
            return;
        }

        // The panel is at most 168 px or a third of the screen wide, sits 18 px from the right
        // edge and starts 16% down.
        int panelW = Math.min(168, w / 3);
        int x = w - panelW - 18;
        int y = Math.round(h * 0.16F);
        int skills = Math.min(5, result.skills().size());
        // The row count is 2 on failure. Otherwise it is 5, plus up to 5 skills, plus a header row
        // if there are any skills, plus a "more" row when there are over five. Seven skills give
        // 12 rows and panelH 154.
        int rows = result.failed() ? 2 : (5 + skills + (result.skills().isEmpty() ? 0 : 1)
                + (result.skills().size() > 5 ? 1 : 0));
        // 11 px per row matches the step that row and balance return.
        int panelH = 22 + rows * 11;

        // glass panel with a cool frame
        graphics.fill(x, y, x + panelW, y + panelH, (Math.round(a * 0.82F) << 24) | VEIL);
        int frame = (a << 24) | (result.failed() ? ALERT : BLUE);
        graphics.fill(x, y, x + panelW, y + 1, frame);
        graphics.fill(x, y + panelH - 1, x + panelW, y + panelH, frame);
        graphics.fill(x, y, x + 1, y + panelH, frame);
        graphics.fill(x + panelW - 1, y, x + panelW, y + panelH, frame);

        // identity (shown even when the read failed)
        graphics.drawString(font, result.name(), x + 8, y + 8, (a << 24) | 0xFFFFFF, true);
        // Rows start 21 px below the panel top, under the name.
        int cy = y + 21;

        if (result.failed()) {
            cy = row(graphics, font, x, cy, a, Component.translatable("greatsage.assess.unreadable").getString(), "", ALERT);
            return;
        }

        if (!result.race().isEmpty()) {
            cy = row(graphics, font, x, cy, a, Component.translatable("greatsage.assess.race").getString(), result.race(), BLUE);
        }
        // ep with a balance gauge against the reader
        boolean dangerous = AssessMode.dangerous(result.ep());
        cy = row(graphics, font, x, cy, a, Component.translatable("greatsage.assess.epLabel").getString(),
                format(result.ep()), dangerous ? ALERT : BLUE);
        // This advances cy only when a gauge is drawn.
        cy = balance(graphics, x, cy, panelW, a, result.ep());
        // max health from the result
        cy = row(graphics, font, x, cy, a, Component.translatable("greatsage.assess.health").getString(),
                String.valueOf(Math.round(result.maxHealth())), BLUE_DEEP);

        if (!result.skills().isEmpty()) {
            cy = row(graphics, font, x, cy, a, Component.translatable("greatsage.assess.notable").getString(), "", BLUE_DEEP);
            int shown = 0;
            for (String entry : result.skills()) {
                // The post-increment check caps the list at five entries.
                if (shown++ >= 5) {
                    break;
                }
                // entries are "tier|name" or just "name"
                int sep = entry.indexOf('|');
                String tier = sep < 0 ? "" : entry.substring(0, sep);
                String name = sep < 0 ? entry : entry.substring(sep + 1);
                // Untiered entries pass an empty tier to tierColor.
                cy = row(graphics, font, x, cy, a, "·", name, AnnouncementOverlay.tierColor(tier));
            }
            if (result.skills().size() > 5) {
                cy = row(graphics, font, x, cy, a, "",
                        Component.translatable("greatsage.assess.more", result.skills().size() - 5).getString(), BLUE_DEEP);
            }
        }
    }

    private static int balance(GuiGraphics graphics, int x, int y, int panelW, int a, double targetEp) {
        double playerEp = AssessMode.playerEp();
        // A log ratio needs both values positive. Otherwise no gauge is drawn and no row height is
        // used.
        if (playerEp <= 0 || targetEp <= 0) {
            return y;
        }
        int barX = x + 8;
        int barW = panelW - 16;
        int barY = y + 1;
        // centre = parity; the marker shows where the target sits by log ratio (two decades each side)
        graphics.fill(barX, barY, barX + barW, barY + 3, (Math.round(a * 0.3F) << 24) | VEIL);
        graphics.fill(barX + barW / 2, barY - 1, barX + barW / 2 + 1, barY + 4, (Math.round(a * 0.7F) << 24) | 0xBFD9E8);
        double lr = Math.log10(targetEp / playerEp);
        // Four decades span the bar. A target 10× the player gives lr 1, so t is 0.75. At 100× or
        // more t is 1.0, and at 0.01× or less it is 0.
        float t = (float) Mth.clamp(0.5 + lr / 4.0, 0.0, 1.0);
        int marker = barX + Math.round(barW * t);
        int col = AssessMode.dangerous(targetEp) ? ALERT : BLUE;
        // The fill runs from the centre tick to the marker, whichever side the marker is on.
        graphics.fill(Math.min(barX + barW / 2, marker), barY, Math.max(barX + barW / 2, marker) + 1, barY + 3,
                (Math.round(a * 0.55F) << 24) | col);
        graphics.fill(marker - 1, barY - 2, marker + 2, barY + 5, (a << 24) | col);
        return y + 11;
    }

    private static int row(GuiGraphics graphics, Font font, int x, int y, int a, String label, String value, int col) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x + 8.0F, y, 0);
        pose.scale(0.75F, 0.75F, 1.0F);
        graphics.drawString(font, label, 0, 0, (Math.round(a * 0.55F) << 24) | BLUE_DEEP, false);
        if (!value.isEmpty()) {
            // The value starts 6 units past the label. Both are inside the scaled pose, so the gap
            // shrinks with the text.
            graphics.drawString(font, value, font.width(label) + 6, 0, (a << 24) | col, false);
        }
        pose.popPose();
        return y + 11;
    }

    private static void line(GuiGraphics graphics, Font font, int x, int y, String text, int a, int col) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(0.75F, 0.75F, 1.0F);
        // The alpha is clamped so callers can pass computed pulse values.
        graphics.drawString(font, text, 0, 0, (Mth.clamp(a, 0, 255) << 24) | col, true);
        pose.popPose();
    }

    /** Project a world point into GUI space. out = {guiX, guiY, viewDepth}. False when behind the camera. */
    private static boolean project(Vec3 world, Vec3 camera, Matrix4f view, Matrix4f proj, int w, int h, float[] out) {
        // Positions are made relative to the camera first, so the view matrix only needs the
        // rotation.
        Vector4f v = new Vector4f((float) (world.x - camera.x), (float) (world.y - camera.y),
                (float) (world.z - camera.z), 1.0F);
        view.transform(v);
        // In view space the camera looks down negative z, so positive depth means the point is in
        // front.
        float depth = -v.z;
        proj.transform(v);
        // Also rejects near-zero w, which would make the divide unstable. Points in front but
        // outside the screen still return true with off-screen coordinates.
        if (v.w <= 0.0001F || depth <= 0.0F) {
            return false;
        }
        float ndcX = v.x / v.w;
        float ndcY = v.y / v.w;
        out[0] = (ndcX * 0.5F + 0.5F) * w;
        // NDC y points up while GUI y grows downward, hence the flip.
        out[1] = (1.0F - (ndcY * 0.5F + 0.5F)) * h;
        out[2] = depth;
        return true;
    }

    private static String format(double value) {
        if (value >= 1_000_000) {
            // Locale.ROOT keeps a dot as the decimal mark. 2,500,000 gives "2.5M", 12,345 gives
            // "12.3k" and 842.4 gives "842".
            return String.format(Locale.ROOT, "%.1fM", value / 1_000_000);
        }
        if (value >= 1_000) {
            return String.format(Locale.ROOT, "%.1fk", value / 1_000);
        }
        return String.valueOf(Math.round(value));
    }
}
