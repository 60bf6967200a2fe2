/*
 * Receives each decoded server payload on the client and routes it to the subsystem that owns it.
 * There is one overloaded handle method per payload type, so the payload's compile-time type picks
 * the route. Most handlers forward directly; the handlers for skill announcements, ceremonies,
 * Raphael evolution, game rules and reincarnation grants add a filter, a branch or a follow-up
 * call.
 */
package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.CeremonyType;
import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.network.AnalysisSlotsPayload;
import dev.lorvoza.greatsage.network.AssessAuraPayload;
import dev.lorvoza.greatsage.network.AssessResultPayload;
import dev.lorvoza.greatsage.network.CeremonyPayload;
import dev.lorvoza.greatsage.network.EvolutionPayload;
import dev.lorvoza.greatsage.network.GameRulePayload;
import dev.lorvoza.greatsage.network.ProgressPayload;
import dev.lorvoza.greatsage.network.RaphaelEvolutionPayload;
import dev.lorvoza.greatsage.network.ReincarnationGrantPayload;
import dev.lorvoza.greatsage.network.SkillAnnouncePayload;
import dev.lorvoza.greatsage.network.TipPayload;

import net.minecraft.client.Minecraft;

public final class ClientPayloadHandler {

    private ClientPayloadHandler() {
    }

    public static void handle(SkillAnnouncePayload payload) {
        // A skill is dropped before it reaches the queue if its id string is blacklisted or if its
        // tier is not set to be announced.
        if (GreatSageConfig.blacklisted(payload.skillId().toString())) {
            return;
        }

        if (!GreatSageConfig.tierAnnounced(payload.tier())) {
            return;
        }

        AnnouncementManager.submit(new Announcement.Entry(payload.skillId(), payload.tier(), payload.displayName()));
    }

    public static void handle(EvolutionPayload payload) {
        AnnouncementManager.startEvolution(new Announcement.Evolution(payload.fromId(), payload.fromName(), payload.toId(), payload.toName()));
    }

    public static void handle(RaphaelEvolutionPayload payload) {
        // The complete flag chooses between finishing the evolution and opening the Raphael
        // screen.
        if (payload.complete()) {
            RaphaelEvolution.complete();
        } else {
            RaphaelScreen.open(false);
        }
    }

    public static void handle(CeremonyPayload payload) {
        CeremonyType ceremony = CeremonyType.byId(payload.ceremonyId());
        // An id that byId maps to null is ignored.
        if (ceremony != null) {
            AnnouncementManager.startCeremony(ceremony);
        }
    }

    public static void handle(AnalysisSlotsPayload payload) {
        AnalysisClient.accept(payload);
    }

    public static void handle(ProgressPayload payload) {
        SageProgressClient.accept(payload);
    }

    public static void handle(GameRulePayload payload) {
        GreatSageRules.accept(payload.needGreatSage(), payload.progression(), payload.tools(), payload.scene());
        // The rules are stored first, so the reincarnation claim runs after the new values are in
        // place.
        GreatSageClient.claimReincarnation();
    }

    public static void handle(ReincarnationGrantPayload payload) {
        // A grant reaches the scene only if that scene is the open screen; otherwise the grant is
        // dropped.
        if (Minecraft.getInstance().screen instanceof ReincarnationScene scene) {
            scene.onGranted(payload);
        }
    }

    public static void handle(TipPayload payload) {
        SageTips.accept(payload.tip());
    }

    public static void handle(AssessAuraPayload payload) {
        AssessMode.accept(payload);
    }

    public static void handle(AssessResultPayload payload) {
        AssessMode.accept(payload);
    }
}
