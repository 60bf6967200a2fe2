/*
 * Walks the skills room through search, the Owned and Descending filter chips, a row's detail
 * pane, and a right-click mute. The mute must act only on a row, and it is saved to the client
 * config file.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SkillsRoomTest extends MenuTest {
    @Test
    void searchFiltersSortDetailAndRightClickMute() throws Exception {
        play("/greatsage grant tensura:great_sage", "/greatsage grant tensura:poison");
        openMenu();
        enter(SKILLS);
        SkillCatalogue catalogue = room("catalogue");
        clickIcon("magnifierBox");
        play("type poison");
        // Only the Poison row is listed, and the typed search text is drawn at the frame's end.
        assertTrue(frame().startsWith("Poison | 0% | Poison Resistance | 300 MP | 2 / 116 | poison"), frame());

        clickIcon("magnifierBox"); // closes the search and clears it
        clickIcon("filterIconBox");
        clickChip(catalogue.filters(), "Owned");
        // With Owned, only the two granted skills are listed, in ascending order.
        assertTrue(frame().startsWith("Great Sage | 0% | Poison | 0% | CLASS"), frame());
        clickChip(catalogue.filters(), "Descending");
        clickIcon("filterIconBox");
        // Descending reverses the two once the filter panel is closed again.
        assertTrue(frame().startsWith("Poison | 0% | Great Sage | 0% | 2 / 116"), frame());

        // Row 0 is now Poison; one tick lets its detail show.
        clickRow(catalogue, 0, 0);
        play("tick 1");
        assertTrue(frame().contains("Poison | Class | Common | State | Owned | Mastery | 0 / 100  (0%)"), frame());

        float[] p = panel();
        float row = get(SkillCatalogue.class, "ROW");
        // A right click 80% across the panel, level with row 1, lands in the detail pane and must
        // mute nothing.
        host.click(Math.round(p[0] + p[2] * .8F), Math.round(p[1] + row * 1.5F), 1); // the detail pane, beside row 1
        assertFalse(GreatSageConfig.blacklisted("tensura:great_sage"));
        // Row 1 is Great Sage in descending order; a right click there adds it to the blacklist.
        clickRow(catalogue, 1, 1);
        assertTrue(GreatSageConfig.blacklisted("tensura:great_sage"));
        assertTrue(printed().contains("[overlay] The Great Sage will stay silent about this skill."));
        String saved = Files.readString(host.runDir.resolve("config/greatsage-client.toml"));
        assertTrue(saved.contains("skillBlacklist = [\"tensura:great_sage\"]"), saved);
    }
}
