package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

class VoiceLanguageScreenTest extends HostTest {
    @Test
    void asksOnceAndTheChoiceIsSavedAndUsed() throws Exception {
        // 90 ticks after the grant, the language prompt has not appeared yet.
        play("/greatsage grant tensura:great_sage", "tick 90");
        assertNull(host.mc.screen);
        // A tip spoken after the grant is the Sage mid-sentence, which restarts the quiet count.
        for (int i = 0; i < 200 && host.mc.screen == null; i++) {
            host.tick(1);
        }
        // Ten more ticks pass before the screen is checked and clicked.
        play("tick 10");
        VoiceLanguageScreen screen = assertInstanceOf(VoiceLanguageScreen.class, host.mc.screen);
        assertTrue(host.frame().contains("Voice Recognition"), host.frame().toString());

        // The third button, Español, sits one button step right of the panel's centre.
        host.click(screen.width / 2 + 94, screen.height / 2 + 23, 0);
        assertNull(host.mc.screen);
        assertTrue(printed().contains("[chat] Recognition language set to Español."));
        assertTrue(Files.readString(host.runDir.resolve("config/greatsage-client.toml")).contains("voiceLanguage = \"es\""));
        // The choice is also written to a file in the world's root folder.
        Path marker = host.server.getWorldPath(LevelResource.ROOT).normalize().resolve("greatsage-voice-language.txt");
        assertEquals("es", Files.readString(marker).trim());

        // Spanish wake words now call the sage: the wake word alone gets the standby reply.
        play("/sage gran sabio");
        assertTrue(Subtitle.shown(host, "Standing by."), host.frame().toString());

        // Asked only once: 150 more ticks and no prompt returns.
        play("tick 150");
        assertNull(host.mc.screen);
    }
}
