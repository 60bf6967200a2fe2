// Stand-in for Minecraft 1.21.1's ComponentSerialization: only the members greatsage calls.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Binary component codec (own format): contents (literal text, or translation key + typed args),
 * style (colour, flags, font), then siblings. Other contents types are sent as their literal text.
 */
public final class ComponentSerialization {
    /**
     * Minecraft 1.21.1 encodes components for the network by passing them through the component
     * Codec into an NBT tag; this stub writes its own byte layout instead (kind byte, contents,
     * style mask, sibling count). The bytes therefore differ from the game's. Keybind, score,
     * selector and NBT contents arrive only as flattened literal text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static final int MAX = 262144;
    private static final byte LITERAL = 0, TRANSLATABLE = 1;
    private static final byte ARG_COMPONENT = 0, ARG_STRING = 1, ARG_INT = 2, ARG_LONG = 3, ARG_FLOAT = 4,
            ARG_DOUBLE = 5, ARG_BOOL = 6, ARG_BYTE = 7, ARG_SHORT = 8;

    private ComponentSerialization() {
    }

    private static void write(ByteBuf buf, Component c) {
        ComponentContents contents = c.getContents();
        if (contents instanceof TranslatableContents t) {
            buf.writeByte(TRANSLATABLE);
            Utf8String.write(buf, t.getKey(), MAX);
            VarInt.write(buf, t.getArgs().length);
            for (Object arg : t.getArgs()) writeArg(buf, arg);
        } else {
            buf.writeByte(LITERAL);
            String text = contents instanceof PlainTextContents p ? p.text() : plainContents(contents);
            Utf8String.write(buf, text, MAX);
        }
        writeStyle(buf, c.getStyle());
        VarInt.write(buf, c.getSiblings().size());
        for (Component s : c.getSiblings()) write(buf, s);
    }

    private static String plainContents(ComponentContents contents) {
        StringBuilder sb = new StringBuilder();
        contents.visit(s -> {
            sb.append(s);
            return java.util.Optional.empty();
        });
        return sb.toString();
    }

    private static Component read(ByteBuf buf) {
        byte kind = buf.readByte();
        MutableComponent c;
        if (kind == TRANSLATABLE) {
            String key = Utf8String.read(buf, MAX);
            int n = VarInt.read(buf);
            if (n < 0 || n > buf.readableBytes()) throw new IllegalStateException("Bad argument count " + n);
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) args[i] = readArg(buf);
            c = MutableComponent.create(new TranslatableContents(key, args));
        } else if (kind == LITERAL) {
            c = MutableComponent.create(PlainTextContents.create(Utf8String.read(buf, MAX)));
        } else {
            throw new IllegalStateException("Unknown component kind " + kind);
        }
        c.setStyle(readStyle(buf));
        int siblings = VarInt.read(buf);
        if (siblings < 0 || siblings > buf.readableBytes()) throw new IllegalStateException("Bad sibling count " + siblings);
        for (int i = 0; i < siblings; i++) c.append(read(buf));
        return c;
    }

    private static void writeArg(ByteBuf buf, Object arg) {
        if (arg instanceof Component comp) {
            buf.writeByte(ARG_COMPONENT);
            write(buf, comp);
        } else if (arg instanceof Integer i) {
            buf.writeByte(ARG_INT);
            buf.writeInt(i);
        } else if (arg instanceof Long l) {
            buf.writeByte(ARG_LONG);
            buf.writeLong(l);
        } else if (arg instanceof Float f) {
            buf.writeByte(ARG_FLOAT);
            buf.writeFloat(f);
        } else if (arg instanceof Double d) {
            buf.writeByte(ARG_DOUBLE);
            buf.writeDouble(d);
        } else if (arg instanceof Boolean b) {
            buf.writeByte(ARG_BOOL);
            buf.writeBoolean(b);
        } else if (arg instanceof Byte b) {
            buf.writeByte(ARG_BYTE);
            buf.writeByte(b);
        } else if (arg instanceof Short s) {
            buf.writeByte(ARG_SHORT);
            buf.writeShort(s);
        } else {
            buf.writeByte(ARG_STRING);
            Utf8String.write(buf, String.valueOf(arg), MAX);
        }
    }

    private static Object readArg(ByteBuf buf) {
        byte tag = buf.readByte();
        return switch (tag) {
            case ARG_COMPONENT -> read(buf);
            case ARG_STRING -> Utf8String.read(buf, MAX);
            case ARG_INT -> buf.readInt();
            case ARG_LONG -> buf.readLong();
            case ARG_FLOAT -> buf.readFloat();
            case ARG_DOUBLE -> buf.readDouble();
            case ARG_BOOL -> buf.readBoolean();
            case ARG_BYTE -> buf.readByte();
            case ARG_SHORT -> buf.readShort();
            default -> throw new IllegalStateException("Unknown argument tag " + tag);
        };
    }

    // Style: one presence bit per field, then the present fields.
    private static void writeStyle(ByteBuf buf, Style s) {
        // Only colour, the five flags and font go on the wire here, whereas the game's codec also
        // carries click and hover events and insertion text.
        Boolean[] flags = {s.rawBold(), s.rawItalic(), s.rawUnderlined(), s.rawStrikethrough(), s.rawObfuscated()};
        int mask = 0;
        if (s.getColor() != null) mask |= 1;
        for (int i = 0; i < flags.length; i++) if (flags[i] != null) mask |= 2 << i;
        if (s.rawFont() != null) mask |= 64;
        buf.writeByte(mask);
        if (s.getColor() != null) Utf8String.write(buf, s.getColor().serialize(), 64);
        for (Boolean f : flags) if (f != null) buf.writeBoolean(f);
        if (s.rawFont() != null) Utf8String.write(buf, s.rawFont().toString(), MAX);
    }

    private static Style readStyle(ByteBuf buf) {
        int mask = buf.readUnsignedByte();
        TextColor color = null;
        if ((mask & 1) != 0) {
            String text = Utf8String.read(buf, 64);
            color = TextColor.parseColor(text);
            if (color == null) throw new IllegalStateException("Bad colour " + text);
        }
        Boolean[] flags = new Boolean[5];
        for (int i = 0; i < flags.length; i++) if ((mask & (2 << i)) != 0) flags[i] = buf.readBoolean();
        ResourceLocation font = (mask & 64) != 0 ? ResourceLocation.parse(Utf8String.read(buf, MAX)) : null;
        return Style.create(color, flags[0], flags[1], flags[2], flags[3], flags[4], font);
    }
}
