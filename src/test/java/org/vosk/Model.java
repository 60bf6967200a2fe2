// Test stand-in for the Vosk binding's model: counts the models loaded and not closed.
package org.vosk;

public class Model {
    /**
     * Goes up on each load and down on each close, so 0 means none are left open.
     */
    public static int open;

    public Model(String path) {
        open++;
    }

    public void close() {
        open--;
    }
}
