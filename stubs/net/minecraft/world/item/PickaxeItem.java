// Stand-in for Minecraft 1.21.1's PickaxeItem: a mining tool.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }
}
