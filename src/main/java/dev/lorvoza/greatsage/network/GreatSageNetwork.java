/*
 * Registers every Great Sage payload with NeoForge during the payload-registration event, pairing
 * each type with its codec and a handler. Most client-bound payloads are queued onto the client's
 * main thread and passed to ClientPayloadHandler or VoiceInput. Server-bound payloads are queued
 * onto the server thread, checked for a ServerPlayer sender, and sent to the matching server
 * service. A payload only works if it is registered here through this event's registrar.
 */
package dev.lorvoza.greatsage.network;

import dev.lorvoza.greatsage.client.ClientPayloadHandler;
import dev.lorvoza.greatsage.client.voice.VoiceInput;
import dev.lorvoza.greatsage.server.AnalysisManager;
import dev.lorvoza.greatsage.server.AssessService;
import dev.lorvoza.greatsage.server.AssessTracker;
import dev.lorvoza.greatsage.server.ReincarnationGrants;
import dev.lorvoza.greatsage.server.SageProgress;
import dev.lorvoza.greatsage.server.VoiceService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Single entry point for payload registration: codecs and handlers for every
 * Great Sage payload.
 */
public final class GreatSageNetwork {

    /**
     * The private constructor stops instantiation, since the class holds only static registration
     * code.
     */
    private GreatSageNetwork() {
    }

    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Version "1" is the channel version that both sides compare, and optional() lets a
        // connection go ahead when the other side lacks these channels instead of refusing it.
        PayloadRegistrar registrar = event.registrar("1").optional();

        // Client-bound handlers wrap their work in enqueueWork so the handler body runs on the
        // client's main thread, not on the network thread that decoded the packet.
        registrar.playToClient(
                SkillAnnouncePayload.TYPE,
                SkillAnnouncePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                CeremonyPayload.TYPE,
                CeremonyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                EvolutionPayload.TYPE,
                EvolutionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                RaphaelEvolutionPayload.TYPE,
                RaphaelEvolutionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                AnalysisSlotsPayload.TYPE,
                AnalysisSlotsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                ProgressPayload.TYPE,
                ProgressPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                AssessResultPayload.TYPE,
                AssessResultPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                GameRulePayload.TYPE,
                GameRulePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                TipPayload.TYPE,
                TipPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        registrar.playToClient(
                AssessAuraPayload.TYPE,
                AssessAuraPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload))
        );

        // This is the one client-bound handler that calls ClientPayloadHandler directly rather
        // than through enqueueWork, so its body runs on whichever thread invokes the handler.
        registrar.playToClient(
                ReincarnationGrantPayload.TYPE,
                ReincarnationGrantPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.handle(payload)
        );

        // Each server-bound handler has the same shape: queue onto the server thread, then act
        // only when the sender resolves to a ServerPlayer; any other sender is ignored without a
        // reply.
        registrar.playToServer(
                ReincarnationChoicePayload.TYPE,
                ReincarnationChoicePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) ReincarnationGrants.apply(p, payload);
                })
        );

        // The decoded flag goes straight to AssessTracker.setActive for the sender, with no
        // further check here.
        registrar.playToServer(
                AssessModePayload.TYPE,
                AssessModePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) {
                        AssessTracker.setActive(p, payload.active());
                    }
                })
        );

        registrar.playToServer(
                AssessRequestPayload.TYPE,
                AssessRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) AssessService.assess(p, payload.entityId());
                })
        );

        // Voice replies go to VoiceInput.onReply instead of ClientPayloadHandler.
        registrar.playToClient(
                VoiceReplyPayload.TYPE,
                VoiceReplyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> VoiceInput.onReply(payload))
        );

        // The query's command, argument and target id are unpacked here and passed as separate
        // arguments to VoiceService.handle.
        registrar.playToServer(
                VoiceQueryPayload.TYPE,
                VoiceQueryPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) {
                        VoiceService.handle(p, payload.command(), payload.argument(), payload.targetId());
                    }
                })
        );

        registrar.playToServer(
                AnalyzeRequestPayload.TYPE,
                AnalyzeRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) {
                        // One payload type covers both actions: cancel set to true stops the named
                        // skill's analysis and false starts one, and the skill id is passed to
                        // AnalysisManager as-is either way.
                        if (payload.cancel()) {
                            AnalysisManager.cancel(p, payload.skillId());
                        } else {
                            AnalysisManager.start(p, payload.skillId());
                        }
                    }
                })
        );

        // A tree request carries a node id, which SageProgress.unlock receives together with the
        // sender.
        registrar.playToServer(
                TreeRequestPayload.TYPE,
                TreeRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) {
                        SageProgress.unlock(p, payload.nodeId());
                    }
                })
        );

        // A slot-share change pairs a skill id with a share value, and both go to
        // AnalysisManager.setShare for the sender.
        registrar.playToServer(
                SlotSharePayload.TYPE,
                SlotSharePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer p) {
                        AnalysisManager.setShare(p, payload.skillId(), payload.share());
                    }
                })
        );
    }
}
