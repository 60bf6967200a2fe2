/*
 * Copies four boolean gamerule values from server to client for client-side use; GreatSageNetwork
 * queues each received snapshot onto the client thread and passes it to ClientPayloadHandler.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: the live values of Great Sage's gamerules, for client-side use. */
public record GameRulePayload(boolean needGreatSage, boolean progression,
                              boolean tools, boolean scene) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GameRulePayload> TYPE =
            new CustomPacketPayload.Type<>(GreatSage.id("gamerule"));

    /**
     * The four booleans are written in declaration order at one byte each, so a full snapshot is
     * four bytes; adding a rule means changing both the record and this codec, and both ends must
     * agree.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GameRulePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, GameRulePayload::needGreatSage,
                    ByteBufCodecs.BOOL, GameRulePayload::progression,
                    ByteBufCodecs.BOOL, GameRulePayload::tools,
                    ByteBufCodecs.BOOL, GameRulePayload::scene,
                    GameRulePayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
