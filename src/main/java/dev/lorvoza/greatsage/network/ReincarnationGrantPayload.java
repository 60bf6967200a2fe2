/*
 * Carries a skill, the intended skill and a tier as a custom payload, encoded in that order with
 * length caps of 64, 64 and 32 characters.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ReincarnationGrantPayload(String skill, String intended, String tier) implements CustomPacketPayload {
    public static final Type<ReincarnationGrantPayload> TYPE = new Type<>(GreatSage.id("reincarnation_grant"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ReincarnationGrantPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), ReincarnationGrantPayload::skill,
            ByteBufCodecs.stringUtf8(64), ReincarnationGrantPayload::intended,
            ByteBufCodecs.stringUtf8(32), ReincarnationGrantPayload::tier,
            ReincarnationGrantPayload::new);

    /**
     * True whenever the two names differ, e.g. skill "a" with intended "b"; an empty skill with a
     * non-empty intended counts as both errored and empty.
     */
    public boolean errored() { return !skill.equals(intended); }

    public boolean empty() { return skill.isEmpty(); }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
