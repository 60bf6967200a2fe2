/*
 * Checks the voice path from spoken words to a command. VoiceGrammar.parse turns an utterance into
 * a command id and an argument, and stripWake and isWake handle the opening wake phrase.
 * VoiceSpeech, VoiceInput and VoiceInstall are driven through their private members, because the
 * host has no microphone. voiceFiles prepares the library folder and the English model folder, and
 * clears the probe time; each test that reaches VoiceSpeech calls it first.
 */
package dev.lorvoza.greatsage.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.client.SageArchive;
import dev.lorvoza.greatsage.network.AssessResultPayload;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.vosk.Model;
import org.vosk.Recognizer;

class VoiceGrammarTest extends HostTest {
    /**
     * The expected and the actual result are both formatted as command/argument, with "none" for a
     * null match. One assertEquals then catches both a missing match and a wrong slot, and shows
     * the utterance on failure.
     */
    private static void heard(String utterance, String command, String argument) {
        VoiceGrammar.Match match = VoiceGrammar.parse(utterance, host.localPlayer);
        assertEquals(command + "/" + argument, match == null ? "none" : match.command().id() + "/" + match.argument(), utterance);
    }

    @Test
    void exactPhraseWinsThenTheLongestAndSlotsTakeTheLeftoverWords() {
        heard("what is my ep", "my_ep", "");
        heard("stop listening", "sleep", "");
        heard("turn off battle mode", "battle_mode_off", "");
        // Extra words around the phrase ("please", "the", "now") still match.
        heard("please stop the analysis now", "analysis_stop", "");
        heard("analyse drain", "analyse", "drain");
        heard("how much does drain cost", "skill_cost", "drain");
        heard("drain is complete", "skill_mastered", "drain");
        // A slot can take several leftover words, here both words of "water blade".
        heard("how well do i know water blade", "skill_mastery", "water blade");
        // Words that match no phrase give null, not a fallback command.
        assertNull(VoiceGrammar.parse("blorp", host.localPlayer));
    }

    @Test
    void tellMeAboutNamesASkillOrAnArchivedCreature() {
        play("/greatsage grant tensura:drain");
        // Archiving a pig assessment makes "pig" a known creature for the about_species case.
        SageArchive.record(new AssessResultPayload("minecraft:pig", "Pig", "", 1000, 10, List.of()));
        heard("tell me about drain", "what_skill", "drain");
        heard("tell me about pig", "about_species", "pig");
        // A name that is neither a held skill nor an archived creature still falls back to
        // what_skill.
        heard("tell me about blorp", "what_skill", "blorp");
    }

    @Test
    void wakeWordsAreStrippedAsWholeWords() {
        assertEquals("what is my EP", VoiceGrammar.stripWake("Great Sage, what is my EP"));
        assertEquals("", VoiceGrammar.stripWake("sage"));
        // "sagebrush" only starts with "sage", so it stays as it is.
        assertEquals("sagebrush grows", VoiceGrammar.stripWake("sagebrush grows"));
        assertEquals("do i have great sage", VoiceGrammar.stripWake("do i have great sage")); // only an opening one
        assertFalse(VoiceGrammar.isWake("sagebrush grows"));
        assertTrue(VoiceGrammar.isWake("hey wise one"));
        // parse strips the wake words itself.
        heard("great sage what is my ep", "my_ep", "");
        // Wake words with nothing after them parse to no command.
        assertNull(VoiceGrammar.parse("great sage", host.localPlayer));
    }

    /** A private member of the voice classes, for what the host cannot reach without a microphone. */
    private static <T extends AccessibleObject> T opened(T member) {
        // setAccessible lifts the private check, and the member is returned so the call can be
        // chained.
        member.setAccessible(true);
        return member;
    }

