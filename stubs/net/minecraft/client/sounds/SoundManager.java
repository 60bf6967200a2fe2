// Stand-in for Minecraft 1.21.1's SoundManager: no audio; records what was played (skipping silent starts) and ticks tickable sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final List<ResourceLocation> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        // As the sound engine does, a sound at zero volume is skipped unless it may start silent.
        if (sound.getVolume() <= 0F && !sound.canStartSilent()) return;
        played.add(sound.getLocation());
        if (sound instanceof TickableSoundInstance tickable && !ticking.contains(tickable)) ticking.add(tickable);
    }

    public void stop(SoundInstance sound) {
        ticking.remove(sound);
    }

    /** Host-facing: ticks the playing tickable sounds (once per client tick) and drops stopped ones. */
    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(ticking)) {
            if (!sound.isStopped()) sound.tick();
            if (sound.isStopped()) ticking.remove(sound);
        }
    }

    /** Host-facing: the tickable sounds still playing. */
    public List<TickableSoundInstance> ticking() {
        return new ArrayList<>(ticking);
    }

    /** Host-facing: the sounds played since the last call (in order), then forgets them. */
    public List<ResourceLocation> takePlayed() {
        List<ResourceLocation> out = new ArrayList<>(played);
        played.clear();
        return out;
    }
}
