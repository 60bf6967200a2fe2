// Test stand-in for the Vosk binding's recognizer: keeps whether per-word results were asked for.
package org.vosk;

public class Recognizer {
    public static boolean words;

    public Recognizer(Model model, float sampleRate, String grammar) {
        // Reset by each new recognizer, so it reflects only the latest one.
        words = false;
    }

    public void setWords(boolean words) {
        Recognizer.words = words;
    }

    public void close() {
    }
}
