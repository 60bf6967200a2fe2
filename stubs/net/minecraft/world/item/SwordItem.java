// Stand-in for Minecraft 1.21.1's SwordItem: a weapon (no tiers here; durability comes from the properties).
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
