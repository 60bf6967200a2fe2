// Stand-in for Tensura's ISpatialStorage: skills with a stomach. Contents live per skill instance, in memory.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ISpatialStorage {
    /** Saved contents per skill instance (what Tensura keeps in the instance's tag). */
    Map<ManasSkillInstance, List<ItemStack>> SAVED = new WeakHashMap<>();

    default int getStorageSize() {
        return 81;
    }

    /** A fresh container loaded with the saved contents; changes stick only through saveContainer. */
    default SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider registries) {
        SpatialStorageContainer container = new SpatialStorageContainer(getStorageSize());
        List<ItemStack> saved = SAVED.get(instance);
        if (saved != null) {
            for (int i = 0; i < saved.size() && i < container.getContainerSize(); i++) {
                container.setItem(i, saved.get(i).copy());
            }
        }
        return container;
    }

    default void saveContainer(ManasSkillInstance instance, LivingEntity entity, SpatialStorageContainer container) {
        List<ItemStack> copy = new ArrayList<>(container.getContainerSize());
        for (int i = 0; i < container.getContainerSize(); i++) {
            copy.add(container.getItem(i).copy());
        }
        SAVED.put(instance, copy);
        instance.markDirty();
    }

    /** Stores the stack in the first empty slot; false when the stomach is full. */
    default boolean addItemToSpatialStorage(ManasSkillInstance instance, LivingEntity entity, ItemStack stack) {
        if (stack.isEmpty()) return false;
        SpatialStorageContainer container = getSpatialStorage(instance, entity.registryAccess());
        if (!container.addItem(stack)) return false;
        saveContainer(instance, entity, container);
        return true;
    }
}
