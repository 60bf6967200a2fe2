package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.network.VoiceReplyPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Battle Mode: holds a chosen set of the player's skills raised.
 *
 * <p>Toggle skills are switched on. Other skills are cast, and cast again once {@link #RECAST_FLOOR}
 * ticks have passed. A skill whose cast leaves no cooldown is suspended and reported once rather than
 * retried.
 */
@EventBusSubscriber(modid = "greatsage")
public final class BattleMode {

    /** Ticks between attempts to raise the set. */
    private static final int PERIOD = 10;
    /** Ticks a cast skill counts as held before it is cast again. */
    private static final int RECAST_FLOOR = 100;

    /** The requested skills, the ones suspended, and the tick each was last cast. */
    private record Guard(List<ResourceLocation> skills, Set<ResourceLocation> suspended,
                         Map<ResourceLocation, Integer> lastCast) {
        /**
         * Fresh mutable sets per arm, so re-arming clears suspensions and cast times.
         */
        Guard(List<ResourceLocation> skills) {
            this(skills, new HashSet<>(), new HashMap<>());
        }
    }

    private static final Map<UUID, Guard> ACTIVE = new HashMap<>();

    private BattleMode() {
    }

    /** Arms or drops Battle Mode. Returns how many skills are now held, or how many were dropped. */
    public static int set(ServerPlayer player, boolean on, String raw) {
        if (!on) {
            // Only toggles are counted as dropped; cast skills just stop being recast.
            Guard guard = ACTIVE.remove(player.getUUID());
            if (guard == null) {
                return 0;
            }
            int dropped = 0;
            for (ResourceLocation id : guard.skills()) {
                ManasSkillInstance instance = instance(player, id);
                if (instance != null && instance.isToggled() && toggle(player, instance, false)) {
                    dropped++;
                }
            }
            return dropped;
        }

        List<ResourceLocation> wanted = new ArrayList<>();
        // Entries are comma separated and trimmed; bad ids, skills not owned and duplicates are
        // dropped quietly, keeping first order.
        for (String entry : raw.split(",")) {
            ResourceLocation id = ResourceLocation.tryParse(entry.trim());
            // Only skills the player already owns are kept.
            if (id != null && instance(player, id) != null && !wanted.contains(id)) {
                wanted.add(id);
            }
        }
        // The old guard is dropped as a disarm does, lowering the toggles this list no longer holds.
        Guard old = ACTIVE.get(player.getUUID());
        if (old != null) {
            old.skills().removeAll(wanted);
            set(player, false, raw);
        }
        // A list with nothing usable disarms rather than arming an empty guard.
        if (wanted.isEmpty()) {
            ACTIVE.remove(player.getUUID());
            return 0;
        }
        Guard guard = new Guard(wanted);
        ACTIVE.put(player.getUUID(), guard);
        // Raises at once so the count returned reflects this call.
        return raise(player, guard);
    }

    /** Whether Battle Mode is armed. */
    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Raises whatever on the list is not yet up, and tolerates whatever will not lift. */
    private static int raise(ServerPlayer player, Guard guard) {
        int held = 0;
        for (ResourceLocation id : guard.skills()) {
            ManasSkillInstance instance = instance(player, id);
            if (instance == null) {
                continue;
            }
            // A toggle that is already on counts as held without touching it; a toggle that fails
            // is retried on the next period.
            if (instance.canBeToggled(player)) {
                if (instance.isToggled() || toggle(player, instance, true)) {
                    held++;
                }
                continue;
            }
            if (guard.suspended().contains(id)) {
                continue;
            }
            // A recent cast still counts as held until the recast floor has passed.
            Integer last = guard.lastCast().get(id);
            // tickCount resets when a new player entity is made, which would make this gap
            // negative and count as held until it passes the floor again.
            if (last != null && player.tickCount - last < RECAST_FLOOR) {
                held++;
                continue;
            }
            if (cast(player, instance)) {
                guard.lastCast().put(id, player.tickCount);
                held++;
                // A cast that leaves no cooldown is treated as not taking hold: suspend it and say so once.
                if (instance.getCoolDown(0) <= 0) {
                    guard.suspended().add(id);
                    String name = instance.getSkill() == null
                            ? id.getPath() : instance.getSkill().getName().getString();
                    player.displayClientMessage(
                            Component.translatable("greatsage.battle.suspended", name), false);
                    PacketDistributor.sendToPlayer(player,
                            new VoiceReplyPayload(List.of("voice.hi", "reply.iji_fuka"),
                                    "greatsage.battle.suspended", List.of(name)));
                }
            }
        }
        return held;
    }

    private static boolean cast(ServerPlayer player, ManasSkillInstance instance) {
        // Throwable is caught so one failing skill cannot break the loop or the tick handler; it
        // reports as not cast.
        try {
            // Slot 0 is used for cooldown, activation and the key press alike.
            if (instance.onCoolDown(0) || !instance.canActivateSkill(player, 0)) {
                return false;
            }
            // Simulates a press and release of the skill key.
            instance.onPressed(player, 0, 0);
            instance.onRelease(player, 0, 0, 0);
            // Marks the instance changed so the new state is stored and synced.
            SkillAPI.getSkillsFrom(player).updateSkill(instance, true);
            return true;
        } catch (Throwable failure) {
            return false;
        }
    }

    private static boolean toggle(ServerPlayer player, ManasSkillInstance instance, boolean on) {
        try {
            // Returns false when already in the wanted state, so callers use isToggled to count
            // those.
            if (!instance.canBeToggled(player) || instance.isToggled() == on) {
                return false;
            }
            instance.setToggled(on);
            if (on) {
                instance.onToggleOn(player);
            } else {
                instance.onToggleOff(player);
            }
            SkillAPI.getSkillsFrom(player).updateSkill(instance, true);
            return true;
        } catch (Throwable failure) {
            return false;
        }
    }

    private static ManasSkillInstance instance(ServerPlayer player, ResourceLocation id) {
        return SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Dead players are skipped; the guard is removed on death anyway.
        if (event.getEntity() instanceof ServerPlayer player
                && player.tickCount % PERIOD == 0 && player.isAlive()) {
            Guard guard = ACTIVE.get(player.getUUID());
            if (guard != null) {
                raise(player, guard);
            }
        }
    }

    /** Dropped on death. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ACTIVE.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }
}
