// Stand-in for Architectury's Event: a list of listeners of type T and an invoker that calls them.
package dev.architectury.event;

public interface Event<T> {
    /** Calls the listeners (how is decided by the EventFactory method that made the event). */
    T invoker();

    void register(T listener);

    void unregister(T listener);
}
