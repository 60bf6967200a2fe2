package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.SageNode;
import dev.lorvoza.greatsage.network.ProgressPayload;
import dev.lorvoza.greatsage.network.TreeRequestPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's copy of the player's tree progress, as last pushed by the
 * server. The server's state is authoritative; this only mirrors it.
 *
 * <p>When {@link GreatSageRules#progression()} is off, {@link #has} reads every
 * node but the capstone as lit and nothing is affordable.
 */
public final class SageProgressClient {

    // Filled by accept(); reset by clear().
    private static int xp;
    /**
     * Level starts at 1 rather than 0, both here and in clear(), so maxed() and affordable() read
     * an unpushed state as a fresh first level.
     */
    private static int level = 1;
    private static int points;
    private static int xpFloor;
    private static int xpCeil;
    private static final Set<String> UNLOCKED = new LinkedHashSet<>();
    // The capstone's reward items, as pushed by the server.
    private static final List<String> CAPSTONE = new ArrayList<>();

    private SageProgressClient() {}

    /** Applies a fresh push from the server, discarding any prior state. */
    public static void accept(ProgressPayload payload) {
        xp = payload.xp();
        level = payload.level();
        points = payload.points();
        xpFloor = payload.xpFloor();
        xpCeil = payload.xpCeil();
        // Replaced wholesale rather than merged: a push that drops an id relocks that node here.
        UNLOCKED.clear();
        UNLOCKED.addAll(payload.unlocked());
        CAPSTONE.clear();
        CAPSTONE.addAll(payload.capstone());

        // Plays the voice line the server attached, if any.
        if (!payload.voiceKey().isEmpty()) {
            SageDialogue.say(payload.voiceKey());
        }
    }

    /** Forgets everything the server has pushed. */
    public static void clear() {
        CAPSTONE.clear();
        xp = 0;
        level = 1;
        points = 0;
        xpFloor = 0;
        xpCeil = 0;
        UNLOCKED.clear();
    }

    public static int level() {
        return level;
    }

    public static int points() {
        return points;
    }

    /** Raw XP, as pushed. */
    public static int xp() {
        return xp;
    }

    /** 0..1 progress through the CURRENT level's band. 1.0 when the band is
     *  empty, i.e. once the curve has capped. */
    public static float levelProgress() {
        if (xpCeil <= xpFloor) return 1f;
        // Capped at 1 when xp overshoots the ceiling. It may go negative if xp is below the floor.
        return Math.min(1f, (float) (xp - xpFloor) / (xpCeil - xpFloor));
    }

    /** True once the level curve caps. */
    public static boolean maxed() {
        // An empty band at level 1 is the unpushed default, not a capped curve.
        return level > 1 && xpCeil <= xpFloor;
    }

    public static int xpIntoLevel() { return Math.max(0, xp - xpFloor); }
    public static int xpForLevel() { return Math.max(0, xpCeil - xpFloor); }

    /**
     * True if this node should draw as <em>lit</em>.
     *
     * <p>The root is always lit. With progression off, every node but the
     * capstone is lit. Otherwise it is lit only when the server has unlocked
     * it - an empty {@link #UNLOCKED} reads as a dark tree.
     */
    public static boolean has(SageNode node) {
        if (node == SageNode.GREAT_SAGE) return true;
        // Progression off: everything reads lit except the capstone.
        if (!GreatSageRules.progression()) return node != SageNode.CAPSTONE;
        // Matched by the node id string, so ids must agree with the server's.
        return UNLOCKED.contains(node.id());
    }

    /**
     * Fraction (0..1) of the payable nodes that are lit, counted from the same
     * state {@link #has} reads.
     */
    public static float growth() {
        int total = 0;
        int done = 0;
        for (SageNode node : SageNode.values()) {
            if (!node.payable()) continue;
            total++;
            if (has(node)) done++;
        }
        // Nodes that are not payable count in neither total nor done. With progression off, every
        // payable node but the capstone counts as done.
        return total == 0 ? 0F : (float) done / total;
    }

    /** The capstone's reward items (registry ids), as pushed down. */
    public static List<String> capstone() {
        // The live backing list, which the next accept() or clear() empties and refills.
        return CAPSTONE;
    }

    /**
     * True if this node could be paid right now: progression on, not yet lit,
     * not the capstone, its level and point costs met, and every prerequisite
     * already lit.
     */
    public static boolean affordable(SageNode node) {
        // Progression off = nothing is paid, so nothing is payable.
        if (has(node) || node == SageNode.CAPSTONE || !GreatSageRules.progression()) return false;
        if (level < node.minLevel() || points < node.cost()) return false;
        for (SageNode req : node.requirements()) {
            if (!has(req)) return false;
        }
        return true;
    }

    /** The prerequisites of {@code node} that are not yet lit (for the "locked"
     *  explanation). Empty when only level/points are missing. */
    public static List<SageNode> missing(SageNode node) {
        List<SageNode> out = new ArrayList<>();
        // Only direct requirements are listed, not their own unmet prerequisites.
        for (SageNode req : node.requirements()) if (!has(req)) out.add(req);
        return out;
    }

    /**
     * Asks the server to unlock {@code node}. The node is NOT granted by this
     * call - the server decides.
     */
    public static void request(SageNode node) {
        // Nothing changes locally. The tree only updates when the server pushes a new
        // ProgressPayload to accept().
        PacketDistributor.sendToServer(new TreeRequestPayload(node.id()));
    }
}
