package dev.lorvoza.greatsage.client.voice;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/**
 * The languages recognition can be installed for, each with its model
 * download, the size that download is held to, and its wake words.
 */
public enum VoiceLanguage {

    /**
     * The folder name is kept per language so that several models can be installed side by side;
     * the size is the exact length the download must have.
     */
    ENGLISH("en", "English", "model", "https://alphacephei.com/vosk/models/vosk-model-small-en-us-0.15.zip", 41_205_931,
            List.of("great sage", "wise one", "sage")),
    FRENCH("fr", "Français", "model-fr", "https://alphacephei.com/vosk/models/vosk-model-small-fr-0.22.zip",
            42_233_323, List.of("grand sage", "sage")),
    SPANISH("es", "Español", "model-es", "https://alphacephei.com/vosk/models/vosk-model-small-es-0.42.zip",
            39_817_833, List.of("gran sabio", "sabio"));

    private final String code;
    private final String label;
    /** Where the model is kept, one folder per language. */
    private final String folder;
    private final String url;
    /** The size the download is held to. */
    private final long size;
    /** The words that call the sage in this language. */
    private final List<String> wakeWords;

    VoiceLanguage(String code, String label, String folder, String url, long size, List<String> wakeWords) {
        this.code = code;
        this.label = label;
        this.folder = folder;
        this.url = url;
        this.size = size;
        this.wakeWords = wakeWords;
    }

    public String code() {
        return code;
    }

    public String label() {
        return label;
    }

    public String folder() {
        return folder;
    }

    public String url() {
        return url;
    }

    public long size() {
        return size;
    }

    public List<String> wakeWords() {
        return wakeWords;
    }

    /** The configured language, or English when the config is not ready. */
    public static VoiceLanguage current() {
        try {
            // Reading a value before the config is loaded would throw, so English stands in until
            // then.
            if (!GreatSageConfig.SPEC.isLoaded()) return ENGLISH;
            return byCode(GreatSageConfig.VOICE_LANGUAGE.get());
        } catch (Throwable notReady) {
            return ENGLISH;
        }
    }

    /** True once the configured language is one of the known ones. */
    public static boolean chosen() {
        try {
            return GreatSageConfig.SPEC.isLoaded() && known(GreatSageConfig.VOICE_LANGUAGE.get());
        } catch (Throwable notReady) {
            return false;
        }
    }

    /** Whether the code names one of the languages offered. */
    public static boolean known(String code) {
        if (code == null) return false;
        for (VoiceLanguage language : values()) {
            // Codes match regardless of case and surrounding spaces, so " FR " is French.
            if (language.code.equalsIgnoreCase(code.trim())) return true;
        }
        return false;
    }

    /** The language a code names, or English rather than a failure. */
    public static VoiceLanguage byCode(String code) {
        if (code != null) {
            for (VoiceLanguage language : values()) {
                if (language.code.equalsIgnoreCase(code.trim())) return language;
            }
        }
        return ENGLISH;
    }

    /** The language matching the game's language setting, English otherwise. */
    public static VoiceLanguage suggested() {
        String currentCode = Minecraft.getInstance().options.languageCode;
        // Game codes such as "fr_ca" or "es_mx" match on their prefix; a missing setting counts as
        // English.
        String game = currentCode == null ? "" : currentCode.toLowerCase(Locale.ROOT);
        if (game.startsWith("fr")) return FRENCH;
        if (game.startsWith("es")) return SPANISH;
        return ENGLISH;
    }

    /** Saves the choice and closes the recognizer so it reloads for the new language. */
    public static void choose(VoiceLanguage language) {
        GreatSageConfig.VOICE_LANGUAGE.set(language.code);
        GreatSageConfig.SPEC.save();
        // The recognizer is closed so that its next use loads the model of the newly chosen
        // language.
        VoiceSpeech.close();
    }
}
