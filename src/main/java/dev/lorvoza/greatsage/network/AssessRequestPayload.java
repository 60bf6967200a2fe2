/*
 * Names one entity by its network id so the server can assess it; GreatSageNetwork passes the id
 * with the sending player to AssessService.assess, whose result travels back as an
 * AssessResultPayload.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: request an assessment of a specific entity. */
public record AssessRequestPayload(int entityId) implements CustomPacketPayload {

    public static final Type<AssessRequestPayload> TYPE = new Type<>(GreatSage.id("assess_request"));

    /**
     * VAR_INT keeps small ids short on the wire: id 100 is below 128 and fits in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssessRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AssessRequestPayload::entityId,
                    AssessRequestPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
