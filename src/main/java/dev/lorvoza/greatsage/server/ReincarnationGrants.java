/*
 * Applies a player's choice from the reincarnation screen, sent as a ReincarnationChoicePayload,
 * and answers every call with a ReincarnationGrantPayload; empty strings mean nothing was granted.
 * Choices count only while the open menu is a ReincarnationMenu. The count is kept per menu
 * instance: the first counted choice grants a unique-tier skill and later ones a minor skill, up
 * to WISHES. grantOne snapshots the learned skills before each grant and strips any extra skills
 * the grant brought along.
 */
package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.Sigils;
import dev.lorvoza.greatsage.network.ReincarnationChoicePayload;
import dev.lorvoza.greatsage.network.ReincarnationGrantPayload;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ReincarnationGrants {
    private static final String TENSURA = "tensura";
    /**
     * Wish and sigil choices share this limit. Choice 0 is unique-tier, and choices 1 and 2 are
     * minor.
     */
    private static final int WISHES = 3;

    /**
     * Keyed by the menu object, so opening a new menu starts the count again at 0. Weak keys let
     * an entry go once its menu is no longer referenced.
     */
    private static final Map<AbstractContainerMenu, Integer> WISHES_MADE = new WeakHashMap<>();

    private ReincarnationGrants() {}

    public static void apply(ServerPlayer player, ReincarnationChoicePayload payload) {
        if (!(player.containerMenu instanceof ReincarnationMenu)) {
            reply(player, "", "", "");
            return;
        }

        // Every wish consumes a count, but only the first counted choice rolls a random unique
        // skill. Later wishes just use up a slot.
        if (payload.wish()) {
            if (nextWish(player) == 0) {
                ReincarnationMenu.randomUniqueSkill(player, false);
            }
            reply(player, "", "", "");
            return;
        }

        // Checked before Sigils.find, uses no count, and so works at any time while the menu is
        // open.
        if (Sigils.FOLLY.id().equals(payload.complaint())) {
            folly(player);
            return;
        }

        final Sigils.Sigil sigil = Sigils.find(payload.complaint());
        if (sigil == null) {
            reply(player, "", "", "");
            return;
        }
        // The counter still goes up when the limit is reached: the fourth choice sees 3 and is
        // refused.
        final int wish = nextWish(player);
        if (wish >= WISHES) {
            reply(player, "", "", "");
            return;
        }
        final boolean first = wish == 0;
        final Sigils.Sigil gifts = SigilShuffle.gifts(player, sigil);
        final String intended = first ? gifts.unique() : gifts.minor();

        String granted = intended;
        // Only the first choice can turn into the sigil's evolved form, and only when one exists
        // and the chance is above 0. With a chance of 0.03, about 3 first choices in 100 get the
        // evolved skill.
        final double chance = GreatSageCommonConfig.REINCARNATION_ERROR.get();
        if (first && gifts.evolved() != null && chance > 0.0
                && player.getRandom().nextDouble() < chance) {
            granted = gifts.evolved();
        }

        // The first choice tries the rolled skill, then the evolved form, then the intended
        // unique. Later choices try only the minor skill.
        final String[] chain = first
                ? new String[] {granted, gifts.evolved(), intended}
                : new String[] {intended};
        for (String candidate : chain) {
            if (candidate == null) {
                continue;
            }
            final ManasSkill registered = resolve(candidate);
            // Skips candidates that are not registered or whose tier does not match this choice. A
            // unique or ultimate skill is accepted only for the first choice.
            if (registered == null || unique(registered) != first) {
                continue;
            }
            if (grantOne(player, registered)) {
                // intended differs from candidate when the evolved form was granted, which lets
                // the client tell such a grant apart.
                reply(player, candidate, intended, tier(registered));
                return;
            }
        }

        // Fallback when none of the chosen sigil's forms could be granted: the first grantable
        // form across all sigils, in Sigils.ALL order, is granted and reported as its own intended
        // skill.
        for (Sigils.Sigil other : Sigils.ALL) {
            final String[] forms = first
                    ? new String[] {other.unique(), other.evolved()}
                    : new String[] {other.minor()};
            for (String candidate : forms) {
                final ManasSkill registered = candidate == null ? null : resolve(candidate);
                if (registered != null && unique(registered) == first && grantOne(player, registered)) {
                    reply(player, candidate, candidate, tier(registered));
                    return;
                }
            }
        }

        reply(player, "", "", "");
    }

    /**
     * Returns the count before this call and records one more, so calls on the same menu yield 0,
     * 1, 2, 3, and so on.
     */
    private static int nextWish(ServerPlayer player) {
        final int wish = WISHES_MADE.getOrDefault(player.containerMenu, 0);
        WISHES_MADE.put(player.containerMenu, wish + 1);
        return wish;
    }

    /**
     * Returns false and changes nothing further when SkillGift.grant fails.
     */
    private static boolean grantOne(ServerPlayer player, ManasSkill skill) {
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        final Set<ResourceLocation> before = new HashSet<>();
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (instance.getSkillId() != null) {
                before.add(instance.getSkillId());
            }
        }
        if (!SkillGift.grant(player, skill)) {
            return false;
        }
        // Drop any other skills that came along with the grant.
        final ResourceLocation wanted = SkillAPI.getSkillRegistry().getId(skill);
        // Iterates a copy so that forgetSkill can change storage during the loop.
        for (ManasSkillInstance instance : List.copyOf(storage.getLearnedSkills())) {
            final ResourceLocation id = instance.getSkillId();
            if (id != null && !id.equals(wanted) && !before.contains(id)) {
                storage.forgetSkill(id);
            }
        }
        return true;
    }

    /**
     * Unique and ultimate both count as unique. Any other tier, including an empty one, counts as
     * minor.
     */
    private static boolean unique(ManasSkill skill) {
        final String tier = skill == null ? "" : tier(skill);
        return "unique".equals(tier) || "ultimate".equals(tier);
    }

    /**
     * Forgets every learned skill, grants water_breathing if it is registered, and sets the race
     * to tensura goblin. The reply names water_breathing even when that skill was not found.
     */
    private static void folly(ServerPlayer player) {
        final SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : List.copyOf(storage.getLearnedSkills())) {
            final ResourceLocation id = instance.getSkillId();
            if (id != null) {
                storage.forgetSkill(id);
            }
        }
        final ManasSkill breathing = resolve("water_breathing");
        if (breathing != null) {
            grantOne(player, breathing);
        }
        RaceAPI.getRaceFrom(player).setRace(ResourceLocation.fromNamespaceAndPath(TENSURA, "goblin"), true);
        reply(player, "water_breathing", Sigils.FOLLY.id(), "intrinsic");
    }

    private static void reply(ServerPlayer player, String skill, String intended, String tier) {
        PacketDistributor.sendToPlayer(player, new ReincarnationGrantPayload(skill, intended, tier));
    }

    /**
     * All sigil keys are paths in the tensura namespace. tryBuild returns null for an invalid
     * path, and the skill is then treated as unregistered.
     */
    private static ManasSkill resolve(String skill) {
        final ResourceLocation id = ResourceLocation.tryBuild(TENSURA, skill);
        return id == null ? null : SkillAPI.getSkillRegistry().get(id);
    }

    /**
     * The tier is the lowercase name of a tensura Skill's type, for example "unique". It is "" for
     * other skill classes or when the type is null.
     */
    private static String tier(ManasSkill skill) {
        return skill instanceof Skill tensura && tensura.getType() != null
                ? tensura.getType().name().toLowerCase(Locale.ROOT)
                : "";
    }
}
