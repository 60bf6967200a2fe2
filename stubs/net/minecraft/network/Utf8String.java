// Stand-in for Minecraft 1.21.1's Utf8String: only the members greatsage calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** VarInt byte length + UTF-8 bytes, with a maximum length in chars (bytes limited to 3 per char). */
public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) {
            // Throws IllegalArgumentException where Minecraft throws Netty's EncoderException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int byteLength = VarInt.read(buf);
        if (byteLength > maxLength * 3) {
            // Read failures throw IllegalStateException here, while Minecraft throws Netty's
            // DecoderException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (byteLength > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + byteLength + ", but got " + buf.readableBytes());
        }
        byte[] bytes = new byte[byteLength];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }
}
