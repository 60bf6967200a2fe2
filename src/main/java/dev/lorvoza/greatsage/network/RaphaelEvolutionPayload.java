/*
 * Wraps a single boolean flag as a custom payload, identified by the raphael_evolution id.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RaphaelEvolutionPayload(boolean complete) implements CustomPacketPayload {
    public static final Type<RaphaelEvolutionPayload> TYPE = new Type<>(GreatSage.id("raphael_evolution"));
    /**
     * composite encodes complete as one BOOL and decodes it straight into the record constructor,
     * so the wire form is that single value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaphaelEvolutionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RaphaelEvolutionPayload::complete,
            RaphaelEvolutionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
