/*
 * Announces a skill by its resource id, a tier string and a display text component, sent as one
 * custom payload.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillAnnouncePayload(ResourceLocation skillId, String tier, Component displayName)
        implements CustomPacketPayload {
    public static final Type<SkillAnnouncePayload> TYPE = new Type<>(GreatSage.id("skill_announce"));
    /**
     * Fields go out in id, tier, name order; ComponentSerialization.STREAM_CODEC needs registry
     * access, which is why the composite is typed on RegistryFriendlyByteBuf, and tier uses
     * STRING_UTF8's default length limit instead of a custom cap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillAnnouncePayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, SkillAnnouncePayload::skillId,
            ByteBufCodecs.STRING_UTF8, SkillAnnouncePayload::tier,
            ComponentSerialization.STREAM_CODEC, SkillAnnouncePayload::displayName,
            SkillAnnouncePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
