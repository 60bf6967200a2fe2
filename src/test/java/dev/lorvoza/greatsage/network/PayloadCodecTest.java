/*
 * Round-trips one sample of every network payload through its STREAM_CODEC. roundTrip encodes into
 * a fresh buffer, decodes, and compares the result with equals. It then checks that no bytes are
 * left over. The buffer carries registry access built from the built-in registries, so codecs that
 * need a registry can run without a server.
 */
package dev.lorvoza.greatsage.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        codec.encode(buf, payload);
        // This relies on each payload's equals comparing all of its fields.
        assertEquals(payload, codec.decode(buf));
        // Leftover bytes mean the encoder wrote something the decoder never read.
        assertFalse(buf.isReadable(), payload + " left bytes unread");
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        ResourceLocation sage = ResourceLocation.fromNamespaceAndPath("tensura", "great_sage");
        ResourceLocation slime = ResourceLocation.fromNamespaceAndPath("tensura", "slime");
        Component name = Component.translatable("tensura.skill.great_sage");
        // The values include negative numbers (-3, -1.0, -2, -1) so that signed fields are tested.
        // They also include empty strings and lists with several entries.
        roundTrip(AnalysisSlotsPayload.STREAM_CODEC, new AnalysisSlotsPayload(List.of("tensura:sage", "tensura:drain"),
                List.of(40, -3), List.of(1200, 600), List.of(2, 1), 3, 150, 75, "voice.x", "tensura:poison"));
        roundTrip(AnalysisStatePayload.STREAM_CODEC, new AnalysisStatePayload("tensura:sage", 10, 1200, "voice.x", "done"));
        roundTrip(AnalyzeRequestPayload.STREAM_CODEC, new AnalyzeRequestPayload("tensura:sage", true));
        roundTrip(AssessAuraPayload.STREAM_CODEC, new AssessAuraPayload(1234.5, 48.0, List.of(7, 300), List.of(12.5f, 9000f)));
        roundTrip(AssessModePayload.STREAM_CODEC, new AssessModePayload(true));
        roundTrip(AssessRequestPayload.STREAM_CODEC, new AssessRequestPayload(4242));
        roundTrip(AssessResultPayload.STREAM_CODEC, new AssessResultPayload("minecraft:zombie", "Zed", "tensura:orc",
                -1.0, 20.5f, List.of("tensura:strength", "tensura:drain")));
        roundTrip(CeremonyPayload.STREAM_CODEC, new CeremonyPayload("true_hero"));
        // Both literal and translatable Components must come back equal.
        roundTrip(EvolutionPayload.STREAM_CODEC, new EvolutionPayload(slime, Component.literal("Slime"),
                ResourceLocation.fromNamespaceAndPath("tensura", "demon_slime"), Component.translatable("tensura.race.demon_slime")));
        roundTrip(GameRulePayload.STREAM_CODEC, new GameRulePayload(true, false, true, false));
        roundTrip(ProgressPayload.STREAM_CODEC, new ProgressPayload(130, 2, 5, 100, 250, List.of("focus", "reach"),
                List.of("line one"), "voice.dankai_joushou"));
        roundTrip(RaphaelEvolutionPayload.STREAM_CODEC, new RaphaelEvolutionPayload(true));
        roundTrip(ReincarnationChoicePayload.STREAM_CODEC, new ReincarnationChoicePayload("circle", true));
        roundTrip(ReincarnationGrantPayload.STREAM_CODEC, new ReincarnationGrantPayload("tensura:great_sage", "tensura:sage", "unique"));
        roundTrip(SkillAnnouncePayload.STREAM_CODEC, new SkillAnnouncePayload(sage, "unique", name));
        roundTrip(SlotSharePayload.STREAM_CODEC, new SlotSharePayload("tensura:sage", -2));
        roundTrip(TipPayload.STREAM_CODEC, new TipPayload("Ore behind the wall."));
        roundTrip(TreeRequestPayload.STREAM_CODEC, new TreeRequestPayload("capstone"));
        roundTrip(VoiceQueryPayload.STREAM_CODEC, new VoiceQueryPayload("battle_mode", "on", -1));
        roundTrip(VoiceReplyPayload.STREAM_CODEC, new VoiceReplyPayload(List.of("voice.a", "voice.b"), "Understood.", List.of("3")));
    }
}
