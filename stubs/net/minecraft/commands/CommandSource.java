// Stand-in for Minecraft 1.21.1's CommandSource: where a command's output goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    /**
     * This NULL accepts success and failure; vanilla's NULL accepts nothing.
     */
    CommandSource NULL = message -> {};

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }

    default boolean shouldInformAdmins() {
        return true;
    }
}
