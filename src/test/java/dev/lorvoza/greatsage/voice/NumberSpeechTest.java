/*
 * Pins how NumberSpeech turns numbers into voice clip keys, counted in blocks of ten thousand, and
 * into compact written text.
 */
package dev.lorvoza.greatsage.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NumberSpeechTest {
    @Test
    void numbersBecomeClipsByBlocksOfTenThousand() {
        assertEquals(List.of("num.0"), NumberSpeech.of(0.4));
        assertEquals(List.of("num.0"), NumberSpeech.of(Double.NaN));
        assertEquals(List.of("num.10", "num.5"), NumberSpeech.of(15));
        // Only the rounded magnitude is spoken: -42.6 becomes 43 with no sign clip.
        assertEquals(List.of("num.4", "num.10", "num.3"), NumberSpeech.of(-42.6));
        assertEquals(List.of("num.2", "num.1000", "num.300", "num.4", "num.10", "num.5"), NumberSpeech.of(2345));
        assertEquals(List.of("num.8000", "num.2", "num.100", "num.1"), NumberSpeech.of(8201));
        // 12,345 is cut to its two leading digits, 12,000, and marked approximate.
        assertEquals(List.of("num.approx", "num.1", "num.10000", "num.2", "num.1000"), NumberSpeech.of(12_345));
        assertEquals(List.of("num.approx", "num.1", "num.100000000"), NumberSpeech.of(100_000_000));
        // Two leading digits again: 3,400 ten-thousands, that is 34,000,000.
        assertEquals(List.of("num.approx", "num.3000", "num.4", "num.100", "num.10000"), NumberSpeech.of(34_567_890));
        assertEquals(List.of("num.5", "num.10", "num.6", "num.percent"), NumberSpeech.percent(55.5));
    }

    @Test
    void writtenNumbersAreCompact() {
        assertEquals("999", NumberSpeech.written(999));
        // 1,250 rounds half up to 1.3k.
        assertEquals("1.3k", NumberSpeech.written(1250));
        assertEquals("-1.5k", NumberSpeech.written(-1500));
        assertEquals("2.5M", NumberSpeech.written(2_500_000));
    }
}
