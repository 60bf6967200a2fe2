// Stand-in for Minecraft 1.21.1's SoundInstance: only what the stand-in sound manager reads.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    boolean isLooping();

    default boolean canStartSilent() { return false; }
}
