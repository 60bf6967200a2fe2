package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.client.voice.VoiceInput;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The sage's voice indicator in the bottom-left corner. The core itself is
 * drawn by {@link SageCore}; this class adds the listening clock and pulse,
 * the thinking sweep, and the dialogue beside it.
 */
public final class VoiceHud {
    /** Fade-in after a voice state change, ms. */
    private static final float FADE_MS = 260f;

    private VoiceHud() {
    }

    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Hidden whenever a screen is open or there is no player.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        VoiceInput.State state = VoiceInput.state();
        // While asleep, only show up when the sage has something to say.
        boolean speaking = SageDialogue.active();
        if (state == VoiceInput.State.ASLEEP && !speaking) {
            return;
        }
        float since = Util.getMillis() - VoiceInput.stateSince();
        // Asleep with dialogue shows at full alpha at once; other states fade in over FADE_MS from
        // their last change.
        float alpha = state == VoiceInput.State.ASLEEP ? 1f
            : Mth.clamp(since / FADE_MS, 0f, 1f);
        if (alpha < 0.02f) {
            return;
        }
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The ring sits in the bottom-left corner, sized relative to the screen.
        float min = Math.min(width, height);
        float radius = min * 0.055f;
        float cx = radius + 18f;
        float cy = height - radius - 18f;
        // The modulo keeps the millisecond count small enough for float precision in the animation
        // phases.
        float time = Util.getMillis() % 1_000_000L;
        LightFx.ensureTextures();
        // Flushing before and after keeps the additive blend from mixing with earlier or later GUI
        // draws.
        graphics.flush();
        LightFx.beginAdditive();
        // Full brightness only while listening.
        float present = state == VoiceInput.State.LISTENING ? 1f : 0.72f;
        SageCore.render(graphics, cx, cy, radius, time, 1.0f, alpha * present, SageCore.SAGE_DEEP, 0f);
        if (state == VoiceInput.State.LISTENING) {
            // Clock fill: the remaining listening window as a white arc around the ring.
            float left = VoiceInput.window();
            if (left > 0f) {
                // 359.9 rather than 360, likely so a full arc never collapses to an empty one;
                // left is taken as a 0 to 1 fraction starting from the top.
                LightFx.arc(graphics, cx, cy, radius * 1.5f, -90f, 359.9f * left, 2.6f, SageCore.WHITE, alpha * 0.9f);
            }
            float pulse = (time % 1300f) / 1300f;
            LightFx.arc(graphics, cx, cy, radius * (1.5f + pulse * 0.9f), 0f, 359.9f, 1.8f,
                SageCore.SAGE, alpha * 0.35f * (1f - pulse));
        } else if (state == VoiceInput.State.THINKING) {
            // A quarter arc spinning around the ring.
            float sweep = (time % 900f) / 900f * 360f;
            LightFx.arc(graphics, cx, cy, radius * 1.5f, sweep, 90f, 2.6f, SageCore.WHITE, alpha * 0.85f);
        }
        LightFx.endAdditive(graphics);
        graphics.flush();
        // The sage's dialogue, up and to the right of the ring.
        SageDialogue.render(graphics, cx + radius * 1.7f, cy - radius * 1.6f, alpha);
    }

}
