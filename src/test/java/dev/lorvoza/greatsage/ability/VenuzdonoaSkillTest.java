/*
 * One test follows the Venuzdonoa skill from activation to removal. It learns and activates the
 * skill, finds the summoned blade in the client level, and checks the blade's position and the
 * sound played. It then renders the blade twice through its registered renderer with a recording
 * item renderer to see it rise. Finally it ticks past the blade's lifetime and checks that the
 * blade is gone on both client and server.
 */
package dev.lorvoza.greatsage.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSage;
import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.content.GreatSageContent;
import dev.lorvoza.greatsage.content.VenuzdonoaEntity;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class VenuzdonoaSkillTest extends HostTest {
    /** Keeps what the renderer asks to be drawn: the item and the height it is drawn at. */
    static final class Items extends ItemRenderer {
        /**
         * Parallel lists: entry i of stacks and entry i of heights come from the same renderStatic
         * call, one per render of the blade.
         */
        final List<ItemStack> stacks = new ArrayList<>();
        final List<Float> heights = new ArrayList<>();

        @Override
        public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay,
                                 PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
            stacks.add(stack);
            // Only the y of the pose's current translation is kept, which is the height the item
            // is drawn at.
            heights.add(pose.last().pose().getTranslation(new Vector3f()).y);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    void pressingItSummonsTheBladeWhichRisesSoundsIsDrawnAndLeaves() {
        // Yaw -90 faces +x, so the blade should appear 2.6 blocks ahead along x (0.5 + 2.6 = 3.1)
        // while z stays at 0.5.
        host.player.moveTo(0.5, 64, 0.5, -90f, 0f); // looking along +x
        SkillStorage skills = SkillAPI.getSkillsFrom(host.player);
        skills.learnSkill(GreatSageSkills.VENUZDONOA.get());
        // The first activation succeeds and starts a cooldown, so an immediate second activation
        // returns false.
        assertTrue(skills.activateSkill(GreatSage.id("venuzdonoa"), 0, 0));
        assertFalse(skills.activateSkill(GreatSage.id("venuzdonoa"), 0, 0), "on cooldown");
        // One tick lets the spawned blade reach the client level that is searched next.
        host.tick(1);

        Entity blade = host.mc.level.getAllEntities().stream().filter(e -> e instanceof VenuzdonoaEntity)
                .findFirst().orElseThrow();
        assertEquals(3.1, blade.getX(), 1e-6);
        assertEquals(0.5, blade.getZ(), 1e-6);
        assertTrue(host.takeSounds().contains("minecraft:block.deepslate.break"));

        Items items = new Items();
        // The renderer map holds providers keyed by entity type. Building the Context from the
        // recording Items sends the blade's item draws into its lists.
        EntityRenderer<VenuzdonoaEntity> renderer = ((EntityRendererProvider<VenuzdonoaEntity>) host.renderers
                .get(GreatSageContent.VENUZDONOA.get())).create(new EntityRendererProvider.Context(items));
        // Right after summoning, the recorded height is below zero. After RISE_TICKS it is exactly
        // 1.5, so index 0 and index 1 show the rise.
        renderer.render((VenuzdonoaEntity) blade, 0f, 0f, new PoseStack(), null, 0);
        host.tick(VenuzdonoaEntity.RISE_TICKS);
        renderer.render((VenuzdonoaEntity) blade, 0f, 0f, new PoseStack(), null, 0);
        assertEquals(GreatSageContent.VENUZDONOA_ITEM.get(), items.stacks.get(0).getItem());
        assertTrue(items.heights.get(0) < 0 && items.heights.get(1) == 1.5f, "rises: " + items.heights);

        // One tick plus RISE_TICKS plus this remainder gives LIFETIME_TICKS + 1 ticks since
        // summoning, by which point the blade must be removed.
        host.tick(VenuzdonoaEntity.LIFETIME_TICKS - VenuzdonoaEntity.RISE_TICKS);
        assertTrue(blade.isRemoved());
        // The server lookup by the same id returns null, so the blade is gone on the server side
        // too.
        assertNull(host.server.overworld().getEntity(blade.getId()));
    }
}
