// Stand-in for Minecraft 1.21.1's ShieldItem: an off-hand shield.
package net.minecraft.world.item;

/**
 * Has no raise-to-block use, unlike vanilla.
 */
public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
