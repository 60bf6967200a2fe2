package dev.lorvoza.greatsage.server;

import dev.architectury.event.EventResult;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.EvolutionPayload;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceEvents;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Forwards genuine Tensura evolutions to Great Sage's own payload.
 *
 * <p>A race change counts as an evolution only when the target is in the source race's next
 * evolutions. A race change that is not an evolution passes through untouched.
 */
public final class EvolutionListener {

    private EvolutionListener() {
    }

    public static void register() {
        // Every path returns pass, so this listener never cancels or alters a race change.
        RaceEvents.SET_RACE.register((oldRace, entity, newRace, flag, cancel, message) -> {
            if (!(entity instanceof ServerPlayer player)) {
                return EventResult.pass();
            }
            // Nothing is sent when Great Sage is not allowed for this player.
            if (!GreatSageGameRules.allowed(player)) {
                return EventResult.pass();
            }
            ResourceLocation from = idOf(oldRace);
            ResourceLocation to = idOf(newRace);
            // Missing races or a change to the same race are not evolutions.
            if (from == null || to == null || from.equals(to)) {
                return EventResult.pass();
            }
            if (!isEvolution(oldRace, player, newRace)) {
                return EventResult.pass();
            }

            PacketDistributor.sendToPlayer(player, new EvolutionPayload(
                    from, oldRace.getRace().getName(), to, newRace.getRace().getName()));
            return EventResult.pass();
        });
    }

    /**
     * True when {@code newRace} is an offered forward evolution of {@code oldRace}.
     *
     * <p>If the evolution lookup throws, the change is treated as an evolution.
     */
    private static boolean isEvolution(ManasRaceInstance oldRace, ServerPlayer player, ManasRaceInstance newRace) {
        ManasRace previous = oldRace.getRace();
        ManasRace next = newRace.getRace();
        if (previous == null || next == null) {
            return false;
        }
        try {
            // Next evolutions are asked from the old race, given the player, so they can depend on
            // the player's state.
            return previous.getNextEvolutions(oldRace, player).contains(next);
        } catch (RuntimeException ignored) {
            // Only RuntimeException is caught here; other throwables still propagate out of the
            // event.
            return true;
        }
    }

    @Nullable
    private static ResourceLocation idOf(@Nullable ManasRaceInstance instance) {
        if (instance == null) {
            return null;
        }
        ManasRace race = instance.getRace();
        return race == null ? null : race.getRegistryName();
    }
}
