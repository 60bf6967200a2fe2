/*
 * Sends typed /sage requests and checks each reply: the usage text, an EP answer written as
 * NumberSpeech writes it, marking a spot and asking for it after moving away, and the reply to an
 * unknown request.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.voice.NumberSpeech;
import dev.lorvoza.greatsage.voice.VoiceCommand;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class VoiceConsoleTest extends HostTest {
    @Test
    void typedRequestsAreAnsweredOnTheClientOrByTheServer() {
        // /sage alone prints the usage with the number of known requests.
        play("/greatsage grant tensura:great_sage", "/sage");
        assertTrue(printed().contains("[chat] Usage: /sage <request>. " + VoiceCommand.count() + " requests are understood."));

        play("/sage what is my ep");
        // The expected number is the server player's max EP, written the same way the reply writes
        // it.
        String ep = NumberSpeech.written(EnergyHelper.getMaxEP(host.player));
        assertTrue(Subtitle.shown(host, "Answer: your existence value is " + ep + " EP."), host.frame().toString());

        // Kept before marking, so the later answer can be compared with it.
        BlockPos marked = host.player.blockPosition();
        play("/sage mark this spot");
        assertTrue(Subtitle.shown(host, "Understood. This place is recorded."), host.frame().toString());
        // Moving away means the answer must come from the mark, not from where the player stands.
        host.player.moveTo(40.5, 70, -12.5, 0f, 0f);
        play("tick 1", "/sage where is the place i marked");
        assertTrue(Subtitle.shown(host, "Answer: the coordinates are " + marked.getX() + " " + marked.getY() + " " + marked.getZ() + "."),
                host.frame().toString());

        play("/sage blorp");
        assertTrue(Subtitle.shown(host, "Negative: the request was not recognized. Please repeat it."), host.frame().toString());
    }
}
