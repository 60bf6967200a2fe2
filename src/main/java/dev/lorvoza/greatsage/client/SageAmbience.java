/*
 * Keeps a single looping ambient sound playing and eases its volume toward a target instead of
 * switching it. set records the wanted state and when it changed, and starts the loop when turned
 * on. Each tick, the loop reads that shared state to fade in or out, then stops itself and clears
 * the field once a fade-out ends. stop cuts the sound at once.
 */
package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageSounds;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** One ambient menu loop that eases in and out instead of cutting. */
public final class SageAmbience {
    private static final float FADE_MS = 700f;
    private static final float FLOOR = 0f, CEILING = 0.35f;

    private static @Nullable Loop loop;
    private static boolean wanted;
    private static long changedAt;

    private SageAmbience() {}

    /**
     * Does nothing unless the state changes. Turning off leaves the loop to fade. Turning on plays
     * only when the configured id is non-blank and resolves to a sound, and never starts a second
     * loop.
     */
    public static void set(boolean on) {
        if (wanted == on) return;
        wanted = on;
        changedAt = Util.getMillis();
        if (!on) return;
        String id = GreatSageConfig.MENU_AMBIENCE.get().trim();
        if (id.isEmpty()) return;
        var sound = GreatSageSounds.get(id);
        if (sound == null) return;
        if (loop == null) {
            loop = new Loop(sound);
            Minecraft.getInstance().getSoundManager().play(loop);
        }
    }

    public static void stop() {
        wanted = false;
        if (loop != null) {
            Minecraft.getInstance().getSoundManager().stop(loop);
            loop = null;
        }
    }

    private static float target() {
        if (!wanted) return FLOOR;
        // With the volume setting at 0.5, this gives 0 + 0.35 × 0.5 = 0.175.
        return FLOOR + (CEILING - FLOOR) * GreatSageConfig.VOLUME.get().floatValue();
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private Loop(SoundEvent sound) {
            super(sound, SoundSource.AMBIENT, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.volume = 0f;
            this.relative = true; // not positioned in the world
        }

        /** Starts at zero volume and fades in, so the sound engine must not skip it as silent. */
        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            // Runs from 0 to 1 over 700 ms after the last change; at 350 ms it is 0.5.
            float ramp = Math.min(1f, (Util.getMillis() - changedAt) / FADE_MS);
            float target = target();
            volume = wanted ? target * ramp : target + (volume - target) * (1f - ramp);
            if (!wanted && ramp >= 1f) {
                stop();
                SageAmbience.loop = null;
            }
        }
    }
}
