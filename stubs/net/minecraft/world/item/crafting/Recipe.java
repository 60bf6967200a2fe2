// Stand-in for Minecraft 1.21.1's Recipe: a result and its ingredients (no matching/crafting logic here).
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    default List<Ingredient> getIngredients() {
        return List.of();
    }
}
