/*
 * Sends one node id string as a custom payload, identified by the tree_request id.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TreeRequestPayload(String nodeId) implements CustomPacketPayload {
    public static final Type<TreeRequestPayload> TYPE = new Type<>(GreatSage.id("tree_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TreeRequestPayload::nodeId,
            TreeRequestPayload::new);

    /**
     * Every instance returns the same static TYPE rather than building a new one, so all requests
     * share one identifier.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
