// Stand-in for ManasCore's Changeable: a value an event listener may read and replace.
package io.github.manasmods.manascore.utils;

import javax.annotation.Nullable;

public final class Changeable<T> {
    private T value;

    private Changeable(@Nullable T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(@Nullable T value) {
        return new Changeable<>(value);
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
