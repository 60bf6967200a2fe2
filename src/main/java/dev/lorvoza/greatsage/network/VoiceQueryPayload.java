/*
 * Carries a command, an argument and an integer target id as a custom payload.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VoiceQueryPayload(String command, String argument, int targetId) implements CustomPacketPayload {
    public static final Type<VoiceQueryPayload> TYPE = new Type<>(GreatSage.id("voice_query"));
    /**
     * The composite writes command, argument, then targetId and rebuilds the record from reads in
     * that order; adding a field means adding a codec and getter pair at the matching position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceQueryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, VoiceQueryPayload::command,
            ByteBufCodecs.STRING_UTF8, VoiceQueryPayload::argument,
            ByteBufCodecs.VAR_INT, VoiceQueryPayload::targetId,
            VoiceQueryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
