// Stand-in for Minecraft 1.21.1's StreamDecoder: only the members greatsage calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
