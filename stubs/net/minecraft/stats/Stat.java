// Stand-in for Minecraft 1.21.1's Stat: only the members greatsage calls.
package net.minecraft.stats;

/** One statistic: a type and a value (e.g. custom / minecraft:deaths). */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() { return type + ":" + value; }
}
