package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.client.voice.VoiceInstall;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Progress of the voice engine's download, shown as a small panel with a bar in the bottom-right
 * corner of the screen. A finished download stays visible briefly; a failed one stays until the
 * phase changes.
 */
public final class VoiceInstallOverlay implements LayeredDraw.Layer {

    private static final int WIDTH = 132;
    private static final int HEIGHT = 3;
    private static final int MARGIN = 8;
    /** How long the panel stays after the download is done. */
    private static final long LINGER_MS = 6000;

    private static final int SAGE = 0xDFFCEC;
    private static final int SAGE_DEEP = 0x8FE9C0;
    private static final int RAIL = 0x2E5C4C;
    private static final int BACKDROP = 0x03110C;
    private static final int ALERT = 0xFF6A4A;

    @Override
    public void render(GuiGraphics gfx, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        draw(gfx, mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /** Draws the panel in the bottom-right corner of a screen of the given size. */
    public static void draw(GuiGraphics gfx, Minecraft mc, int sw, int sh) {
        // Only IDLE hides the panel outright; DONE hides after LINGER_MS, and FAILED stays until
        // the phase changes.
        VoiceInstall.Phase phase = VoiceInstall.phase();
        if (phase == VoiceInstall.Phase.IDLE) {
            return; // no download in flight
        }
        boolean failed = phase == VoiceInstall.Phase.FAILED;
        if (phase == VoiceInstall.Phase.DONE
                && System.currentTimeMillis() - VoiceInstall.doneAt() > LINGER_MS) {
            return; // a little green, then gone
        }

        Font font = mc.font;
        // Clamped so a reported value outside 0..100 cannot overdraw or invert the bar.
        int percent = Mth.clamp(VoiceInstall.percent(), 0, 100);
        Component label = failed ? Component.translatable("greatsage.voice.install.bar.failed")
                : phase == VoiceInstall.Phase.DONE ? Component.translatable("greatsage.voice.install.bar.done")
                : Component.translatable("greatsage.voice.install.bar", percent);

        // Wide enough for the full label: nothing wraps, so a message that outgrew the panel
        // would run off the screen edge instead.
        int w = Math.max(WIDTH, font.width(label)) + 12;
        // Text row of 9, bar of HEIGHT 3, and 13 of padding give a 25-pixel panel.
        int h = 9 + HEIGHT + 13; // label + bar + padding
        int x = sw - w - MARGIN;
        int y = sh - h - MARGIN;

        // The high byte is alpha; OR-ing it onto the RGB constants gives a translucent backdrop
        // and a fainter top rule.
        gfx.fill(x, y, x + w, y + h, BACKDROP | 0xBB000000);
        gfx.fill(x, y, x + w, y + 1, SAGE_DEEP | 0x66000000);
        gfx.drawString(font, label, x + 6, y + 5, 0xFF000000 | (failed ? ALERT : SAGE), false);

        int bx = x + 6;
        // The bar starts 17 below the panel top, under the label drawn at y + 5.
        int by = y + 9 + 8;
        int bw = w - 12;
        gfx.fill(bx, by, bx + bw, by + HEIGHT, RAIL | 0xFF000000);
        if (!failed) {
            // For example, a 132-wide bar at 40% fills round(52.8) = 53 pixels; DONE always fills
            // the full width.
            int fill = phase == VoiceInstall.Phase.DONE ? bw : Math.round(bw * percent / 100f);
            if (fill > 0) {
                gfx.fill(bx, by, bx + fill, by + HEIGHT, SAGE_DEEP | 0xFF000000);
                // A bright tip of at most 2 pixels marks the leading edge, clamped so it never
                // starts left of the bar.
                gfx.fill(bx + Math.max(0, fill - 2), by, bx + fill, by + HEIGHT, SAGE | 0xFF000000);
            }
        } else {
            // A failed download fills the whole bar in the alert colour.
            gfx.fill(bx, by, bx + bw, by + HEIGHT, ALERT | 0xFF000000);
        }
    }
}
