// Stand-in for Architectury's EventResult: a listener's answer (pass, or interrupt with true/false/default).
package dev.architectury.event;

import javax.annotation.Nullable;

/**
 * Architectury's interrupt(Boolean), value() and asMinecraft() are absent from this stub.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult TRUE = new EventResult(true, Boolean.TRUE);
    private static final EventResult FALSE = new EventResult(true, Boolean.FALSE);
    private static final EventResult STOP = new EventResult(true, null);

    private final boolean interrupts;
    @Nullable
    private final Boolean value;

    private EventResult(boolean interrupts, @Nullable Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    /** Let the next listener decide. */
    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    public static EventResult interruptDefault() {
        return STOP;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }

    @Override
    public String toString() {
        return interrupts ? "EventResult[interrupt " + value + "]" : "EventResult[pass]";
    }
}
