/*
 * Checks that the fire warning reaches only a burning player who holds Great Sage while tips are
 * on, waiting up to five seconds each time.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.HostTest;

import org.junit.jupiter.api.Test;

class TipsTest extends HostTest {
    private static final String FIRE = "Warning: you are on fire.";

    @Test
    void aBurningHolderOfGreatSageIsWarnedAndNobodyElse() {
        // The fire at the player's feet stays for all three checks.
        play("/setblock ~ ~ ~ minecraft:fire");
        assertFalse(Subtitle.shown(host, FIRE), "no skill");

        // Set straight on the common config, not by a command.
        GreatSageCommonConfig.ENABLE_TIPS.set(false);
        play("/greatsage grant tensura:great_sage");
        assertFalse(Subtitle.shown(host, FIRE), "enableTips off");

        GreatSageCommonConfig.ENABLE_TIPS.set(true);
        assertTrue(Subtitle.shown(host, FIRE), host.frame().toString());
    }
}
