// Stand-in for Minecraft 1.21.1's AxeItem: a mining tool that is also a weapon.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
