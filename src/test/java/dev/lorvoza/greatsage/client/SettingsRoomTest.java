/*
 * Checks the settings room. Clicking a row changes its config value and writes the TOML file, a
 * right click steps a number down, and a common-config row is saved to the common file.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageConfig;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsRoomTest extends MenuTest {
    /**
     * Finds the row's index by matching its key against the room's row list in order, then clicks
     * that row. An unknown key throws with the key as the message.
     */
    static void clickSetting(String key, int button) {
        SettingsView settings = room("settings");
        List<?> rows = get(settings, "all");
        for (int i = 0; i < rows.size(); i++) {
            if (call(rows.get(i), "key").equals(key)) {
                clickRow(settings, i, button);
                return;
            }
        }
        throw new IllegalArgumentException(key);
    }

    static String file(String name) throws Exception {
        // Reads the saved file from the config folder under the host's run directory.
        return Files.readString(host.runDir.resolve("config/" + name));
    }

    @Test
    void clickingARowChangesItsValueAndSavesItsFile() throws Exception {
        play("/greatsage grant tensura:great_sage");
        openMenu();
        enter(SETTINGS);
        assertTrue(frame().contains("Tips | On"), frame());
        clickSetting("enableTips", 0);
        // A left click on a boolean row flips it.
        assertFalse(GreatSageConfig.ENABLE_TIPS.get());
        assertTrue(frame().contains("Tips | Off"), frame());
        assertTrue(file("greatsage-client.toml").contains("enableTips = false"));

        clickSetting("volume", 1); // a right click steps down
        // One step down lands at 0.9, and the client file is rewritten with it.
        assertEquals(0.9, GreatSageConfig.VOLUME.get());
        assertTrue(file("greatsage-client.toml").contains("volume = 0.9"));

        clickSetting("analysisFailChance", 0); // the common config, saved to its own file
        // A left click steps this one up to 0.30, which the file writes as 0.3.
        assertEquals(0.30, GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.get());
        assertTrue(file("greatsage-common.toml").contains("analysisFailChance = 0.3"));
    }
}
