// Stand-in for Minecraft 1.21.1's Gui: the HUD (chat, action-bar message, registered layers).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private final List<Component> overlayMessages = new ArrayList<>();
    @Nullable
    private Component overlayMessage;
    private LayeredDraw layers = new LayeredDraw();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() { return chat; }

    /** The action-bar message. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored and the message never times out; Minecraft shows it for 60
        // ticks.
        overlayMessage = message;
        overlayMessages.add(message);
    }

    /** Host-facing: the current action-bar message (null if none). */
    @Nullable
    public Component getOverlayMessage() { return overlayMessage; }

    /** Host-facing: every action-bar message shown so far, in order. */
    public List<Component> overlayMessages() { return overlayMessages; }

    /** Host-facing: the HUD layers to draw (e.g. RegisterGuiLayersEvent.build()). */
    public void setLayers(LayeredDraw layers) { this.layers = layers; }

    /** Posts RenderGuiEvent.Pre, draws the layers unless the HUD is hidden, posts RenderGuiEvent.Post. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, deltaTracker)).isCanceled()) return;
        if (!minecraft.options.hideGui) {
            layers.render(graphics, deltaTracker);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }
}
