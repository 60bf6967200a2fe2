// Stand-in for Architectury's EventFactory: builds Events whose invoker loops over the listeners.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose invoker is built from the current listener list by {@code invokerFactory}. */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new Impl<>(invokerFactory);
    }

    /** Invoker calls every listener in order (void listeners). Call with no arguments: {@code createLoop()}. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        Class<T> type = typeOf(typeGetter);
        return of(listeners -> proxy(type, (method, args) -> {
            for (T listener : listeners) {
                call(method, listener, args);
            }
            return null;
        }));
    }

    /**
     * Invoker calls the listeners in order until one returns an EventResult that interrupts; returns that
     * result, or {@link EventResult#pass()} when none did.
     */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        Class<T> type = typeOf(typeGetter);
        return of(listeners -> proxy(type, (method, args) -> {
            for (T listener : listeners) {
                Object result = call(method, listener, args);
                if (result instanceof EventResult r && r.interruptsFurtherEvaluation()) {
                    return r;
                }
            }
            return EventResult.pass();
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(T[] typeGetter) {
        if (typeGetter.length != 0) {
            throw new IllegalArgumentException("Call without arguments: the array only carries the listener type");
        }
        return (Class<T>) typeGetter.getClass().getComponentType();
    }

    private interface Body {
        Object run(Method method, Object[] args) throws Throwable;
    }

    private static <T> T proxy(Class<T> type, Body body) {
        InvocationHandler handler = (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> "Invoker[" + type.getName() + "]";
                };
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(self, method, args);
            }
            return body.run(method, args == null ? new Object[0] : args);
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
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

        @Override
        public boolean isRegistered(T listener) {
            return listeners.contains(listener);
        }

        @Override
        public void clearListeners() {
            listeners.clear();
            invoker = null;
        }
    }
}
