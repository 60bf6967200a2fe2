/*
 * Reports a skill evolution from server to client as two pairs of resource location and display
 * component, the old skill first and the new one second; GreatSageNetwork queues it onto the
 * client thread for ClientPayloadHandler.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: a skill evolved into another; carries both ids and display names. */
public record EvolutionPayload(ResourceLocation fromId, Component fromName,
                               ResourceLocation toId, Component toName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<EvolutionPayload> TYPE =
            new CustomPacketPayload.Type<>(GreatSage.id("evolution"));

    /**
     * Encode and decode both walk the fields in from-id, from-name, to-id, to-name order, so
     * reordering these lines on one side only would pair names with the wrong ids;
     * ComponentSerialization.STREAM_CODEC needs the registry-aware buffer, which is why this codec
     * is typed on RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EvolutionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, EvolutionPayload::fromId,
                    ComponentSerialization.STREAM_CODEC, EvolutionPayload::fromName,
                    ResourceLocation.STREAM_CODEC, EvolutionPayload::toId,
                    ComponentSerialization.STREAM_CODEC, EvolutionPayload::toName,
                    EvolutionPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
