/*
 * Defines the tips Great Sage can give. Each constant pairs a lowercase id with a cooldown in
 * seconds and a maxTimes count, both stored as given. The derived keys are built from the id
 * alone: "chat.<id>" for the sound and "greatsage.tip.<id>" for the translation. byId maps a
 * stored id back to its constant.
 */
package dev.lorvoza.greatsage;

import javax.annotation.Nullable;

public enum GreatSageTip {
    KOUSEKI_URA("kouseki_ura", 90, 0),
    KOUMYAKU_KENCHI("koumyaku_kenchi", 180, 0),
    KUUDOU_CHOKKA("kuudou_chokka", 120, 8),
    YOUGAN_KINSETSU("yougan_kinsetsu", 45, 0),
    SUIGEN_HAIGO("suigen_haigo", 90, 6),
    SEIMEI_TEIKA("seimei_teika", 40, 0),
    TEKISEI_FUKUSUU("tekisei_fukusuu", 60, 0),
    RAKKA_KIKEN("rakka_kiken", 30, 0),
    SANSO_KINSHOU("sanso_kinshou", 30, 0),
    NENSHOU_KAKUNIN("nenshou_kakunin", 40, 0),
    DOKUSO_JUNKAN("dokuso_junkan", 60, 0),
    HAIGO_SEKKIN("haigo_sekkin", 45, 0),
    SHINKA_SEKKIN("shinka_sekkin", 600, 0),
    SHUUJUKU_JOUGEN("shuujuku_jougen", 300, 0),
    MIKAISEKI_SONZAI("mikaiseki_sonzai", 1800, 4),
    MICHI_RYOUIKI("michi_ryouiki", 60, 0),
    MASO_NOUDO("maso_noudo", 600, 0),
    NICHIBOTSU("nichibotsu", 900, 5),
    KISHOU_KYUUHEN("kishou_kyuuhen", 600, 6),
    KOURYOU_FUSOKU("kouryou_fusoku", 240, 6),
    SHUUNOU_JOUGEN("shuunou_jougen", 120, 0),
    DOUGU_HASON("dougu_hason", 90, 0),
    TEKISHITA_DOUGU("tekishita_dougu", 240, 6),
    IBUKURO_WAZUKA("ibukuro_wazuka", 300, 0),
    /**
     * A cooldown of 0 seconds makes cooldownTicks() return 0.
     */
    KATSUDOU_TEISHI("katsudou_teishi", 0, 0),
    SAIKOUSEI("saikousei", 0, 0),
    KYUUSOKU_SUISHOU("kyuusoku_suishou", 1200, 4),
    RENZOKU_KATSUDOU("renzoku_katsudou", 3600, 3),
    HOUKOKU_NASHI("houkoku_nashi", 1800, 3),
    HANDAN_SHIJI("handan_shiji", 1800, 3);

    private final String id;
    private final int cooldownSeconds;
    private final int maxTimes;

    GreatSageTip(String id, int cooldownSeconds, int maxTimes) {
        this.id = id;
        this.cooldownSeconds = cooldownSeconds;
        this.maxTimes = maxTimes;
    }

    public String id() {
        return id;
    }

    /**
     * Converts at 20 ticks per second, so RENZOKU_KATSUDOU's 3600 seconds become 72000 ticks and
     * RAKKA_KIKEN's 30 become 600.
     */
    public int cooldownTicks() {
        return cooldownSeconds * 20;
    }

    public int maxTimes() {
        return maxTimes;
    }

    public String soundKey() {
        return "chat." + id;
    }

    public String translationKey() {
        return "greatsage.tip." + id;
    }

    /**
     * Scans every constant for an exact, case-sensitive match on the id. It returns null for an
     * unknown id, and for null, since equals(null) is false.
     */
    @Nullable
    public static GreatSageTip byId(String id) {
        for (GreatSageTip tip : values()) {
            if (tip.id.equals(id)) return tip;
        }
        return null;
    }
}
