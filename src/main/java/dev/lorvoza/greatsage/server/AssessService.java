/*
 * Handles a client request to assess a living entity by id, after checking the tools game rule and
 * that the target is in reach. A target whose max EP is too far above the player's gives the
 * player Confusion and a result with no details. Otherwise the target's race and typed skills are
 * gathered and sorted rarest first, the species and all kept skill ids are recorded through
 * SageProgress, and at most 40 entries are sent back.
 */
package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.AssessResultPayload;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Évaluation d'une entité visée → {@link AssessResultPayload}.
 */
public final class AssessService {
    /** Nombre maximal de skills renvoyés au client. */
    private static final int MAX_SKILLS = 40;

    /** Ordre de rareté, le plus rare d'abord. */
    private static final List<String> RANK = List.of("ultimate", "unique", "extra", "intrinsic", "common", "resistance");

    private AssessService() {
    }

    /**
     * Invalid, non-living or out-of-range targets are ignored without any reply.
     */
    public static void assess(ServerPlayer player, int entityId) {
        if (!GreatSageGameRules.tools(player)) {
            return;
        }
        Entity target = player.level().getEntity(entityId);
        if (!(target instanceof LivingEntity living)) {
            return;
        }
        // Portée vérifiée côté serveur.
        double maxRange = AssessTracker.reach(player);
        // Compares squared distances. For example, a reach of 8 allows a squared distance of up to
        // 64.
        if (player.distanceToSqr(living) > maxRange * maxRange) {
            return;
        }
        // Cible trop puissante : Confusion et compte rendu vide.
        double selfEp = EnergyHelper.getMaxEP(player);
        double targetEp = EnergyHelper.getMaxEP(living);
        // For example, a ratio of 2.0 and a ceiling factor of 1.5 give a threshold of 3, so with
        // 1000 EP any target above 3000 is too strong. The check is skipped when the player's EP
        // is 0.
        double threshold = GreatSageCommonConfig.ASSESS_EP_RATIO.get() * SageProgress.ceilingFactor(player);
        if (selfEp > 0.0D && targetEp > selfEp * threshold) {
            // Lasts 300 ticks at amplifier 3, flagged ambient, with both particles and icon
            // hidden. Nothing is recorded in progress on this path.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 20 * 15, 3, true, false, false));
            PacketDistributor.sendToPlayer(player,
                    new AssessResultPayload("", living.getName().getString(), "", -1.0D, 0.0F, List.of()));
            return;
        }

        String race = RaceAPI.getRaceFrom(living).getRace()
                .map(instance -> instance.getRace().getName().getString()).orElse("");

        // Tri du plus rare au plus commun. Les skills sans type et les `resistance` non maîtrisées sont écartés.
        List<Skill> ranked = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(living).getLearnedSkills()) {
            if (!(instance.getSkill() instanceof Skill skill)) {
                continue;
            }
            // && binds tighter than ||, so a skill is dropped when it has no type, or when it is a
            // resistance that is not mastered.
            if (skill.getType() == null || "resistance".equalsIgnoreCase(skill.getType().getSerializedName())
                    && !instance.isMastered(living)) {
                continue;
            }
            ranked.add(skill);
        }
        // ArrayList.sort is stable, so skills of the same rank keep their learned order.
        ranked.sort((a, b) -> Integer.compare(rankOf(a), rankOf(b)));
        List<String> entries = new ArrayList<>();
        for (Skill skill : ranked) {
            entries.add(skill.getType().getSerializedName().toLowerCase(Locale.ROOT) + "|" + skill.getName().getString());
            // Caps the list at MAX_SKILLS entries, checked after each add.
            if (entries.size() >= MAX_SKILLS) {
                break;
            }
        }
        String species = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).toString();
        SageProgress.sawSpecies(player, species);
        // Tous les skills retenus sont enregistrés, sans la limite d'affichage.
        List<String> ids = new ArrayList<>(ranked.size());
        for (Skill skill : ranked) {
            if (skill.getRegistryName() != null) {
                ids.add(skill.getRegistryName().toString());
            }
        }
        SageProgress.sawSkills(player, ids);
        PacketDistributor.sendToPlayer(player, new AssessResultPayload(
                species,
                living.getName().getString(),
                race,
                targetEp,
                living.getMaxHealth(),
                List.copyOf(entries)));
    }

    /** Rang de rareté d'un {@link Skill} ; les types inconnus passent en dernier. */
    private static int rankOf(Skill skill) {
        // indexOf gives −1 for unknown types, which maps to RANK.size(), placing them after
        // resistance.
        int i = RANK.indexOf(skill.getType().getSerializedName().toLowerCase(Locale.ROOT));
        return i < 0 ? RANK.size() : i;
    }
}
