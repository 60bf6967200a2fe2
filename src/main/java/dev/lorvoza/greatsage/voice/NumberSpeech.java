package dev.lorvoza.greatsage.voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Conversion des nombres en listes de cles de clips num.* pour la synthese
 *  vocale, groupees par blocs de 10^8 et 10^4.
 */
public final class NumberSpeech {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private NumberSpeech() {
    }

    /**
     * Digits with their own hundreds clip; null means the caller says the digit then num.100.
     */
    private static String hundreds(int digit) {
        return switch (digit) {
            case 1 -> "num.100";
            case 3 -> "num.300";
            case 6 -> "num.600";
            case 8 -> "num.800";
            default -> null;
        };
    }

    /**
     * Digits with their own thousands clip; null means the caller says the digit then num.1000.
     */
    private static String thousands(int digit) {
        return switch (digit) {
            case 1 -> "num.1000";
            case 3 -> "num.3000";
            case 8 -> "num.8000";
            default -> null;
        };
    }

    /**
     *  Exprime la valeur absolue arrondie en clips. A partir de 10000, le
     *  nombre est arrondi a deux chiffres significatifs et precede de
     *  num.approx. NaN et l'infini donnent num.0.
     */
    public static List<String> of(double value) {
        List<String> out = new ArrayList<>();
        // Checked before rounding, because Math.round turns NaN into 0 and saturates infinities to
        // Long.MAX_VALUE.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            out.add("num.0");
            return out;
        }
        // The sign is dropped, so -42.6 and 42.6 are both spoken as 43.
        long n = Math.round(Math.abs(value));
        if (n == 0) {
            out.add("num.0");
            return out;
        }
        //  Petits nombres : lus exactement.
        if (n < 10000) {
            return writtenOut(out, n);
        }
        // Only numbers of 10000 and above are approximated, so only they carry this marker.
        out.add("num.approx");
        //  Tronque a deux chiffres significatifs.
        long scale = 1;
        while (n / scale >= 100) scale *= 10;
        long base = (n / scale) * scale;
        return writtenOut(out, base);
    }

    /** Ecrit un entier en clips, par blocs de 10^8, 10^4 et le reste. */
    private static List<String> writtenOut(List<String> out, long n) {
        // Example: 1234567890 splits into 12, 3456 and 7890, each spoken as a block followed by
        // its unit.
        long oku = n / 100000000L;
        long man = (n % 100000000L) / 10000L;
        long rest = n % 10000L;
        // Zero blocks are skipped, so 100000000 gives num.1 num.100000000 and nothing more. From
        // 10^12 up the 10^8 count passes 9999, so it is written out by blocks in turn.
        if (oku > 0) {
            writtenOut(out, oku);
            out.add("num.100000000");
        }
        if (man > 0) {
            block(out, (int) man);
            out.add("num.10000");
        }
        if (rest > 0) {
            block(out, (int) rest);
        }
        return out;
    }

    /** Bloc 0..9999 en clips (milliers, centaines, dizaines, unites). */
    private static void block(List<String> out, int b) {
        // Example: 2345 gives num.2 num.1000 num.300 num.4 num.10 num.5.
        int th = b / 1000;
        int h = (b / 100) % 10;
        int t = (b / 10) % 10;
        int u = b % 10;
        if (th > 0) {
            String clip = thousands(th);
            if (clip != null) {
                out.add(clip);
            } else {
                out.add("num." + th);
                out.add("num.1000");
            }
        }
        if (h > 0) {
            String clip = hundreds(h);
            if (clip != null) {
                out.add(clip);
            } else {
                out.add("num." + h);
                out.add("num.100");
            }
        }
        if (t > 0) {
            // A tens digit of 1 adds only num.10, so 15 is num.10 num.5.
            if (t > 1) out.add("num." + t);
            out.add("num.10");
        }
        if (u > 0) out.add("num." + u);
    }

    /** Pourcentage : le nombre arrondi suivi de num.percent. */
    public static List<String> percent(double value) {
        // Rounded here and again inside of, so the sign is dropped as well.
        List<String> out = of(Math.round(value));
        out.add("num.percent");
        return out;
    }

    /**
     * Forme ecrite compacte d'un nombre pour l'interface (1.2k, 3.4M).
     */
    public static String written(double v) {
        // Examples: 1250 gives 1.3k and 2500000 gives 2.5M; Locale.ROOT keeps the decimal point a
        // dot whatever the default locale.
        long n = Math.round(v);
        // Math.abs keeps negative values on the same thresholds as positive ones. From 999950 the
        // thousands form would round up to 1000.0k, so the millions form takes over there.
        if (Math.abs(n) >= 999_950) {
            return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
        }
        if (Math.abs(n) >= 1_000) {
            return String.format(Locale.ROOT, "%.1fk", n / 1_000.0);
        }
        return String.valueOf(n);
    }
}
