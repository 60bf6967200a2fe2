// Stand-in for Tensura's EnergyHelper: energy maxima read from the entity's existence data.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    public static double getMaxMagicule(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getBaseMagicule();
    }

    public static double getMaxAura(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getBaseAura();
    }

    /** Existence points: max magicule + max aura. */
    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }
}
