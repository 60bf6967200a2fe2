// Stand-in for Tensura's ReincarnationScreen: the plain race list for a ReincarnationMenu (click a race, Enter confirms).
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class ReincarnationScreen extends Screen {
    private static final int TOP = 30;
    private static final int ROW = 12;

    private final ReincarnationMenu menu;
    private int selected;

    public ReincarnationScreen(ReincarnationMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public ReincarnationMenu getMenu() {
        return menu;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        List<ManasRace> pool = menu.getRacePool();
        for (int i = 0; i < pool.size(); i++) {
            ManasRace race = pool.get(i);
            String line = (i == selected ? "> " : "  ") + race.getName().getString()
                    + " (" + race.getDifficulty().asText().getString() + ")";
            graphics.drawString(font, line, width / 2 - 60, TOP + i * ROW, i == selected ? 0xFFFF55 : 0xFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = (int) Math.floor((mouseY - TOP) / ROW);
        if (mouseY >= TOP && row < menu.getRacePool().size()) {
            selected = row;
            click(row);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int size = menu.getRacePool().size();
        if (size > 0 && (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN)) {
            selected = Math.floorMod(selected + (keyCode == GLFW.GLFW_KEY_UP ? -1 : 1), size);
            click(selected);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER && size > 0) {
            click(selected);
            click(-2);
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Closing the screen also closes the menu, as container screens do. */
    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null && minecraft.player.containerMenu == menu) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }
}
