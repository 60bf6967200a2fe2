/*
 * Pairs a skill id string with an integer share as a custom payload; the codec writes skillId then
 * share and decodes them in the same order.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SlotSharePayload(String skillId, int share) implements CustomPacketPayload {
    public static final Type<SlotSharePayload> TYPE = new Type<>(GreatSage.id("slot_share"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SlotSharePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SlotSharePayload::skillId,
            ByteBufCodecs.VAR_INT, SlotSharePayload::share,
            SlotSharePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
