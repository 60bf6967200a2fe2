/*
 * Checks that the config list settings match ids, tiers and ceremonies trimmed and
 * case-insensitively, and that a blacklist toggle is written to the client config file under the
 * run directory of the host that HostTest provides.
 */
package dev.lorvoza.greatsage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class GreatSageConfigTest extends HostTest {
    @Test
    void blacklistTogglesEveryMatchingEntryIgnoringCaseAndSpacesAndSaves() throws Exception {
        GreatSageConfig.SKILL_BLACKLIST.set(List.of(" Tensura:Haki ", "tensura:poison", "TENSURA:HAKI"));
        assertTrue(GreatSageConfig.blacklisted("tensura:haki"));
        // One toggle removes both spellings of haki, and the false result matches the skill no
        // longer being blacklisted.
        assertFalse(GreatSageConfig.toggleBlacklist("tensura:haki"));
        assertFalse(GreatSageConfig.blacklisted("tensura:haki"));
        assertTrue(GreatSageConfig.blacklisted("tensura:poison"));
        // Toggling again adds the id back in lowercase after the remaining entry, so the saved
        // list reads poison then haki.
        assertTrue(GreatSageConfig.toggleBlacklist("tensura:haki"));
        String saved = Files.readString(host.runDir.resolve("config/greatsage-client.toml"));
        assertTrue(saved.contains("skillBlacklist = [\"tensura:poison\", \"tensura:haki\"]"), saved);
    }

    @Test
    void tierChecksMatchTrimmedNamesAndLetUntypedSkillsThrough() {
        GreatSageConfig.ANNOUNCED_TIERS.set(List.of(" Unique", "extra"));
        assertTrue(GreatSageConfig.tierAnnounced("UNIQUE"));
        assertFalse(GreatSageConfig.tierAnnounced("common"));
        // A skill without a tier, whether empty or null, counts as announced.
        assertTrue(GreatSageConfig.tierAnnounced(""));
        assertTrue(GreatSageConfig.tierAnnounced(null));

        GreatSageConfig.COMPACT_TIERS.set(List.of("resistance "));
        GreatSageConfig.COMPACT_SKILLS.set(false);
        assertFalse(GreatSageConfig.compact("resistance"), "the master switch wins");
        GreatSageConfig.COMPACT_SKILLS.set(true);
        assertTrue(GreatSageConfig.compact("Resistance"));
        assertFalse(GreatSageConfig.compact("unique"));
        // An empty tier counts as compact once the master switch is on.
        assertTrue(GreatSageConfig.compact(""));

        GreatSageCommonConfig.ANNOUNCED_CEREMONIES.set(List.of(" TRUE_Hero "));
        assertTrue(GreatSageCommonConfig.ceremonyAnnounced(CeremonyType.TRUE_HERO));
        assertFalse(GreatSageCommonConfig.ceremonyAnnounced(CeremonyType.HERO_EGG));
        // With no shielded ceremonies listed, TRUE_DEMON_LORD does not shield.
        GreatSageCommonConfig.SHIELDED_CEREMONIES.set(List.of());
        assertFalse(GreatSageCommonConfig.ceremonyShields(CeremonyType.TRUE_DEMON_LORD));
    }
}
