/*
 * Carries a progress snapshot, five ints, two string lists and a voice key, as a custom payload
 * with a hand-written codec. The encoder writes fields in record order and the decoder reads them
 * back in that same order, with each list framed by writeList and readList as a VarInt count
 * followed by that many UTF strings.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ProgressPayload(int xp, int level, int points,
                              int xpFloor, int xpCeil,
                              List<String> unlocked,
                              List<String> capstone,
                              String voiceKey) implements CustomPacketPayload {
    public static final Type<ProgressPayload> TYPE = new Type<>(GreatSage.id("progress"));

    /**
     * Java evaluates constructor arguments left to right, so the reads in the decoder consume the
     * buffer in exactly the order the encoder wrote; reordering either side alone corrupts every
     * later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.xp); buf.writeVarInt(p.level); buf.writeVarInt(p.points);
                buf.writeVarInt(p.xpFloor); buf.writeVarInt(p.xpCeil);
                writeList(buf, p.unlocked);
                writeList(buf, p.capstone);
                buf.writeUtf(p.voiceKey);
            },
            buf -> new ProgressPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    readList(buf), readList(buf),
                    buf.readUtf()));

    private static void writeList(RegistryFriendlyByteBuf buf, List<String> l) {
        buf.writeVarInt(l.size());
        for (String s : l) buf.writeUtf(s);
    }

    private static List<String> readList(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return out;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
