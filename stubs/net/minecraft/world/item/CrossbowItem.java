// Stand-in for Minecraft 1.21.1's CrossbowItem: a ranged weapon.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
