// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's player; messages go to the HUD, menu actions to the integrated server.
package net.minecraft.client.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Host-facing: the client player (give it the same profile as its ServerPlayer). */
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Action bar messages become the HUD overlay message, others go to the chat. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft mc = Minecraft.getInstance();
        if (actionBar) {
            mc.gui.setOverlayMessage(message, false);
        } else {
            mc.gui.getChat().addMessage(message);
        }
    }

    /** Closes the open menu on the server (as the close packet would) and here, and closes the screen. */
    @Override
    public void closeContainer() {
        ServerPlayer server = serverPlayer();
        // Vanilla always sends the close packet; here the server side closes only a matching
        // non-inventory menu.
        if (server != null && containerMenu != inventoryMenu && server.containerMenu.containerId == containerMenu.containerId) {
            server.closeContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    /** This player's counterpart on the integrated server, if any. */
    @Nullable
    private ServerPlayer serverPlayer() {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(getUUID());
    }
}
