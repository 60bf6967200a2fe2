/*
 * Puts two skills in the battle set and runs the /sage battle mode client command. That command
 * turns on magic sense and casts strength, then casts strength again later. The disable command
 * turns magic sense off and stops further casts.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class BattleVoiceTest extends HostTest {
    private static final ResourceLocation SENSE = ResourceLocation.parse("tensura:magic_sense");
    private static final ResourceLocation STRENGTH = ResourceLocation.parse("tensura:strength");

    /**
     * Throws if the player has not learned the skill.
     */
    private static ManasSkillInstance skill(ResourceLocation id) {
        return SkillAPI.getSkillsFrom(host.player).getSkill(id).orElseThrow();
    }

    @Test
    void battleModeRaisesTheBattleSetAndBattleModeOffLowersIt() {
        play("/greatsage grant tensura:great_sage", "/greatsage grant tensura:magic_sense", "/greatsage grant tensura:strength");
        // Both skills are put in the battle set directly, without going through the menu.
        BattleSet.toggle(SENSE);
        BattleSet.toggle(STRENGTH);

        play("/sage battle mode");
        // castAt records the game time of the first cast, so later waits are measured from it.
        long castAt = host.player.level().getGameTime();
        assertTrue(skill(SENSE).isToggled());
        assertTrue(skill(STRENGTH).onCoolDown(0));
        assertTrue(Subtitle.shown(host, "Battle mode engaged: 2 skills raised."), host.frame().toString());
        // Strength's 40-tick cooldown has run out; battle mode casts it again 100 to 110 ticks after the first cast.
        play("tick " + (castAt + 60 - host.player.level().getGameTime()));
        assertFalse(skill(STRENGTH).onCoolDown(0));
        // 55 more ticks reach 115 ticks after the first cast, past the 100 to 110 window, so the
        // second cast's cooldown is running.
        play("tick 55");
        assertTrue(skill(STRENGTH).onCoolDown(0));

        play("/sage disable battle mode");
        // Only Magic Sense was toggled on, so one skill is lowered, while Strength was cast rather
        // than toggled.
        assertTrue(Subtitle.shown(host, "Battle mode released: 1 skills lowered."), host.frame().toString());
        assertFalse(skill(SENSE).isToggled());
        // With battle mode off, 120 ticks pass with no new cast, so the last cooldown has ended.
        play("tick 120");
        assertFalse(skill(STRENGTH).onCoolDown(0));
    }
}
