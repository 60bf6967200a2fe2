/*
 * Checks which skills a reincarnation choice grants by sending the choice payload, ticking the
 * host once and reading back the types of every skill the player has learned. State carries over
 * between calls: the player keeps earlier skills, and the open menu decides whether a choice
 * counts. The assertions therefore depend on running in this order.
 */
package dev.lorvoza.greatsage.server;

import static io.github.manasmods.tensura.ability.skill.Skill.SkillType.UNIQUE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.network.ReincarnationChoicePayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.Collections;
import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ReincarnationGrantsTest extends HostTest {
    /** The skill types the player holds after the scene sends this choice. */
    static List<Skill.SkillType> choose(String sigil) {
        PacketDistributor.sendToServer(new ReincarnationChoicePayload(sigil, false));
        host.tick(1);
        // The list covers all skills held, not just the latest choice, so each count below is a
        // running total.
        return SkillAPI.getSkillsFrom(host.player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill).map(skill -> ((Skill) skill).getType()).toList();
    }

    @Test
    void choicesNeedTheMenuAKnownSigilAndStopAfterThree() {
        assertEquals(List.of(), choose("line"), "no reincarnation menu open");
        host.player.containerMenu = new ReincarnationMenu(3);
        assertEquals(List.of(), choose("nope"), "an unknown sigil");
        assertEquals(List.of(UNIQUE), choose("line"), "the first choice gives a unique skill");
        assertEquals(2, choose("line").size());
        assertEquals(3, choose("line").size(), "a gift already held falls back to another sigil's");
        List<Skill.SkillType> held = choose("circle");
        assertEquals(3, held.size(), "three choices per menu");
        assertEquals(1, Collections.frequency(held, UNIQUE), "later choices give no unique skill");
        // A new menu restarts the count of three. With one unique already held, the next choice
        // brings the unique total to two.
        host.player.containerMenu = new ReincarnationMenu(4);
        assertEquals(2, Collections.frequency(choose("circle"), UNIQUE), "a new menu counts afresh");
    }
}
