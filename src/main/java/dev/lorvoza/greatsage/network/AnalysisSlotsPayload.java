package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: the player's concurrent-analysis slot state.
 *
 * @param skillIds   running analyses (parallel to the other lists)
 * @param ticksLeft  remaining ticks per slot
 * @param ticksTotal total ticks per slot (for the bar fraction)
 * @param shares     EP share level per slot
 * @param budget     active EP cap right now
 * @param completed  finished skill id(s) since the last snapshot
 */
public record AnalysisSlotsPayload(List<String> skillIds, List<Integer> ticksLeft, List<Integer> ticksTotal,
                                   List<Integer> shares, int maxSlots, int budget, int success, String voiceKey,
                                   String completed)
        implements CustomPacketPayload {

    public static final Type<AnalysisSlotsPayload> TYPE = new Type<>(GreatSage.id("analysis_slots"));

    /**
     * Field order on the wire is fixed: the decoder reads the three int lists in the same order
     * they are written, so reordering either side corrupts every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnalysisSlotsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The four lists are written independently, so nothing here checks that
                        // they have equal length; senders must keep them parallel.
                        writeStrings(buf, p.skillIds());
                        writeInts(buf, p.ticksLeft());
                        writeInts(buf, p.ticksTotal());
                        writeInts(buf, p.shares());
                        buf.writeVarInt(p.maxSlots());
                        buf.writeVarInt(p.budget());
                        buf.writeVarInt(p.success());
                        // writeUtf throws on null, so voiceKey and completed must be non-null; an
                        // empty string is the way to send none.
                        buf.writeUtf(p.voiceKey());
                        buf.writeUtf(p.completed());
                    },
                    buf -> new AnalysisSlotsPayload(
                            readStrings(buf), readInts(buf), readInts(buf), readInts(buf),
                            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf())
            );

    /**
     * Each list is a VarInt count followed by that many entries; an empty list costs one byte.
     */
    private static void writeStrings(RegistryFriendlyByteBuf buf, List<String> s) {
        buf.writeVarInt(s.size());
        for (String v : s) buf.writeUtf(v);
    }

    private static List<String> readStrings(RegistryFriendlyByteBuf buf) {
        // The count comes straight off the wire and presizes the list, so a large value allocates
        // before any entry is read.
        int n = buf.readVarInt();
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return out;
    }

    private static void writeInts(RegistryFriendlyByteBuf buf, List<Integer> v) {
        buf.writeVarInt(v.size());
        // Unboxing throws on a null element; VarInt handles negatives but spends five bytes on
        // them.
        for (int x : v) buf.writeVarInt(x);
    }

    private static List<Integer> readInts(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Integer> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readVarInt());
        return out;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