    /** The library (the test stand-in for Vosk) and the English model on disk, past the retry interval. */
    private static Path voiceFiles() throws Exception {
        Path lib = Files.createDirectories(VoiceSpeech.home().resolve("lib"));
        // createFile throws when the file already exists, and tests call voiceFiles more than
        // once, so the file is checked first.
        if (!Files.exists(lib.resolve("vosk-0.3.45.jar"))) Files.createFile(lib.resolve("vosk-0.3.45.jar"));
        Files.createDirectories(VoiceSpeech.home().resolve(VoiceLanguage.ENGLISH.folder()));
        // probedAt is static, so the receiver is null.
        opened(VoiceSpeech.class.getDeclaredField("probedAt")).setLong(null, 0);
        return lib;
    }

    @Test
    void pushToTalkWaitsForTheKeyThroughAPause() throws Exception {
        voiceFiles();
        // Automatic download is turned off so the test never fetches files.
        GreatSageConfig.VOICE_AUTO_DOWNLOAD.set(false);
        GreatSageConfig.VOICE_INPUT.set("pushToTalk");
        play("/greatsage grant tensura:great_sage");
        ((AtomicBoolean) opened(VoiceSpeech.class.getDeclaredField("RUNNING")).get(null)).set(true); // an open microphone
        @SuppressWarnings("unchecked")
        Queue<String> recognized = (Queue<String>) opened(VoiceSpeech.class.getDeclaredField("HEARD")).get(null);
        // The voice key stays held through the pause below.
        KeyMapping.set(host.mapping("voice").getKey(), true);
        host.tick(1);
        recognized.add("what is");
        host.tick(30); // a pause with the key still held
        // The key is still down, so the 30-tick pause has not ended listening.
        assertEquals(VoiceInput.State.LISTENING, VoiceInput.state());
        recognized.add("my ep");
        KeyMapping.set(host.mapping("voice").getKey(), false);
        // The answer shows that "what is" and "my ep" were joined into one utterance before
        // parsing.
        assertTrue(watch(100).contains("Answer: your existence"));
    }

    @Test
    void wordConfidencesAreAskedForAndRead() throws Exception {
        voiceFiles();
        VoiceSpeech.open("[]");
        // Opening the recognizer asks for word-level results.
        assertTrue(Recognizer.words);
        String result = "{\n  \"result\" : [{\n      \"conf\" : 0.300000,\n      \"word\" : \"what\"\n    }, {\n"
                + "      \"conf\" : 0.500000,\n      \"word\" : \"is\"\n    }],\n  \"text\" : \"what is\"\n}";
        // confidence averages the words' conf values: (0.3 + 0.5) / 2 = 0.4.
        assertEquals(0.4, (double) opened(VoiceSpeech.class.getDeclaredMethod("confidence", String.class)).invoke(null, result), 1e-9);
    }

    @Test
    void aRetryAfterNoMicrophoneKeepsTheLoadedModel() throws Exception {
        voiceFiles();
        assertFalse(VoiceSpeech.open("[]")); // no microphone here
        // The second call clears probedAt again, so the next probe is not held back.
        voiceFiles();
        assertEquals(VoiceSpeech.Status.READY, VoiceSpeech.status());
        // Model.open is still 1: the failed open and the retry loaded the model only once.
        assertEquals(1, Model.open);
    }

    @Test
    void theLibraryIsThereOnlyWithEachOfItsJars() throws Exception {
        Path lib = voiceFiles();
        Method hasLibrary = opened(VoiceInstall.class.getDeclaredMethod("hasLibrary", Path.class));
        Files.deleteIfExists(lib.resolve("jna-5.13.0.jar"));
        // hasLibrary needs every jar, so one missing jar makes the library count as absent.
        assertFalse((boolean) hasLibrary.invoke(null, VoiceSpeech.home())); // a first attempt stopped after one jar
        Files.createFile(lib.resolve("jna-5.13.0.jar"));
        assertTrue((boolean) hasLibrary.invoke(null, VoiceSpeech.home()));
    }
}
