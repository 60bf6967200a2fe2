/*
 * Plays the /sageraphael screen through without help, recording each change of its last drawn line
 * and every sound taken. It then checks the card count, the first and last subtitles, six fail
 * sounds, and the shatter and skill sounds.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RaphaelScreenTest extends HostTest {
    @Test
    void sageRaphaelPlaysItsCardsAndClosesItself() {
        play("/sageraphael");
        assertInstanceOf(RaphaelScreen.class, host.mc.screen);
        // Escape and a click arrive before the loop; the screen must stay open through both, since
        // the loop only ends when the screen closes itself.
        host.mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0); // no way out but the end
        host.mc.screen.mouseClicked(10, 10, 0);
        List<String> subtitles = new ArrayList<>();
        List<String> sounds = new ArrayList<>();
        // At most 2400 ticks, or 120 seconds at 20 ticks a second; the loop ends sooner once the
        // screen is gone.
        for (int i = 0; i < 2400 && host.mc.screen != null; i++) {
            List<String> frame = host.frame();
            // The card's subtitle is the last text a frame draws.
            if (!frame.isEmpty() && (subtitles.isEmpty() || !subtitles.get(subtitles.size() - 1).equals(frame.get(frame.size() - 1)))) {
                // Recorded only when it differs from the last recorded line, so a card held for
                // many ticks counts once.
                subtitles.add(frame.get(frame.size() - 1));
            }
            sounds.addAll(host.takeSounds());
            host.tick(1);
        }
        assertNull(host.mc.screen, "the screen closes itself when the last card runs out");
        // 28 changes, indexed 0 to 27 in the two checks below.
        assertEquals(28, subtitles.size(), subtitles::toString);
        assertEquals(Component.translatable("greatsage.raphael.jouken").getString(), subtitles.get(0));
        assertEquals(Component.translatable("greatsage.raphael.seikou").getString(), subtitles.get(27));
        assertEquals(6, Collections.frequency(sounds, "greatsage:sfx.fail"), "six refusals: " + sounds);
        assertTrue(sounds.containsAll(List.of("greatsage:sfx.shatter", "greatsage:sfx.skill")), sounds::toString);
    }
}
