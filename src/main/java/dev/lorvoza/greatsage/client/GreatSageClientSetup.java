package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only setup, reached from the mod constructor on the client dist alone. Tips and the voice
 * ring are HUD layers, so they hide with the HUD. The assess panel and the announcement with the HUD
 * hidden draw after the GUI instead, because assess mode itself hides the HUD.
 */
public final class GreatSageClientSetup {
    private GreatSageClientSetup() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(GreatSageClientSetup::onRegisterGuiLayers);
        // Layer registration is a mod-bus event. RenderGuiEvent.Post is on the game bus and fires
        // after every layer has drawn.
        NeoForge.EVENT_BUS.addListener(GreatSageClientSetup::onRenderGui);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Above CHAT, so the tips and the voice ring draw over chat text.
        event.registerAbove(VanillaGuiLayers.CHAT, GreatSage.id("sage_tips"), (graphics, delta) -> SageTips.render(graphics));
        event.registerAbove(VanillaGuiLayers.CHAT, GreatSage.id("voice_hud"), (graphics, delta) -> VoiceHud.render(graphics));
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        AssessOverlay.render(event.getGuiGraphics());
        AnnouncementOverlay.renderWithHiddenHud(event.getGuiGraphics(), event.getPartialTick());
    }
}
