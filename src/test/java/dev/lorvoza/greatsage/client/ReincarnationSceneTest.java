/*
 * Drives the reincarnation scene that replaces Tensura's reincarnation screen. A class-wide hook
 * wires the mixin's method into Tensura's grant hook list, and helpers open Tensura's menu for
 * both players, draw strokes with mouse events and read the learned skill ids. The tests cover
 * three sigil rounds that each grant one skill before the race carousel, the /sagescene preview
 * that grants nothing, the sageReincarnation gamerule handing the menu back to Tensura and
 * claiming it again, and a folly sigil that ends the scene.
 */
package dev.lorvoza.greatsage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvoza.greatsage.HostTest;
import dev.lorvoza.greatsage.SigilReaderTest;
import dev.lorvoza.greatsage.mixin.UniqueStartMixin;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ReincarnationSceneTest extends HostTest {
    /** The mixin is not applied by the host: its head hook goes on Tensura's grantUniqueSkill hook list. */
    @BeforeAll
    static void applyMixin() throws Exception {
        // The hook is static, so it is found by name and parameter types and invoked below with a
        // null receiver.
        Method hook = UniqueStartMixin.class.getDeclaredMethod("greatsage$wishesInstead", Player.class, CallbackInfo.class);
        hook.setAccessible(true);
        // Added once for the class; every test here runs with the hook on the list.
        ReincarnationMenu.GRANT_UNIQUE_SKILL_HEAD.add((player, ci) -> {
            try {
                hook.invoke(null, player, ci);
            } catch (ReflectiveOperationException e) {
                // Wrapped in an AssertionError so a broken hook fails the running test.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Ticks one at a time until the condition holds, for at most 1200 ticks (60 s at 20 ticks a
     * second). The condition is checked once more so a timeout fails with the frame's text.
     */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) host.tick(1);
        assertTrue(condition.getAsBoolean(), () -> "gave up waiting; frame " + host.frame());
    }

    /** Tensura opens its reincarnation menu on both sides and its screen on the client. */
    static ReincarnationMenu openTensuraMenu(int containerId) {
        // The server player and the client's local player each get their own menu with the same
        // container id.
        host.player.containerMenu = new ReincarnationMenu(containerId);
        ReincarnationMenu menu = new ReincarnationMenu(containerId);
        host.localPlayer.containerMenu = menu;
        // Setting Tensura's screen is where the scene may take over; the tests check which screen
        // ends up open.
        host.mc.setScreen(new ReincarnationScreen(menu, host.localPlayer.getInventory(), Component.literal("Reincarnation")));
        return menu;
    }

    /** A stroke drawn into the scene as the mouse does: press, drag through the points, release. */
    static void draw(List<float[]> stroke) {
        // Waits for the prompt so the stroke is not sent before the scene takes drawing.
        until(() -> host.frame().contains("Draw a sigil"));
        float[] first = stroke.get(0), last = stroke.get(stroke.size() - 1);
        host.mc.screen.mouseClicked(first[0], first[1], 0);
        // Every point after the first is sent as a drag, with its drag deltas passed as zero.
        for (float[] p : stroke.subList(1, stroke.size())) host.mc.screen.mouseDragged(p[0], p[1], 0, 0, 0);
        host.mc.screen.mouseReleased(last[0], last[1], 0);
        // One tick lets the scene read the finished stroke.
        host.tick(1);
    }

    /** A falling stroke: it reads as LINE. */
    static void drawLine() {
        // From (150, 60) to (350, 200); screen y grows downward, so the stroke falls to the right.
        draw(SigilReaderTest.poly(150, 60, 350, 200));
    }

    static Set<ResourceLocation> skills() {
        // The server player's learned skill ids, compared as sets before and after to find grants.
        return SkillAPI.getSkillsFrom(host.player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkillId).collect(Collectors.toSet());
    }

    static void enter() {
        // Sent to whichever screen is open: the race carousel or Tensura's own screen.
        host.mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
    }

    @Test
    void tensuraMenuBecomesTheSceneThreeSigilsGrantAndTheCarouselPicksTheRace() {
        // Waits until the rules report reincarnation on; before that, Tensura's screen would stay.
        until(GreatSageRules::reincarnation);
        ReincarnationMenu menu = openTensuraMenu(7);
        assertInstanceOf(ReincarnationScene.class, host.mc.screen);

        // A copy, so it can grow as each round adds its grant.
        Set<ResourceLocation> known = new HashSet<>(skills());
        for (int round = 0; round < 3; round++) {
            drawLine();
            until(() -> !host.mc.screen.isPauseScreen()); // the choice is sent and awaited
            host.mc.screen.mouseClicked(240, 135, 0); // an impatient click must not send it again (issue 8)
            host.tick(1);
            // The set difference against known must hold exactly one new id each round.
            Set<ResourceLocation> added = new HashSet<>(skills());
            added.removeAll(known);
            assertEquals(1, added.size(), "one sigil, one grant: " + added);
            ResourceLocation granted = added.iterator().next();
            known.add(granted);
            // The display name's key is built from the id's path, e.g. tensura:poison gives
            // greatsage.grant.poison.
            String name = Component.translatable("greatsage.grant." + granted.getPath()).getString();
            until(() -> host.frame().contains(name));
            until(() -> host.frame().contains("Click to continue"));
            host.mc.screen.mouseClicked(240, 135, 0);
            host.tick(1);
        }

        until(() -> host.frame().contains("Choose your race."));
        // Five right presses move the carousel to index 5, which is compared with the menu's race
        // pool below.
        for (int i = 0; i < 5; i++) host.mc.screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        // Two Enter presses choose the race; one tick lets the server apply it.
        enter();
        enter();
        host.tick(1);
        assertEquals(menu.getRacePool().get(5), RaceAPI.getRaceFrom(host.player).getRace().orElseThrow().getRace());
        // Only the three sigil grants are added, none from Tensura itself.
        assertEquals(known, skills(), "the mixin cancels Tensura's own unique grant");
        // The scene closes by itself after the race is chosen.
        until(() -> host.mc.screen == null);
    }

    @Test
    void sageScenePreviewRevealsWithoutGranting() {
        Set<ResourceLocation> before = skills();
        play("/sagescene");
        assertInstanceOf(ReincarnationScene.class, host.mc.screen);
        assertTrue(printed().contains("[chat] Reincarnation scene preview. Nothing will be granted."));
        drawLine();
        String unique = Component.translatable("greatsage.kanji.ui.unique").getString();
        String evolved = Component.translatable("greatsage.kanji.ui.evolve").getString();
        // Either the unique or the evolved label counts as the reveal; which one shows depends on
        // how the stroke is read.
        until(() -> String.join("", host.frame()).contains(unique) || String.join("", host.frame()).contains(evolved));
        assertEquals(before, skills());
        // A single Escape closes the preview, unlike the claimed menu below, which needs two.
        host.mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(host.mc.screen);
    }

    @Test
    void withTheRuleOffTensuraKeepsItsMenuAndGrantUntilTheRulesClaimIt() {
        // Two ticks let the rule change reach the client.
        play("/gamerule sageReincarnation false", "tick 2");
        openTensuraMenu(11);
        assertInstanceOf(ReincarnationScreen.class, host.mc.screen);
        Set<ResourceLocation> before = skills();
        // On Tensura's own screen, Enter leads to its unique grant: exactly one more skill.
        enter();
        host.tick(1);
        assertEquals(before.size() + 1, skills().size(), "Tensura grants its unique skill");

        // Opened while the rule is still off, so Tensura's screen is up when the rule turns on.
        openTensuraMenu(12);
        play("/gamerule sageReincarnation true", "tick 2");
        assertInstanceOf(ReincarnationScene.class, host.mc.screen, "the arriving rules claim the open menu");
        host.mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        host.mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertInstanceOf(ReincarnationScreen.class, host.mc.screen, "declined twice: Tensura's screen");
        // Closes Tensura's screen so no screen stays open.
        host.mc.screen.onClose();
    }

    @Test
    void aDrawnFollyTakesEverythingAndEndsTheScene() {
        until(GreatSageRules::reincarnation);
        openTensuraMenu(21);
        draw(SigilReaderTest.folly());
        until(() -> host.frame().contains("Click to continue"));
        // Folly leaves only water breathing and makes the player a goblin.
        assertEquals(Set.of(ResourceLocation.fromNamespaceAndPath("tensura", "water_breathing")), skills());
        assertEquals(RaceAPI.getRaceRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", "goblin")),
                RaceAPI.getRaceFrom(host.player).getRace().orElseThrow().getRace());
        host.mc.screen.mouseClicked(240, 135, 0);
        // Waits for either a closed screen or a new round prompt, so the assertion below can tell
        // them apart.
        until(() -> host.mc.screen == null || host.frame().contains("Draw a sigil"));
        assertNull(host.mc.screen, "no further round after folly");
    }
}
