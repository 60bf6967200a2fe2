package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class TipGatesTest extends HostTest {
    private static final String WATER = "Notice: water lies behind this block.";
    private static final String FIRE = "Warning: you are on fire.";
    private static final String POISON = "Warning: poison is circulating in your body.";

    @Test
    void oneTipAtATimeAfterTheQuietFloorItsOwnCooldownAndUpToItsCap() {
        // Three situations at once: water behind the block ahead (every 90 s, 6 at most), fire (every 40 s) and
        // poison (every 60 s).
        play("/greatsage grant tensura:great_sage", "/setblock ~ ~ ~ minecraft:fire",
                "/setblock ~ ~1 ~2 minecraft:stone", "/setblock ~ ~1 ~3 minecraft:water");
        // 100,000 ticks outlasts the 11,000-tick run, so the poison stays throughout.
        host.player.addEffect(new MobEffectInstance(MobEffects.POISON, 100_000, 0));

        List<String> said = new ArrayList<>();
        List<Integer> at = new ArrayList<>();
        String showing = null;
        for (int tick = 0; tick < 11_000; tick++) {
            host.tick(1);
            String frame = String.join(" ", host.frame());
            // A tip counts once while shown; the next one can count only after it leaves the
            // frame.
            if (showing != null && !frame.contains(showing)) showing = null;
            for (String tip : List.of(WATER, FIRE, POISON)) {
                // If two tips appear in the same frame, the first in list order is recorded.
                if (showing == null && frame.contains(tip)) {
                    said.add(tip);
                    at.add(tick);
                    showing = tip;
                }
            }
        }

        // First in order each time; fire is not back before its 40 s, and water stops at 6.
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 6; i++) expected.addAll(List.of(WATER, FIRE, POISON));
        // Six rounds of all three, then water has reached its cap of 6 and fire comes next: 19
        // tips in all.
        expected.add(FIRE);
        assertEquals(expected, said);
        // The quiet floor: 600 ticks between any two tips, on the once-a-second poll.
        for (int i = 1; i < at.size(); i++) {
            int gap = at.get(i) - at.get(i - 1);
            // At least the 600-tick floor, plus under 20 ticks of lag from the once-a-second poll.
            assertTrue(gap >= 600 && gap < 620, "gap " + gap + " in " + at);
        }
    }
}
