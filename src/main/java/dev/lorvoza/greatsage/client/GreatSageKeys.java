/*
 * Registers five Great Sage key mappings and turns their presses into actions on every client tick
 * while a local player exists. Access to assessment, push-to-talk and the menu is gated by
 * GreatSageRules.allows, while the panic key always clears announcements, dialogue, tips and voice
 * input. Scan is edge-detected against the previous tick's state, so AssessMode.press and release
 * fire once per transition.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.lorvoza.greatsage.client.voice.VoiceInput;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** Key mappings of the Great Sage category. */
@EventBusSubscriber(modid = "greatsage", value = Dist.CLIENT)
public final class GreatSageKeys {

    private GreatSageKeys() {
    }

    static final KeyMapping OPEN_MENU =
            new KeyMapping("key.greatsage.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.greatsage");
    static final KeyMapping ASSESS =
            new KeyMapping("key.greatsage.assess", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.greatsage");
    /** Hold-to-scan: pressed and released while assessment mode is active. */
    static final KeyMapping SCAN = new KeyMapping("key.greatsage.scan", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.categories.greatsage");

    /**
     * Scan key state seen on the previous tick; cleared without calling release when assessment
     * mode is off, so holding the key on re-entry triggers a fresh press.
     */
    private static boolean scanHeld;

    /**
     * Push-to-talk; unbound by default.
     */
    static final KeyMapping VOICE =
            new KeyMapping("key.greatsage.voice", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, "key.categories.greatsage");

    static final KeyMapping PANIC =
            new KeyMapping("key.greatsage.panic", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DELETE, "key.categories.greatsage");

    /**
     * Set after the first conflict message; nothing resets it, so the warning shows once per game
     * run.
     */
    private static boolean conflictWarned;

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(PANIC);
        event.register(VOICE);
        event.register(OPEN_MENU);
        event.register(ASSESS);
        event.register(SCAN);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;

        // Each queued click toggles separately, so two presses within one tick toggle twice and
        // leave the mode unchanged.
        while (ASSESS.consumeClick()) {
            if (mc.screen == null && hasSage(player)) AssessMode.toggle();
        }

        // Hold-to-deploy Scan in assessment mode; never while a screen is open.
        if (AssessMode.active()) {
            // Opening a screen while holding the key reads as a release: down becomes false with
            // scanHeld true.
            boolean down = SCAN.isDown() && mc.screen == null;
            if (down && !scanHeld) AssessMode.press();
            else if (!down && scanHeld) AssessMode.release();
            scanHeld = down;
            AssessMode.tick();
        } else if (scanHeld) {
            scanHeld = false;
        }

        if (hasSage(player)) {
            // Polled every tick, so onKeyUp is called on every tick the key is up, not only on
            // release; without the menu permission neither call happens.
            if (VOICE.isDown()) VoiceInput.onKeyDown();
            else VoiceInput.onKeyUp();
        }

        while (PANIC.consumeClick()) {
            AnnouncementManager.clear();
            SageDialogue.clear();
            SageTips.clear();
            VoiceInput.stop();
        }
        // Emptied so clicks don't pile up in the mapping's queue.
        while (VOICE.consumeClick()) {
            // Clicks are drained — this key is purely hold-to-talk.
        }

        while (OPEN_MENU.consumeClick()) {
            // The click is still consumed, so presses made over an open screen are discarded
            // rather than deferred.
            if (mc.screen != null) continue;
            warnIfConflicting(mc);
            if (hasSage(player)) {
                mc.setScreen(new SageMenuScreen());
            } else {
                player.displayClientMessage(Component.translatable("greatsage.menu.denied"), true);
            }
        }
    }

    /**
     * Warns once if another mapping shares the menu key, naming it.
     */
    private static void warnIfConflicting(Minecraft mc) {
        if (conflictWarned || mc.player == null) return;
        for (KeyMapping other : mc.options.keyMappings) {
            // same compares the bound keys, so only a different, bound mapping on the same key
            // counts.
            if (other == OPEN_MENU || other.isUnbound() || !other.same(OPEN_MENU)) continue;
            conflictWarned = true;
            mc.player.displayClientMessage(Component.translatable(
                    "greatsage.key.conflict", OPEN_MENU.getTranslatedKeyMessage(), Component.translatable(other.getName())), false);
            // Only the first conflicting mapping is named.
            return;
        }
    }

    /**
     * Menu access is governed by {@link GreatSageRules#allows}.
     */
    private static boolean hasSage(LocalPlayer player) {
        return GreatSageRules.allows(player);
    }
}
