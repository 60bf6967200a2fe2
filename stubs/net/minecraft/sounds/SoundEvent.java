// Stand-in for Minecraft 1.21.1's SoundEvent: only the members greatsage calls.
package net.minecraft.sounds;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

/** A sound id; range is fixed or (when null) derived from volume. */
public final class SoundEvent {
    private final ResourceLocation location;
    private final Float fixedRange;

    private SoundEvent(ResourceLocation location, Float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, null);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() { return location; }

    /** Audible distance: the fixed range, or 16 blocks per unit of volume above 1. */
    public float getRange(float volume) {
        return fixedRange != null ? fixedRange : (volume > 1.0F ? 16.0F * volume : 16.0F);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SoundEvent s && s.location.equals(location) && Objects.equals(s.fixedRange, fixedRange);
    }

    @Override
    public int hashCode() { return location.hashCode(); }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
