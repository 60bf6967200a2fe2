// Stand-in for Minecraft 1.21.1's MobEffectInstance: an effect with duration and amplifier that counts down.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public boolean isAmbient() { return ambient; }

    public boolean isVisible() { return visible; }

    public boolean showIcon() { return showIcon; }

    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Merges a re-applied effect: a higher amplifier wins, else a longer duration. True if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // Keeps no hidden instance, unlike vanilla, which can store the weaker, longer-lasting
        // effect and fall back to it when the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isLonger(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean isLonger(int a, int b) {
        return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Only counts down; vanilla's tick also applies the effect's per-tick action, such as
        // poison damage.
        if (isInfiniteDuration()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.value().getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
