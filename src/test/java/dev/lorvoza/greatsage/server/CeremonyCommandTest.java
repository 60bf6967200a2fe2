package dev.lorvoza.greatsage.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;

import org.junit.jupiter.api.Test;

class CeremonyCommandTest extends HostTest {
    @Test
    void ceremonyPlaysOnTheClientAndAnUnknownTypeFails() {
        play("/greatsage ceremony true_demon_lord", "tick 10");
        assertTrue(host.frame().contains("TRUE DEMON LORD"), host.frame().toString());
        assertTrue(host.takeSounds().contains("greatsage:sfx.open"));
        play("/greatsage ceremony nope");
        assertTrue(printed().contains("[chat] Ceremonie inconnue : nope"));
    }
}
