// Stand-in for Tensura's race registrations: goblin (named by greatsage) and a few starting races with evolution lines.
package io.github.manasmods.tensura.registry;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRace.Difficulty;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.TensuraRace.Alignment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class TensuraRaces {
    private TensuraRaces() {
    }

    /** Races offered by the reincarnation menu, in this order. */
    public static final List<ResourceLocation> STARTING = ids("human", "goblin", "slime", "orc", "lizardman", "ogre");

    public static void registerAll(Registrar<ManasRace> registry) {
        add(registry, "human", Difficulty.EASY, 800, 1500, 800, 1500, Alignment.NEUTRAL, ids(), ids("enlightened_human"));
        add(registry, "enlightened_human", Difficulty.INTERMEDIATE, 5000, 10000, 5000, 10000, Alignment.NEUTRAL, ids(), ids("saint"));
        add(registry, "saint", Difficulty.HARD, 40000, 80000, 40000, 80000, Alignment.GOOD, ids(), ids());
        add(registry, "goblin", Difficulty.EASY, 300, 600, 300, 600, Alignment.NEUTRAL, ids(), ids("hobgoblin"));
        add(registry, "hobgoblin", Difficulty.INTERMEDIATE, 1500, 3000, 1500, 3000, Alignment.NEUTRAL, ids(), ids());
        add(registry, "slime", Difficulty.HARD, 500, 1000, 200, 400, Alignment.NEUTRAL, ids("self_regeneration"), ids("demon_slime"));
        add(registry, "demon_slime", Difficulty.EXTREME, 10000, 20000, 4000, 8000, Alignment.NEUTRAL, ids("self_regeneration"), ids());
        add(registry, "orc", Difficulty.INTERMEDIATE, 600, 1200, 900, 1800, Alignment.NEUTRAL, ids("strength"), ids("high_orc"));
        add(registry, "high_orc", Difficulty.INTERMEDIATE, 3000, 6000, 4000, 8000, Alignment.NEUTRAL, ids("strength"), ids("orc_lord"));
        add(registry, "orc_lord", Difficulty.HARD, 20000, 40000, 20000, 40000, Alignment.EVIL, ids("strength", "drain"), ids("orc_disaster"));
        add(registry, "orc_disaster", Difficulty.EXTREME, 80000, 160000, 80000, 160000, Alignment.EVIL, ids("strength", "drain"), ids());
        add(registry, "lizardman", Difficulty.INTERMEDIATE, 700, 1400, 700, 1400, Alignment.NEUTRAL, ids("water_breathing"), ids("dragonewt"));
        add(registry, "dragonewt", Difficulty.HARD, 8000, 16000, 8000, 16000, Alignment.NEUTRAL, ids("water_breathing", "dragon_mode"), ids());
        add(registry, "ogre", Difficulty.HARD, 1000, 2000, 1500, 3000, Alignment.NEUTRAL, ids(), ids("kijin"));
        add(registry, "kijin", Difficulty.EXTREME, 10000, 20000, 12000, 24000, Alignment.NEUTRAL, ids(), ids());
    }

    private static void add(Registrar<ManasRace> registry, String path, Difficulty difficulty,
                            double minMagicule, double maxMagicule, double minAura, double maxAura,
                            Alignment alignment, List<ResourceLocation> skills, List<ResourceLocation> evolutions) {
        TensuraRace race = new TensuraRace(difficulty, minMagicule, maxMagicule, minAura, maxAura, alignment, skills, evolutions);
        registry.register(ResourceLocation.fromNamespaceAndPath("tensura", path), () -> race);
    }

    private static List<ResourceLocation> ids(String... paths) {
        List<ResourceLocation> out = new ArrayList<>();
        for (String path : paths) out.add(ResourceLocation.fromNamespaceAndPath("tensura", path));
        return out;
    }
}
