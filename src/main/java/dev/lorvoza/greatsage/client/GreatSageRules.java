package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Client copies of the server's Great Sage rules, holding neutral defaults until the server sends them.
 */
public final class GreatSageRules {

    private GreatSageRules() {
    }

    /**
     * False until the server says otherwise, so offline and unsent sessions require no Great Sage.
     */
    private static boolean needGreatSage;

    // Neutral defaults, used until the server's rules arrive.
    private static boolean progression = true;
    private static boolean tools = true;
    private static boolean scene = true;

    /**
     * Separates server-sent values from the defaults; the scene needs it, the other getters ignore
     * it.
     */
    private static boolean arrived;

    /**
     * Stores the rules sent by the server and marks them as arrived.
     */
    public static void accept(boolean requireGreatSage, boolean tree, boolean open, boolean reincarnation) {
        needGreatSage = requireGreatSage;
        progression = tree;
        tools = open;
        scene = reincarnation;
        arrived = true;
    }

    /**
     * True when Tensura's reincarnation menu should be replaced by the scene. Only for servers that sent rules; otherwise
     * Tensura's menu opens as usual.
     */
    public static boolean reincarnation() {
        return arrived && scene;
    }

    /**
     * True once the server's values reached us — never the offline neutral defaults.
     */
    public static boolean arrived() {
        return arrived;
    }

    /**
     * False disables the Great Sage menu (see {@link #allows}).
     */
    public static boolean tools() {
        return tools;
    }

    public static boolean needGreatSage() {
        return needGreatSage;
    }

    public static boolean progression() {
        return progression;
    }

    /**
     * Forgets the session's rules on disconnect, so the next server starts from the defaults. Invoked from
     * {@link GreatSageClient}'s {@code ClientPlayerNetworkEvent.LoggingOut} handler.
     */
    public static void clear() {
        needGreatSage = false;
        progression = true;
        tools = true;
        scene = true;
        arrived = false;
    }

    /**
     * Whether this player may open and operate the Great Sage menu: tools must be enabled, and the player needs either the
     * {@link GreatSageGameRules#RAPHAEL} skill or one of the skills listed in {@code GreatSageConfig.MENU_SKILLS}.
     */
    public static boolean allows(LocalPlayer player) {
        // The tools rule is checked before the skills, so disabling it locks out even Raphael
        // holders.
        if (!tools) return false;
        if (player == null) return false;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        if (skills.getSkill(GreatSageGameRules.RAPHAEL).isPresent()) return true;
        for (String id : GreatSageConfig.MENU_SKILLS.get()) {
            // Entries are trimmed and unparsable ones skipped, so a bad config line never throws.
            ResourceLocation key = ResourceLocation.tryParse(id.trim());
            if (key != null && skills.getSkill(key).isPresent()) return true;
        }
        return false;
    }
}
