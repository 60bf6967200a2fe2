/*
 * Grants four skills, toggles rows in the Battle room, and checks both the in-memory battle skill
 * list and the client config file it is saved to.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class BattleRoomTest extends MenuTest {
    @Test
    void clickedSkillsAreToggledIntoTheSavedBattleSet() throws Exception {
        play("/greatsage grant tensura:great_sage", "/greatsage grant tensura:magic_sense",
                "/greatsage grant tensura:poison", "/greatsage grant tensura:poison_resistance");
        openMenu();
        enter(BATTLE);
        BattleView battle = room("battle");
        assertTrue(frame().startsWith("0 skills linked | Great Sage | Held on | Magic Sense | Held on | Poison | Recast | G"), frame());
        // Rows 1, 2 and then 1 again turn Magic Sense on, Poison on, and Magic Sense back off, so
        // only Poison is left linked.
        clickRow(battle, 1, 0);
        clickRow(battle, 2, 0);
        clickRow(battle, 1, 0);
        assertEquals(List.of("tensura:poison"), GreatSageConfig.BATTLE_SKILLS.get());
        assertTrue(frame().startsWith("1 skills linked"), frame());
        // The toggle must already be saved to the client config file, not only held in memory.
        String saved = Files.readString(host.runDir.resolve("config/greatsage-client.toml"));
        assertTrue(saved.contains("battleSkills = [\"tensura:poison\"]"), saved);
    }
}
