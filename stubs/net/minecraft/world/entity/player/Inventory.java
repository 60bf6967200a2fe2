// Stand-in for Minecraft 1.21.1's Inventory: a player's 36 main slots (hotbar first), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    /** Fixed-size lists (set works, add/remove do not), like vanilla's NonNullList. */
    public final List<ItemStack> items = emptySlots(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptySlots(4);
    public final List<ItemStack> offhand = emptySlots(1);
    public final Player player;
    public int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptySlots(int size) {
        ItemStack[] slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.EMPTY);
        return Arrays.asList(slots);
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < SELECTION_SIZE ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Slot index over main (0-35), armour (36-39), off hand (40). */
    public ItemStack getItem(int slot) {
        if (slot < items.size()) {
            return items.get(slot);
        }
        slot -= items.size();
        if (slot < armor.size()) {
            return armor.get(slot);
        }
        slot -= armor.size();
        return slot < offhand.size() ? offhand.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
            return;
        }
        slot -= items.size();
        if (slot < armor.size()) {
            armor.set(slot, stack);
            return;
        }
        slot -= armor.size();
        if (slot < offhand.size()) {
            offhand.set(slot, stack);
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the stack into the main slots: first topping up matching stacks, then into empty slots.
     * The given stack keeps whatever did not fit. True if anything was taken (as vanilla).
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Minecraft first tops up the selected hotbar slot and then the off hand before scanning
        // the main slots; here only the main slots are used, in index order, so a matching
        // off-hand stack is never filled.
        int before = stack.getCount();
        for (ItemStack held : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!held.isEmpty() && held.isStackable() && ItemStack.isSameItemSameComponents(held, stack)
                    && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(held.getMaxStackSize() - held.getCount(), stack.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                break;
            }
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        if (stack.getCount() != before) {
            setChanged();
        }
        return stack.getCount() < before;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }
}
