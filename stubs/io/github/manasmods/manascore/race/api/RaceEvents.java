// Stand-in for ManasCore's RaceEvents: fired by RaceStorage when an entity's race is set.
package io.github.manasmods.manascore.race.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.utils.Changeable;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class RaceEvents {
    private RaceEvents() {
    }

    /**
     * Before a race change: a false result, or a listener setting {@code cancel} to true, stops it;
     * {@code message} is what a notified player is told.
     */
    public static final Event<SetRaceEvent> SET_RACE = EventFactory.of(listeners -> (oldRace, entity, newRace, notify, cancel, message) -> {
        for (SetRaceEvent listener : listeners) {
            EventResult result = listener.set(oldRace, entity, newRace, notify, cancel, message);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    @FunctionalInterface
    public interface SetRaceEvent {
        EventResult set(@Nullable ManasRaceInstance oldRace, LivingEntity entity, ManasRaceInstance newRace,
                        boolean notify, Changeable<Boolean> cancel, Changeable<Component> message);
    }
}
