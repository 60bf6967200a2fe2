package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: EP readings for the Assess Mode HUD.
 *
 * @param viewerEp the player's own total EP.
 * @param reach    scan radius in blocks.
 * @param ids      entity network ids ({@code getId()}).
 * @param eps      EP readings, parallel to {@link #ids}.
 */
public record AssessAuraPayload(double viewerEp, double reach, List<Integer> ids, List<Float> eps) implements CustomPacketPayload {

    public static final Type<AssessAuraPayload> TYPE = new Type<>(GreatSage.id("assess_aura"));

    /**
     * ids and eps are encoded as two separate lists, so their pairing by index depends on the
     * sender writing them with equal length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssessAuraPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, AssessAuraPayload::viewerEp,
                    ByteBufCodecs.DOUBLE, AssessAuraPayload::reach,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), AssessAuraPayload::ids,
                    ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()), AssessAuraPayload::eps,
                    AssessAuraPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
