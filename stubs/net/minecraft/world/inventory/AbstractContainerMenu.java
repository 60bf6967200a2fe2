// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: an open container with its id (no slots or syncing here).
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private int broadcasts;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }

    /** Whether the player may keep this menu open. */
    public abstract boolean stillValid(Player player);

    /** Shift-click move out of a slot; returns what was moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A button press in the menu's screen; true if handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Vanilla sends changed slots to the client here; the host mirrors state itself, so this only counts calls. */
    public void broadcastChanges() {
        broadcasts++;
    }

    public int getBroadcastCount() {
        return broadcasts;
    }
}
