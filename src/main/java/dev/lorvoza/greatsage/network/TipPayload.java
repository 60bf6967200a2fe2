/*
 * Sends a single tip string as a custom payload.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TipPayload(String tip) implements CustomPacketPayload {
    public static final Type<TipPayload> TYPE = new Type<>(GreatSage.id("tip"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TipPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TipPayload::tip,
            TipPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
