// Stand-in for Minecraft 1.21.1's SoundEvent: only the members greatsage calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id (variable range: audible distance grows with volume). */
public final class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() { return location; }

    /** Audible distance: 16 blocks, times the volume above 1. */
    public float getRange(float volume) {
        return volume > 1.0F ? 16.0F * volume : 16.0F;
    }

    @Override
    public boolean equals(Object o) { return o instanceof SoundEvent s && s.location.equals(location); }

    @Override
    public int hashCode() { return location.hashCode(); }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
