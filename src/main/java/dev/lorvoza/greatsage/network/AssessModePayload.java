/*
 * Sends one boolean from client to server; GreatSageNetwork passes it with the sending server
 * player to AssessTracker.setActive, so true turns Assess Mode on and false turns it off.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.GreatSage;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: toggle Assess Mode. */
public record AssessModePayload(boolean active) implements CustomPacketPayload {

    public static final Type<AssessModePayload> TYPE = new Type<>(GreatSage.id("assess_mode"));

    /**
     * The whole payload is a single boolean written as one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssessModePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, AssessModePayload::active,
                    AssessModePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
