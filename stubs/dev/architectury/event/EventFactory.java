// Stand-in for Architectury's EventFactory: builds Events from an invoker factory over the listener list.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Only of is offered here. Architectury's createLoop and createEventResult are absent.
 */
public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose invoker is {@code invokerFactory} applied to the (live) listener list. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new Impl<>(invokerFactory);
    }

    private static final class Impl<T> implements Event<T> {
        private final Function<List<T>, T> invokerFactory;
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private T invoker;

        Impl(Function<List<T>, T> invokerFactory) {
            this.invokerFactory = invokerFactory;
        }

        @Override
        public T invoker() {
            if (invoker == null) {
                invoker = invokerFactory.apply(listeners);
            }
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
            invoker = null;
        }

        @Override
        public void unregister(T listener) {
            listeners.remove(listener);
            invoker = null;
        }
    }
}
