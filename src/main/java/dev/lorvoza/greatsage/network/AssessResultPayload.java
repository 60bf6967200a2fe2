package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: the result of an {@link dev.lorvoza.greatsage.server.AssessService#assess}
 * call — either a successful read or a failed one.
 *
 * @param ep        entity total EP, or negative if this is a failed read.
 * @param maxHealth entity max health.
 * @param skills    skill ids.
 */
public record AssessResultPayload(String entityType, String name, String race,
                                  double ep, float maxHealth,
                                  List<String> skills) implements CustomPacketPayload {

    public static final Type<AssessResultPayload> TYPE = new Type<>(GreatSage.id("assess_result"));

    /**
     * Strings go first in declaration order; the composite decoder must list fields in the same
     * order as the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssessResultPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, AssessResultPayload::entityType,
                    ByteBufCodecs.STRING_UTF8, AssessResultPayload::name,
                    ByteBufCodecs.STRING_UTF8, AssessResultPayload::race,
                    ByteBufCodecs.DOUBLE, AssessResultPayload::ep,
                    ByteBufCodecs.FLOAT, AssessResultPayload::maxHealth,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AssessResultPayload::skills,
                    AssessResultPayload::new
            );

    /**
     * A negative ep marks a failed read; zero EP counts as a successful one.
     */
    public boolean failed() {
        return ep < 0;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
