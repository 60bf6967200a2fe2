// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers, bottom to top.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Declares only some of NeoForge's vanilla layer ids; NeoForge's class also names layers such as
 * the armor, food and air bars.
 */
public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = id("camera_overlays");
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation EXPERIENCE_BAR = id("experience_bar");
    public static final ResourceLocation PLAYER_HEALTH = id("player_health");
    public static final ResourceLocation SELECTED_ITEM_NAME = id("selected_item_name");
    public static final ResourceLocation EFFECTS = id("effects");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation SCOREBOARD_SIDEBAR = id("scoreboard_sidebar");
    public static final ResourceLocation OVERLAY_MESSAGE = id("overlay_message");
    public static final ResourceLocation TITLE = id("title");
    public static final ResourceLocation CHAT = id("chat");
    public static final ResourceLocation TAB_LIST = id("tab_list");
    public static final ResourceLocation SUBTITLE_OVERLAY = id("subtitle_overlay");

    /** All of the above in drawing order. */
    public static final List<ResourceLocation> ALL = List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR, EXPERIENCE_BAR,
            PLAYER_HEALTH, SELECTED_ITEM_NAME, EFFECTS, BOSS_OVERLAY, SCOREBOARD_SIDEBAR, OVERLAY_MESSAGE, TITLE, CHAT,
            TAB_LIST, SUBTITLE_OVERLAY);

    private VanillaGuiLayers() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
