/*
 * Carries a client's request to start or to cancel analysis of one skill id, sent as a UTF-8
 * string followed by a boolean; GreatSageNetwork sends it to AnalysisManager.cancel when the flag
 * is true and to AnalysisManager.start otherwise.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: start analyzing a skill, or cancel the listed one. */
public record AnalyzeRequestPayload(String skillId, boolean cancel) implements CustomPacketPayload {

    public static final Type<AnalyzeRequestPayload> TYPE = new Type<>(GreatSage.id("analyze_request"));

    /**
     * The codec's field order is the wire order, so the string is always read before the boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnalyzeRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, AnalyzeRequestPayload::skillId,
                    ByteBufCodecs.BOOL, AnalyzeRequestPayload::cancel,
                    AnalyzeRequestPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
