package dev.lorvoza.greatsage.client;

import net.minecraft.client.Minecraft;

/**
 * The Great Sage's greetings. The line depends on the in-game time of day.
 */
final class SageGreeting {
    private SageGreeting() {
    }

    /** The greeting for the current in-game time. */
    static String forNow() {
        long time = worldTime();

        // The ranges are 0–5999, 6000–11999, 12000–17999 and 18000–23999 ticks.
        if (time < 6000) {
            return "voice.ohayou";
        }
        if (time < 12000) {
            return "voice.konnichiwa";
        }
        if (time < 18000) {
            return "voice.konbanwa";
        }

        return "voice.oyasumi";
    }

    /** The world's day time wrapped into a single 24000-tick day; 8000 when no level is loaded. */
    private static long worldTime() {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null) {
            // With no level, 8000 selects the second greeting.
            return 8000;
        }

        // floorMod keeps the result in 0..23999 even for a negative day time.
        return Math.floorMod(minecraft.level.getDayTime(), 24000L);
    }
}
