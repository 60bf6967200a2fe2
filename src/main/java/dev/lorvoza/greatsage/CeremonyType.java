package dev.lorvoza.greatsage;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Les grandes étapes de la progression du slime, celles qui méritent une
 * annonce à part et un son qui leur est propre.
 *
 * Seules {@link #TRUE_HERO} et {@link #TRUE_DEMON_LORD} listent les
 * compétences du stade en plus du nom.
 */
public enum CeremonyType {

    /**
     * Ids are lowercase so that matches() can compare a trimmed, lowercased config entry with
     * plain equals.
     */
    HERO_EGG("hero_egg", false),
    DEMON_LORD_SEED("demon_lord_seed", false),
    HARVEST_FESTIVAL("harvest_festival", false),
    TRUE_HERO("true_hero", true),
    TRUE_DEMON_LORD("true_demon_lord", true);

    /** Utilisé comme suffixe dans la clé du son et dans la clé de langue. */
    private final String id;

    /** Vrai quand l'annonce énumère aussi les compétences acquises, pas seulement le nom. */
    private final boolean listsSkills;

    CeremonyType(String id, boolean listsSkills) {
        this.id = id;
        this.listsSkills = listsSkills;
    }

    public String id() {
        return id;
    }

    public boolean listsSkills() {
        return listsSkills;
    }

    /** Clé du son d'annonce. */
    public String soundKey() {
        return "ceremony." + id;
    }

    /** Clé de langue du modèle d'annonce. */
    public String translationKey() {
        return "greatsage.ceremony." + id;
    }

    /**
     * Case-insensitive lookup without trimming, so " true_hero" finds nothing. Returns null for an
     * unknown or null id; callers must check.
     */
    public @Nullable
    static CeremonyType byId(String id) {
        for (CeremonyType type : values()) {
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }

    /** Compare une entrée de config à un type, en tolérant la casse et les espaces. */
    public static boolean matches(String configEntry, CeremonyType type) {
        // The entry is normalised and the id is not, which only works because every id is already
        // lowercase. A null entry throws.
        return configEntry.trim().toLowerCase(Locale.ROOT).equals(type.id);
    }
}
