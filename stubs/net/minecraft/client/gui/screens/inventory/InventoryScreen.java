// Stand-in for Minecraft 1.21.1's InventoryScreen: only the entity-preview helpers greatsage calls (draw nothing).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {}

    /**
     * Both helpers have empty bodies, while Minecraft renders the entity model inside the box.
     */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2,
                                                           int scale, float yOffset, float mouseX, float mouseY,
                                                           LivingEntity entity) {}

    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2,
                                                           int scale, float yOffset, float angleXComponent,
                                                           float angleYComponent, LivingEntity entity) {}
}
