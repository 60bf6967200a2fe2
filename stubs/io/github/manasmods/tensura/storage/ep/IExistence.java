// Stand-in for Tensura's IExistence: an entity's energy (magicule, aura -> EP) and awakening flags.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    /** Current magicule (MP). */
    double getMagicule();

    void setMagicule(double magicule);

    /** Current aura (AP). */
    double getAura();

    void setAura(double aura);

    /** Maximum magicule. */
    double getBaseMagicule();

    void setBaseMagicule(double magicule);

    /** Maximum aura. */
    double getBaseAura();

    void setBaseAura(double aura);

    boolean isHeroEgg();

    void setHeroEgg(boolean value);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean value);

    boolean isTrueHero();

    void setTrueHero(boolean value);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean value);

    /** Ticks left in a running Harvest Festival; 0 when none. */
    int getHarvestTick();

    void setHarvestTick(int ticks);
}
