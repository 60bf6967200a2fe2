// Stand-in for NeoForge's ClientTickEvent: posted by the host before and after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    public static class Pre extends ClientTickEvent {
        public Pre() {}
    }

    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
