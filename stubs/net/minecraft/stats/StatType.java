// Stand-in for Minecraft 1.21.1's StatType: only the members greatsage calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A family of statistics keyed by T; get(value) always returns the same Stat for equal values. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    @Override
    public String toString() { return name; }
}
