package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.client.voice.VoiceLanguage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.LevelResource;
import org.lwjgl.glfw.GLFW;

/**
 * Asks once per world or server which language voice input should use.
 *
 * <p>Opens by itself after the game has been quiet for a while, is not a pause screen, and can be
 * set aside with "Later" or Escape for the rest of the run.
 */
public final class VoiceLanguageScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 178;
    private static final int BUTTON_W = 86;
    private static final int BUTTON_H = 32;
    private static final int GAP = 8;

    /** Ticks the game must stay quiet before the question may open. */
    private static final int CALM_TICKS = 100;

    /** Marker file saved in the world folder once the question is answered. */
    private static final String MARKER = "greatsage-voice-language.txt";

    private static final int BACKDROP = 0x0002_0805;
    private static final int PANEL = 0x0003_110C;
    private static final int SAGE_DEEP = 0x008F_E9C0;
    private static final int RAIL = 0x002E_5C4C;
    private static final int BODY = 0x00bf_d4c9;
    private static final int MUTED = 0x007f_a593;

    private static final ResourceLocation MINCHO =
            ResourceLocation.fromNamespaceAndPath("greatsage", "mincho");

    /** Ticks of calm accumulated; resets the moment anything else wants the screen. */
    private static int calm;

    /**
     * The marker of the world the player set this question aside in, kept for the rest of this run
     * so the question does not reopen right after being closed.
     */
    @Nullable
    private static Path postponedFor;

    /** The outcome of the last {@link #asked} probe, reprobed only when the marker path changes. */
    @Nullable
    private static Path checkedFor;
    private static boolean checkedAsked;

    private final long openedAt = Util.getMillis();
    /** The language drawn with a border: the current choice, or the suggested one. */
    private final VoiceLanguage highlighted;
    /** Marker file the answer is written to. */
    @Nullable
    private final Path world;

    private VoiceLanguageScreen(@Nullable Path world) {
        super(Component.translatable("greatsage.voice.language.title"));
        this.world = world;
        this.highlighted = VoiceLanguage.chosen() ? VoiceLanguage.current() : VoiceLanguage.suggested();
    }

    /**
     * Opens the question once the game has been quiet for {@link #CALM_TICKS} ticks in a world
     * where it has not been answered or set aside yet.
     */
    static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !GreatSageConfig.SPEC.isLoaded()) {
            calm = 0;
            return;
        }
        Path world = marker(mc);
        // Postponed, answered, or unknown worlds never accumulate calm, so the count restarts from
        // zero on return.
        if (world == null || world.equals(postponedFor) || asked(world)) {
            calm = 0;
            return;
        }

        // Every one of these is somebody else's moment: a screen the player is looking at, an
        // announcement, a ceremony, the Sage mid-sentence. Questions wait for a lull.
        boolean quiet = mc.screen == null && mc.getOverlay() == null
                && !mc.isPaused()
                && GreatSageRules.allows(player)
                && !AnnouncementManager.busy()
                && !RaphaelEvolution.active()
                && !CapstoneBreak.active()
                && !SageDialogue.active();
        // Any single busy tick resets the count, so the game needs CALM_TICKS consecutive quiet
        // ticks, not a total.
        calm = quiet ? calm + 1 : 0;
        if (calm >= CALM_TICKS) {
            // Reset before opening so the next world starts counting afresh.
            calm = 0;
            mc.setScreen(new VoiceLanguageScreen(world));
        }
    }

    /**
     * The marker file: in the save folder for a local world, or under the game directory keyed by
     * the server address; null when neither applies.
     */
    @Nullable
    private static Path marker(Minecraft mc) {
        MinecraftServer local = mc.getSingleplayerServer();
        if (local != null) {
            // Normalized so equals() against postponedFor and checkedFor matches the same world
            // across ticks.
            return local.getWorldPath(LevelResource.ROOT).normalize().resolve(MARKER);
        }
        ServerData server = mc.getCurrentServer();
        if (server == null) {
            return null;
        }
        return mc.gameDirectory.toPath().resolve("greatsage-voice").resolve("asked")
                .resolve(server.ip.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
    }

    /** {@link #marker} reduced to a yes/no, without touching the disk again while the world is unchanged. */
    private static boolean asked(Path world) {
        // Files.exists runs only when the world changes, not on every tick.
        if (!world.equals(checkedFor)) {
            checkedFor = world;
            checkedAsked = Files.exists(world);
        }
        return checkedAsked;
    }

    private static void remember(@Nullable Path world, VoiceLanguage asked) {
        if (world == null) {
            return;
        }
        // The cache is set before writing, so even a failed write stops the question reopening in
        // this run.
        checkedFor = world;
        checkedAsked = true;
        try {
            // Needed for the server marker, whose directory may not exist yet.
            Files.createDirectories(world.getParent());
            Files.writeString(world, asked.code() + '\n', StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Without the marker the question is only asked again in a later run.
        }
    }

    private int left() {
        return (width - PANEL_W) / 2;
    }

    private int top() {
        return (height - PANEL_H) / 2;
    }

    private int buttonX(int index) {
        // Buttons start 13 in from each panel edge and step BUTTON_W + GAP, 94, apart; three
        // buttons span 274, exactly PANEL_W - 26.
        int span = PANEL_W - 26;
        return left() + (PANEL_W - span) / 2 + index * (BUTTON_W + GAP);
    }

    private int buttonY() {
        return top() + 96;
    }

    // "Later" sits just inside the panel's bottom edge.
    private int laterY() {
        return top() + PANEL_H - 17;
    }

    private float fade() {
        // Fades in over 260 ms and stays at 1 afterwards.
        return Mth.clamp((Util.getMillis() - openedAt) / 260f, 0f, 1f);
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mx, int my, float delta) {
        // Alpha goes to 180 of 255 once faded; only the RGB of BACKDROP is kept under it.
        gfx.fill(0, 0, width, height, Math.round(fade() * 180f) << 24 | (BACKDROP & 0x00ff_ffff));
    }

    @Override
    public void render(GuiGraphics gfx, int mx, int my, float delta) {
        super.render(gfx, mx, my, delta);
        float t = fade();
        int a = Math.round(t * 255f);
        // Nothing is drawn while nearly transparent, in roughly the first 8 ms.
        if (a < 8) {
            return;
        }
        int left = left();
        // The panel starts 8 pixels low and rises into place as t goes from 0 to 1.
        int top = top() + Math.round((1f - t) * 8f);
        int cx = left + PANEL_W / 2;
        // How far the panel still sits below its resting place while fading in.
        int lift = top - top();

        gfx.fill(left, top, left + PANEL_W, top + PANEL_H, Math.round(t * 238f) << 24 | (PANEL & 0x00ff_ffff));
        gfx.fill(left, top, left + PANEL_W, top + 1, a << 24 | SAGE_DEEP);
        gfx.fill(left, top + PANEL_H - 1, left + PANEL_W, top + PANEL_H, Math.round(t * 85f) << 24 | SAGE_DEEP);
        corners(gfx, left, top, Math.round(t * 204f) << 24 | SAGE_DEEP);

        Component kanji = Component.literal("音声認識").withStyle(style -> style.withFont(MINCHO));
        gfx.drawString(font, kanji, cx - font.width(kanji) / 2, top + 7, Math.round(t * 112f) << 24 | SAGE_DEEP, false);
        gfx.drawString(font, title, cx - font.width(title) / 2, top + 22, a << 24 | 0x00FF_FFFF, false);

        // Wrapped so that, once scaled down to 0.85, the lines span the panel minus its padding.
        int bodyWidth = Math.round((PANEL_W - 36) * 20f / 17f);
        List<FormattedCharSequence> body = font.split(
                Component.translatable("greatsage.voice.language.body"), bodyWidth);
        PoseStack pose = gfx.pose();
        int y = top + 38;
        for (FormattedCharSequence line : body) {
            pose.pushPose();
            pose.translate(cx, y, 0f);
            pose.scale(0.85f, 0.85f, 1f);
            gfx.drawString(font, line, -font.width(line) / 2, 0, a << 24 | (BODY & 0x00ff_ffff), false);
            pose.popPose();
            y += 9;
        }

        VoiceLanguage[] languages = VoiceLanguage.values();
        for (int i = 0; i < languages.length; i++) {
            // Buttons use the same lift as the panel; hit tests in mouseClicked use the resting
            // position, which matches once the fade ends.
            button(gfx, languages[i], buttonX(i), buttonY() + lift, mx, my, t);
        }

        Component footer = Component.translatable("greatsage.voice.language.footer");
        small(gfx, footer, cx, top + PANEL_H - 31, 0.7f, Math.round(t * 192f) << 24 | (MUTED & 0x00ff_ffff));

        Component later = Component.translatable("greatsage.voice.language.later");
        boolean hover = overLater(mx, my);
        int laterWidth = font.width(later);
        int laterX = cx - laterWidth / 2;
        gfx.drawString(font, later, laterX, laterY() + lift, a << 24 | (hover ? 0x00FF_FFFF : MUTED & 0x00ff_ffff), false);
        if (hover) {
            gfx.fill(laterX, laterY() + lift + 9, laterX + laterWidth, laterY() + lift + 10, a << 24 | SAGE_DEEP);
        }
    }

    private void button(GuiGraphics gfx, VoiceLanguage language, int x, int y, int mx, int my, float t) {
        int a = Math.round(t * 255f);
        boolean hover = mx >= x && mx < x + BUTTON_W && my >= y && my < y + BUTTON_H;
        boolean hint = language == highlighted;

        gfx.fill(x, y, x + BUTTON_W, y + BUTTON_H, Math.round(t * (hover ? 176f : 96f)) << 24 | (hover ? 0x1F_4A3A : RAIL & 0x00ff_ffff));
        if (hover || hint) {
            int edge = Math.round(t * (hover ? 255f : 153f)) << 24 | SAGE_DEEP;
            gfx.fill(x, y, x + BUTTON_W, y + 1, edge);
            gfx.fill(x, y + BUTTON_H - 1, x + BUTTON_W, y + BUTTON_H, edge);
            gfx.fill(x, y, x + 1, y + BUTTON_H, edge);
            gfx.fill(x + BUTTON_W - 1, y, x + BUTTON_W, y + BUTTON_H, edge);
        }

        String label = language.label();
        gfx.drawString(font, label, x + (BUTTON_W - font.width(label)) / 2, y + 7, a << 24 | 0x00FF_FFFF, false);

        Component sub = hint
                ? Component.translatable(VoiceLanguage.chosen() ? "greatsage.voice.language.current" : "greatsage.voice.language.suggested")
                : Component.literal(language.code().toUpperCase(Locale.ROOT));
        small(gfx, sub, x + BUTTON_W / 2, y + 20, 0.6f, Math.round(t * 208f) << 24 | (MUTED & 0x00ff_ffff));
    }

    private void small(GuiGraphics gfx, Component text, int cx, int y, float scale, int color) {
        PoseStack pose = gfx.pose();
        pose.pushPose();
        pose.translate(cx, y, 0f);
        pose.scale(scale, scale, 1f);
        gfx.drawString(font, text, -font.width(text) / 2, 0, color, false);
        pose.popPose();
    }

    private static void corners(GuiGraphics gfx, int x0, int y0, int color) {
        int x1 = x0 + PANEL_W;
        int y1 = y0 + PANEL_H;
        int len = 7;
        gfx.fill(x0 - 2, y0 - 2, x0 + len, y0 - 1, color);
        gfx.fill(x0 - 2, y0 - 2, x0 - 1, y0 + len, color);
        gfx.fill(x1 - len, y0 - 2, x1 + 2, y0 - 1, color);
        gfx.fill(x1 + 1, y0 - 2, x1 + 2, y0 + len, color);
        gfx.fill(x0 - 2, y1 + 1, x0 + len, y1 + 2, color);
        gfx.fill(x0 - 2, y1 - len, x0 - 1, y1 + 2, color);
        gfx.fill(x1 - len, y1 + 1, x1 + 2, y1 + 2, color);
        gfx.fill(x1 + 1, y1 - len, x1 + 2, y1 + 2, color);
    }

    private boolean overLater(double mx, double my) {
        int width = font.width(Component.translatable("greatsage.voice.language.later"));
        int x = left() + PANEL_W / 2 - width / 2;
        // The hit box pads 4 pixels on each side horizontally and spans 3 above to 11 below the
        // text row.
        return mx >= x - 4 && mx <= x + width + 4 && my >= laterY() - 3 && my <= laterY() + 11;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        VoiceLanguage[] languages = VoiceLanguage.values();
        for (int i = 0; i < languages.length; i++) {
            int x = buttonX(i);
            if (mx >= x && mx < x + BUTTON_W && my >= buttonY() && my < buttonY() + BUTTON_H) {
                choose(languages[i]);
                return true;
            }
        }
        // Checked after the language buttons, so a click inside a button always picks a language.
        if (overLater(mx, my)) {
            // Sets the question aside for this run without answering it.
            click();
            onClose();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        // Number keys pick a language in button order; Escape falls through to onClose and
        // postpones the question.
        int picked = key - GLFW.GLFW_KEY_1;
        VoiceLanguage[] languages = VoiceLanguage.values();
        if (picked >= 0 && picked < languages.length) {
            choose(languages[picked]);
            return true;
        }
        return super.keyPressed(key, scanCode, mods);
    }

    private void choose(VoiceLanguage language) {
        click();
        VoiceLanguage.choose(language);
        remember(world, language);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable(
                    "greatsage.voice.language.chosen", language.label()), false);
            // With voice input off the choice has no effect yet, so tell the player how to turn it on.
            if ("off".equalsIgnoreCase(GreatSageConfig.VOICE_INPUT.get())) {
                mc.player.displayClientMessage(Component.translatable("greatsage.voice.language.enable"), false);
            }
        }
        // Calls Screen.onClose directly, skipping this class's override, so an answered world is
        // not also recorded as postponed.
        super.onClose();
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public void onClose() {
        // Closing without an answer postpones the question for this world until the game restarts;
        // only `choose` writes the marker.
        postponedFor = world;
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
