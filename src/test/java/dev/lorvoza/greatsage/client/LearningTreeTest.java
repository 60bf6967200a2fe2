package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.SageNode;
import dev.lorvoza.greatsage.network.AssessRequestPayload;
import dev.lorvoza.greatsage.server.SageProgress;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Pig;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class LearningTreeTest extends MenuTest {
    @Test
    void xpFromSkillsSpeciesAndAnalysesBuysANodeOnTheServerAndTheTreeShowsIt() {
        GreatSageCommonConfig.ANALYSIS_TICKS.set(20);
        GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.set(0.0);
        play("/greatsage grant tensura:great_sage");
        // XP is seeded at 355 directly in the persisted data so the gains land on known totals:
        // 355 + 2 × 10 = 375, then +25 = 400, then +50 = 450.
        host.player.getPersistentData().getCompound("PlayerPersisted").getCompound("greatsage_progress").putInt("xp", 355);
        play("/greatsage grant tensura:poison", "/greatsage grant tensura:corrosion");
        assertEquals(375, SageProgress.xp(host.player), "10 per new skill");
        play("/summon pig ~2 ~ ~");
        // The entities are copied into a list before streaming over them.
        Entity pig = List.copyOf(host.server.overworld().getAllEntities()).stream()
                .filter(Pig.class::isInstance).findFirst().orElseThrow();
        // The assess request is sent straight to the server for the pig's id, without using the
        // keys.
        PacketDistributor.sendToServer(new AssessRequestPayload(pig.getId()));
        play("tick 2");
        assertEquals(400, SageProgress.xp(host.player), "25 per new species");
        AnalysisClient.request(ResourceLocation.parse("tensura:poison"));
        play("tick 45");
        assertEquals(450, SageProgress.xp(host.player), "50 per analysis");

        openMenu();
        enter(TREE);
        // At 450 XP the tree shows level 3 with 12 points.
        assertTrue(frame().contains("Level 3   Points: 12"), frame());
        for (Object placed : (List<?>) call(room("tree"), "place")) {
            if (call(placed, "node") == SageNode.PRECISION_1) {
                host.click(Math.round((float) call(placed, "x")), Math.round((float) call(placed, "y")), 0);
            }
        }
        assertTrue(frame().contains("Learn Precision I?"), frame());
        confirm(true);
        play("tick 1");
        assertTrue(SageProgress.unlocked(host.player).contains("precision_1"));
        assertEquals(7, SageProgress.points(host.player));
        assertTrue(SageProgressClient.has(SageNode.PRECISION_1));
        assertTrue(frame().contains("Level 3   Points: 7"), frame());
    }
}
