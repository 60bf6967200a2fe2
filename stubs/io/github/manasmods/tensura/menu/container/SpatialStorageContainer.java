// Stand-in for Tensura's SpatialStorageContainer: a fixed number of item slots (a skill's stomach).
package io.github.manasmods.tensura.menu.container;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SpatialStorageContainer {
    private final List<ItemStack> items;

    public SpatialStorageContainer(int size) {
        items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** Empties the slot and returns what it held. */
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack old = getItem(slot);
        if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.EMPTY);
        return old;
    }

    /** Puts the stack into the first empty slot; false when full. */
    public boolean addItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }
}
