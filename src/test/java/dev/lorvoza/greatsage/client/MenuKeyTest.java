/*
 * Checks that the menu key opens the sage menu only while the rules allow it. It is refused
 * without the Great Sage skill, opens after the grant, closes on a second press, and is refused
 * again once the sageInterface gamerule is off.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MenuKeyTest extends MenuTest {
    @Test
    void menuKeyOpensTheMenuOnlyWhenTheRulesAllow() {
        // The overlay line printed on each refusal; both refused presses must print it.
        String denied = "[overlay] You need the Great Sage skill for this.";
        play("key menu");
        assertNull(host.mc.screen);
        assertTrue(printed().contains(denied));

        play("/greatsage grant tensura:great_sage");
        openMenu();
        assertInstanceOf(SageMenuScreen.class, host.mc.screen);
        assertTrue(frame().contains("ANALYSIS") && frame().contains("SETTINGS"), frame());
        // The menu's ambience loop fades in from silence.
        assertTrue(host.mc.getSoundManager().ticking().stream()
                .anyMatch(sound -> sound.getLocation().toString().equals("greatsage:sfx.ambience")));
        // A second press closes the menu; the 12 ticks let it finish closing before the screen is
        // checked.
        play("key menu", "tick 12");
        assertNull(host.mc.screen);

        play("/gamerule sageInterface false", "tick 2");
        // Drains earlier output so the check below sees only what the refused press prints.
        printed();
        play("key menu");
        assertNull(host.mc.screen);
        assertTrue(printed().contains(denied));
    }
}
