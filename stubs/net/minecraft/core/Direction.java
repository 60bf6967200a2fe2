// Stand-in for Minecraft 1.21.1's Direction: only the members greatsage calls.
package net.minecraft.core;

/** The six block faces. */
public enum Direction {
    DOWN("down"),
    UP("up"),
    NORTH("north"),
    SOUTH("south"),
    WEST("west"),
    EAST("east");

    private final String name;

    Direction(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    @Override
    public String toString() { return name; }
}
