/*
 * Carries a list of clip strings, a subtitle and a list of argument strings as a custom payload.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VoiceReplyPayload(List<String> clips, String subtitle,
                                List<String> args) implements CustomPacketPayload {
    public static final Type<VoiceReplyPayload> TYPE = new Type<>(GreatSage.id("voice_reply"));
    /**
     * list() turns the string codec into one that writes a VarInt count then each element; cast()
     * only retypes the buffer parameter from ByteBuf to RegistryFriendlyByteBuf so it fits the
     * composite below.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).cast();
    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceReplyPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, VoiceReplyPayload::clips,
            ByteBufCodecs.STRING_UTF8, VoiceReplyPayload::subtitle,
            STRINGS, VoiceReplyPayload::args,
            VoiceReplyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
