// Stand-in for Minecraft 1.21.1's AbstractSoundInstance: the common sound fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.getLocation(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }

    @Override
    public boolean isLooping() { return looping; }

    public int getDelay() { return delay; }

    public boolean isRelative() { return relative; }

    @Override
    public String toString() { return "SoundInstance[" + location + "]"; }
}
