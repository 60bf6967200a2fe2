// Stand-in for Minecraft 1.21.1's MenuType: identifies a kind of container menu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
