package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSage;
import dev.lorvoza.greatsage.client.voice.VoiceInput;
import dev.lorvoza.greatsage.client.voice.VoiceInstall;
import dev.lorvoza.greatsage.client.voice.VoiceSpeech;
import dev.lorvoza.greatsage.content.GreatSageContent;

import io.github.manasmods.tensura.client.screen.ReincarnationScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Client lifecycle hooks.
 *
 * <p>{@code onLoggingOut} below resets every client singleton on disconnect. Any new per-session client state should be
 * reset there as well.
 */
@EventBusSubscriber(modid = "greatsage", value = Dist.CLIENT)
public final class GreatSageClient {

    private GreatSageClient() {
    }

    /**
     * containerId of the reincarnation menu the player declined the scene for; -1 when none.
     */
    private static int declined = -1;

    /**
     * Records the declined menu so Tensura's own screen is left in place for it.
     */
    static void decline(int containerId) {
        declined = containerId;
    }

    /**
     * Whether the screen is Tensura's reincarnation menu that the player declined the scene for.
     */
    private static boolean declined(Screen screen) {
        return screen instanceof ReincarnationScreen tensura && tensura.getMenu().containerId == declined;
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Only Tensura's reincarnation menu is redirected; every other screen opens untouched.
        if (!(event.getNewScreen() instanceof ReincarnationScreen)) return;
        // No scene unless the server sent rules enabling it, and a menu the player declined keeps
        // Tensura's own screen.
        if (!GreatSageRules.reincarnation() || declined(event.getNewScreen())) return;
        event.setNewScreen(new ReincarnationScene());
    }

    /**
     * Swaps an already open reincarnation menu for the scene.
     */
    static void claimReincarnation() {
        // Covers a reincarnation menu opened before the rules arrived, when the opening hook above
        // let it through.
        var mc = Minecraft.getInstance();
        if (!(mc.screen instanceof ReincarnationScreen)) return;
        if (!GreatSageRules.reincarnation() || declined(mc.screen)) return;
        mc.setScreen(new ReincarnationScene());
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                GreatSageContent.VENUZDONOA.get(),
                VenuzdonoaRenderer::new);
    }

    /**
     * HUD layers for the announcement and the voice install progress, both above chat.
     */
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.CHAT,
                GreatSage.id("skill_announce"),
                new AnnouncementOverlay());
        event.registerAbove(
                VanillaGuiLayers.CHAT,
                GreatSage.id("voice_install"),
                new VoiceInstallOverlay());
    }

    /**
     * Without a level there are no HUD layers, so paint install progress after every screen renders.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        var mc = Minecraft.getInstance();
        // With a level loaded the HUD layer already draws the progress, so drawing here too would
        // paint it twice.
        if (mc.level != null) return;
        VoiceInstallOverlay.draw(
                event.getGuiGraphics(), mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Player ticks also fire for the integrated server's player and for every other player the
        // client has loaded; only the local player's tick drives the client singletons.
        if (event.getEntity() != Minecraft.getInstance().player) return;
        AnnouncementManager.update();
        VoiceInput.tick();
        Waypoints.tick(Minecraft.getInstance());
        SageDialogue.update();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs every client tick, not per player tick, so install progress and the language screen
        // advance on the title screen too.
        VoiceInstall.ensure();
        VoiceInstall.drain(
                Minecraft.getInstance());
        VoiceLanguageScreen.tick(Minecraft.getInstance());
        // Speech status is polled only while voice input is enabled.
        if (VoiceInput.enabled()) VoiceSpeech.status();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every per-session singleton is reset here so nothing carries into the next server.
        AnnouncementManager.clear();
        AnalysisClient.clear();
        SageProgressClient.clear();
        AssessMode.reset();
        SageArchive.unload();
        VoiceInput.stop();
        SageTips.clear();
        SageDialogue.clear();
        SageAmbience.stop();
        GreatSageRules.clear();
        // Container ids are per connection, so a declined id from the last server must not match a
        // menu on the next.
        declined = -1;
    }
}
