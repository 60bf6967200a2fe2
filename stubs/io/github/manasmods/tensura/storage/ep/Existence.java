// Stand-in for Tensura's existence storage: plain in-memory IExistence for one entity.
package io.github.manasmods.tensura.storage.ep;

public class Existence implements IExistence {
    private double magicule;
    private double aura;
    private double baseMagicule;
    private double baseAura;
    private boolean heroEgg;
    private boolean demonLordSeed;
    private boolean trueHero;
    private boolean trueDemonLord;
    private int harvestTick;

    public Existence(double baseMagicule, double baseAura) {
        this.baseMagicule = baseMagicule;
        this.baseAura = baseAura;
        this.magicule = baseMagicule;
        this.aura = baseAura;
    }

    @Override public double getMagicule() { return magicule; }
    @Override public void setMagicule(double magicule) { this.magicule = Math.max(0.0, magicule); }
    @Override public double getAura() { return aura; }
    @Override public void setAura(double aura) { this.aura = Math.max(0.0, aura); }
    @Override public double getBaseMagicule() { return baseMagicule; }
    @Override public void setBaseMagicule(double magicule) { this.baseMagicule = Math.max(0.0, magicule); }
    @Override public double getBaseAura() { return baseAura; }
    @Override public void setBaseAura(double aura) { this.baseAura = Math.max(0.0, aura); }
    @Override public boolean isHeroEgg() { return heroEgg; }
    @Override public void setHeroEgg(boolean value) { heroEgg = value; }
    @Override public boolean isDemonLordSeed() { return demonLordSeed; }
    @Override public void setDemonLordSeed(boolean value) { demonLordSeed = value; }
    @Override public boolean isTrueHero() { return trueHero; }
    @Override public void setTrueHero(boolean value) { trueHero = value; }
    @Override public boolean isTrueDemonLord() { return trueDemonLord; }
    @Override public void setTrueDemonLord(boolean value) { trueDemonLord = value; }
    @Override public int getHarvestTick() { return harvestTick; }
    @Override public void setHarvestTick(int ticks) { harvestTick = Math.max(0, ticks); }
}
