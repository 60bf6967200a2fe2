// Stand-in for Minecraft 1.21.1's Tag: only the members greatsage calls.
package net.minecraft.nbt;

/** An NBT value. Ids as in the game's format. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** contains(key, TAG_ANY_NUMERIC) accepts any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy (immutable tags may return themselves). */
    Tag copy();

    /** The value as text (strings unquoted); containers give their SNBT form. */
    default String getAsString() { return toString(); }
}
