// Stand-in for Minecraft 1.21.1's StreamEncoder: only the members greatsage calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
