/*
 * Pairs a complaint string with a wish flag as a custom payload; its codec writes complaint first,
 * then wish, and reads them in that order.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ReincarnationChoicePayload(String complaint, boolean wish) implements CustomPacketPayload {
    public static final Type<ReincarnationChoicePayload> TYPE = new Type<>(GreatSage.id("reincarnation_choice"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ReincarnationChoicePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), ReincarnationChoicePayload::complaint,
            ByteBufCodecs.BOOL, ReincarnationChoicePayload::wish,
            ReincarnationChoicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
