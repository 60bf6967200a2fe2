/*
 * Record sent as a custom packet payload carrying a skill id, remaining and total tick counts, a
 * voice key and a completed string, encoded by one stream codec.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AnalysisStatePayload(
        String skillId, int ticksLeft, int ticksTotal, String voiceKey, String completed)
        implements CustomPacketPayload {
    public static final Type<AnalysisStatePayload> TYPE = new Type<>(GreatSage.id("analysis_state"));
    /**
     * Field order here is the wire order: strings as UTF-8 and tick counts as variable-length
     * ints, decoded in that same order into the constructor. Reordering breaks compatibility
     * between sender and receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnalysisStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AnalysisStatePayload::skillId,
            ByteBufCodecs.VAR_INT, AnalysisStatePayload::ticksLeft,
            ByteBufCodecs.VAR_INT, AnalysisStatePayload::ticksTotal,
            ByteBufCodecs.STRING_UTF8, AnalysisStatePayload::voiceKey,
            ByteBufCodecs.STRING_UTF8, AnalysisStatePayload::completed,
            AnalysisStatePayload::new
    );

    /**
     * Every instance returns the shared TYPE, so all of them use one payload id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
