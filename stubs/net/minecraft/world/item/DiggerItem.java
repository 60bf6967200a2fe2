// Stand-in for Minecraft 1.21.1's DiggerItem: base of mining tools (no tiers here; durability comes from the properties).
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Item.Properties properties) {
        super(properties);
    }
}
