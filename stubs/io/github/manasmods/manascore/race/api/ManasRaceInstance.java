// Stand-in for ManasCore's ManasRaceInstance: an entity's current race.
package io.github.manasmods.manascore.race.api;

/**
 * Wraps one race; toString prints its registry id.
 */
public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Override
    public String toString() {
        return "ManasRaceInstance[" + race.getRegistryName() + "]";
    }
}
