// Stand-in for Minecraft 1.21.1's ByteBufCodecs: only the members greatsage calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

/** Basic codecs on a plain ByteBuf (same wire format as FriendlyByteBuf's helpers). */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> Utf8String.write(buf, s, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    /** A VarInt count, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of(
                (buf, values) -> {
                    if (values.size() > maxSize) {
                        // In 1.21.1 an oversized list throws netty's EncoderException here, and a
                        // bad count while reading throws DecoderException. This stub throws
                        // IllegalArgumentException and IllegalStateException instead.
                        throw new IllegalArgumentException("List too big: " + values.size() + " > " + maxSize);
                    }
                    VarInt.write(buf, values.size());
                    for (V v : values) element.encode(buf, v);
                },
                buf -> {
                    int n = VarInt.read(buf);
                    if (n < 0 || n > maxSize) throw new IllegalStateException("Bad list size " + n + " (max " + maxSize + ")");
                    List<V> out = new ArrayList<>(Math.min(n, 65536));
                    for (int i = 0; i < n; i++) out.add(element.decode(buf));
                    return out;
                });
    }
}
