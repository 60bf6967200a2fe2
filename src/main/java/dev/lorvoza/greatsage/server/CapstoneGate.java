/*
 * Builds the capstone checklist for a player as "id|current|required" strings and derives
 * eligibility by parsing those same strings back. The checks cover max EP and magicule, mastery of
 * two skills, whether the existence is a True Hero or True Demon Lord, and how many payable Sage
 * nodes are unlocked. eligible only reads what lines produces, so a new condition added there is
 * checked automatically.
 */
package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.SageNode;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The requirements of the capstone.
 *
 * <p>Each condition is reported as a line, and eligibility requires every one to be met. The capstone
 * is currently not obtainable, so {@link #available} always refuses.
 */
public final class CapstoneGate {

    /** Whether the capstone can be entered at all. */
    public static final boolean OBTAINABLE = false;

    private static final ResourceLocation GREAT_SAGE = ResourceLocation.fromNamespaceAndPath("tensura", "great_sage");
    private static final ResourceLocation DEGENERATE = ResourceLocation.fromNamespaceAndPath("tensura", "degenerate");

    private static final double EP_REQUIRED = 500_000.0D;
    private static final double MAGICULE_REQUIRED = 50_000.0D;

    private CapstoneGate() {
    }

    /**
     * One line per condition — {@code "id|current|required"}.
     */
    public static List<String> lines(ServerPlayer player) {
        List<String> out = new ArrayList<>(6);
        out.add(line("ep", EnergyHelper.getMaxEP(player), EP_REQUIRED));
        out.add(line("magicule", EnergyHelper.getMaxMagicule(player), MAGICULE_REQUIRED));
        // Yes/no conditions become 1 or 0 against a required 1, so they pass through the same
        // numeric comparison.
        out.add(line("great_sage", mastered(player, GREAT_SAGE) ? 1.0 : 0.0, 1.0));
        out.add(line("degenerate", mastered(player, DEGENERATE) ? 1.0 : 0.0, 1.0));
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // A missing existence counts as not awakened.
        boolean awakened = existence != null && (existence.isTrueHero() || existence.isTrueDemonLord());
        out.add(line("awakened", awakened ? 1.0 : 0.0, 1.0));
        int total = 0;
        int done = 0;
        for (SageNode node : SageNode.values()) {
            if (node.payable()) {
                total++;
                if (SageProgress.unlocked(player).contains(node.id())) {
                    done++;
                }
            }
        }
        // With 3 of 5 payable nodes unlocked this gives "tree|3|5" and fails. If no node is
        // payable, "tree|0|0" passes.
        out.add(line("tree", done, total));
        return out;
    }

    public static boolean eligible(ServerPlayer player) {
        for (String line : lines(player)) {
            String[] parts = line.split("\\|");
            // A line without exactly three parts is skipped rather than failed. The values
            // compared are the rounded ones, so an EP of 499,999.6 reads as 500000 and passes.
            if (parts.length == 3 && Double.parseDouble(parts[1]) < Double.parseDouble(parts[2])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the mode can actually be entered right now.
     */
    public static boolean available(ServerPlayer player) {
        return OBTAINABLE;
    }

    private static boolean mastered(ServerPlayer player, ResourceLocation id) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
        // The skill must be both owned and mastered.
        return instance != null && instance.isMastered(player);
    }

    private static String line(String id, double current, double required) {
        // Math.round yields a long, so fractions never appear in the text.
        return id + "|" + Math.round(current) + "|" + Math.round(required);
    }
}
