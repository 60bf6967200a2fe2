// Stand-in for Minecraft 1.21.1's Util: only the members greatsage calls.
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {
    /** Monotonic nanosecond clock behind getMillis(); host-facing: a host may replace it to drive time. */
    public static LongSupplier timeSource = System::nanoTime;

    private Util() {
    }

    public static long getNanos() { return timeSource.getAsLong(); }

    public static long getMillis() { return getNanos() / 1_000_000L; }

    public static long getEpochMillis() { return System.currentTimeMillis(); }
}
