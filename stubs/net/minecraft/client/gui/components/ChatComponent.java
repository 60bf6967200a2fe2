// Stand-in for Minecraft 1.21.1's ChatComponent: keeps the chat messages.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    public void clearMessages(boolean clearSentHistory) {
        // clearSentHistory is ignored, since no sent history is kept.
        messages.clear();
    }

    /** Host-facing: every chat message, oldest first. */
    public List<Component> messages() { return messages; }
}
