/*
 * Tells the client which ceremony to play using a plain string id; GreatSageNetwork queues each
 * decoded payload onto the client thread and hands it to ClientPayloadHandler.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: play the ceremony with the given id on the receiver's screen. */
public record CeremonyPayload(String ceremonyId) implements CustomPacketPayload {

    public static final Type<CeremonyPayload> TYPE = new Type<>(GreatSage.id("ceremony"));

    /**
     * The id is written as a length-prefixed UTF-8 string and decoded back as the record's only
     * field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CeremonyPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CeremonyPayload::ceremonyId,
                    CeremonyPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
