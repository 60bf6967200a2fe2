// Stand-in for Tensura's ReincarnationMenu: pick a starting race (button = pool index), confirm with button -2.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.TensuraRaces;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ReincarnationMenu extends AbstractContainerMenu {
    /** Button id that confirms the selected race. */
    public static final int CONFIRM = -2;

    /**
     * Host-facing: stands in for @Inject(method = "grantUniqueSkill", at = HEAD, cancellable = true)
     * mixins; each hook may cancel the grant through its CallbackInfo.
     */
    public static final List<BiConsumer<Player, CallbackInfo>> GRANT_UNIQUE_SKILL_HEAD = new CopyOnWriteArrayList<>();

    private final List<ManasRace> racePool = new ArrayList<>();
    private int selected;
    private boolean confirmed;

    public ReincarnationMenu(int containerId) {
        super(null, containerId);
        for (ResourceLocation id : TensuraRaces.STARTING) {
            ManasRace race = RaceAPI.getRaceRegistry().get(id);
            if (race != null) racePool.add(race);
        }
    }

    public List<ManasRace> getRacePool() {
        return racePool;
    }

    public int getSelectedRace() {
        return selected;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * 0..n-1 selects a race of the pool; -2 confirms: on the server it sets the race (firing
     * SET_RACE) and grants a random unique skill.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (confirmed) return false;
        if (id >= 0 && id < racePool.size()) {
            selected = id;
            return true;
        }
        if (id != CONFIRM || racePool.isEmpty()) return false;
        if (player.level().isClientSide()) return true;
        if (!RaceAPI.getRaceFrom(player).setRace(racePool.get(selected), true)) return false;
        confirmed = true;
        grantUniqueSkill(player);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return !confirmed;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** The reincarnation bonus: one random unique skill (unless a HEAD hook cancels it). */
    public static void grantUniqueSkill(Player player) {
        CallbackInfo ci = new CallbackInfo("grantUniqueSkill", true);
        for (BiConsumer<Player, CallbackInfo> hook : GRANT_UNIQUE_SKILL_HEAD) {
            hook.accept(player, ci);
            if (ci.isCancelled()) return;
        }
        randomUniqueSkill(player, true);
    }

    /**
     * Learns a random registered unique skill the player lacks (server side only) and returns it;
     * with {@code announce} the player is told which one.
     */
    @Nullable
    public static ManasSkill randomUniqueSkill(Player player, boolean announce) {
        if (player.level().isClientSide()) return null;
        List<ManasSkill> candidates = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
            if (skill instanceof Skill typed && typed.getType() == Skill.SkillType.UNIQUE
                    && id != null && SkillAPI.getSkillsFrom(player).getSkill(id).isEmpty()) {
                candidates.add(skill);
            }
        }
        if (candidates.isEmpty()) return null;
        int index = Math.min(candidates.size() - 1, (int) (player.getRandom().nextDouble() * candidates.size()));
        ManasSkill skill = candidates.get(index);
        if (!SkillHelper.learnSkill(player, new TensuraSkillInstance(skill))) return null;
        if (announce) {
            player.sendSystemMessage(Component.translatable("tensura.reincarnation.unique_skill", skill.getName()));
        }
        return skill;
    }
}
