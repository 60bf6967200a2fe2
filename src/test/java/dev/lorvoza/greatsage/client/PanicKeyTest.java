/*
 * Puts a ceremony announcement and a sage answer on screen together, then checks that one press of
 * the panic key empties the drawn frame, leaves the announcement manager idle and puts voice input
 * to sleep.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.voice.VoiceInput;

import java.util.List;

import org.junit.jupiter.api.Test;

class PanicKeyTest extends HostTest {
    @Test
    void panicKeyStopsTheAnnouncementAndTheSagesReply() {
        // Five ticks let both the ceremony banner and the answer subtitle start drawing before the
        // first check.
        play("/greatsage grant tensura:great_sage", "/greatsage ceremony true_demon_lord", "/sage what is my ep", "tick 5");
        String drawn = String.join(" ", host.frame());
        assertTrue(drawn.contains("TRUE DEMON LORD") && drawn.contains("Answer"), drawn);

        play("key panic");
        assertEquals(List.of(), host.frame());
        assertFalse(AnnouncementManager.busy());
        assertEquals(VoiceInput.State.ASLEEP, VoiceInput.state());
    }
}
