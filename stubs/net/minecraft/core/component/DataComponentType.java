// Stand-in for Minecraft 1.21.1's DataComponentType: only the members greatsage calls.
package net.minecraft.core.component;

/** The key of one item data component (identity-compared). */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
