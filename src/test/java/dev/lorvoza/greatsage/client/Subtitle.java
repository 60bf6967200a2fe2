package dev.lorvoza.greatsage.client;

import host.Host;

/** The sage's subtitles type out over time: ticks until the text is drawn whole, for at most five seconds. */
final class Subtitle {
    private Subtitle() {
    }

    static boolean shown(Host host, String text) {
        // 100 ticks is five seconds at 20 ticks a second; the frame is checked before each tick,
        // so text already shown costs none.
        for (int i = 0; i < 100; i++) {
            if (String.join(" ", host.frame()).contains(text)) return true;
            host.tick(1);
        }
        return false;
    }
}
