package dev.lorvoza.greatsage.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.SageArchive;
import dev.lorvoza.greatsage.network.AssessResultPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

class VoiceGrammarTest extends HostTest {
    private static void heard(String utterance, String command, String argument) {
        VoiceGrammar.Match match = VoiceGrammar.parse(utterance, host.localPlayer);
        assertEquals(command + "/" + argument, match == null ? "none" : match.command().id() + "/" + match.argument(), utterance);
    }

    @Test
    void exactPhraseWinsThenTheLongestAndSlotsTakeTheLeftoverWords() {
        heard("what is my ep", "my_ep", "");
        heard("stop listening", "sleep", "");
        heard("turn off battle mode", "battle_mode_off", "");
        heard("please stop the analysis now", "analysis_stop", "");
        heard("analyse drain", "analyse", "drain");
        heard("how much does drain cost", "skill_cost", "drain");
        heard("drain is complete", "skill_mastered", "drain");
        heard("how well do i know water blade", "skill_mastery", "water blade");
        assertNull(VoiceGrammar.parse("blorp", host.localPlayer));
    }

    @Test
    void tellMeAboutNamesASkillOrAnArchivedCreature() {
        play("/greatsage grant tensura:drain");
        SageArchive.record(new AssessResultPayload("minecraft:pig", "Pig", "", 1000, 10, List.of()));
        heard("tell me about drain", "what_skill", "drain");
        heard("tell me about pig", "about_species", "pig");
        heard("tell me about blorp", "what_skill", "blorp");
    }

    @Test
    void wakeWordsAreStrippedAsWholeWords() {
        assertEquals("what is my EP", VoiceGrammar.stripWake("Great Sage, what is my EP"));
        assertEquals("", VoiceGrammar.stripWake("sage"));
        assertEquals("sagebrush grows", VoiceGrammar.stripWake("sagebrush grows"));
        assertEquals("do i have great sage", VoiceGrammar.stripWake("do i have great sage")); // only an opening one
        assertFalse(VoiceGrammar.isWake("sagebrush grows"));
        assertTrue(VoiceGrammar.isWake("hey wise one"));
        heard("great sage what is my ep", "my_ep", "");
        assertNull(VoiceGrammar.parse("great sage", host.localPlayer));
    }
}
