package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.SageNode;
import dev.lorvoza.greatsage.network.ProgressPayload;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player learning journey.
 *
 * <p>XP only ever grows — a player can never lose a level. Points are a separate
 * spendable budget: level × POINTS_PER_LEVEL earned, minus whatever the
 * unlocked nodes cost.</p>
 */
public final class SageProgress {

    private static final String ROOT = "greatsage_progress";
    private static final String XP = "xp";
    private static final String UNLOCKED = "unlocked";
    private static final String SEEN_SPECIES = "seen_species";
    private static final String SEEN_SKILLS = "seen_skills";

    public static final int XP_SPECIES = 25;
    public static final int XP_SKILL = 10;
    public static final int XP_ANALYSIS = 50;
    public static final int POINTS_PER_LEVEL = 4;

    /**
     * The level cap is derived from the payable nodes, so authored costs or
     * level gates can never leave a node unreachable.
     */
    public static final int MAX_LEVEL = maxLevel();

    /** Derived cap: ceil(total node cost / POINTS_PER_LEVEL), and never below
     *  the deepest level gate. */
    private static int maxLevel() {
        // Sums only payable nodes; the same filter is used by spent() and by the completion count
        // in unlock(), so the three stay consistent.
        int cost = 0;
        int floor = 1;
        for (SageNode node : SageNode.values()) {
            if (node.payable()) {
                cost += node.cost();
                floor = Math.max(floor, node.minLevel());
            }
        }
        // Integer ceiling division: a total cost of 37 at 4 points per level gives (37 + 3) / 4 =
        // 10 levels.
        return Math.max(floor, (cost + POINTS_PER_LEVEL - 1) / POINTS_PER_LEVEL);
    }

    // XP curve: level n needs BASE + STEP*(n-2) beyond the previous one.
    private static final int XP_BASE = 200;
    private static final int XP_STEP = 50;

    private SageProgress() {
    }

    private static CompoundTag root(ServerPlayer player) {
        // getCompound returns a new empty tag when the key is absent, so it is attached below;
        // otherwise writes would go to a detached tag and be lost.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (!player.getPersistentData().contains("PlayerPersisted")) {
            player.getPersistentData().put("PlayerPersisted", persisted);
        }
        // Same attach-if-absent step one level down, so callers can write into the returned tag
        // directly.
        CompoundTag root = persisted.getCompound(ROOT);
        if (!persisted.contains(ROOT)) {
            persisted.put(ROOT, root);
        }
        return root;
    }

    private static Set<String> strings(CompoundTag root, String key) {
        // LinkedHashSet keeps the stored order, which is the unlock order, and drops duplicate
        // entries.
        Set<String> out = new LinkedHashSet<>();
        net.minecraft.nbt.ListTag list = root.getList(key, net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getString(i));
        }
        return out;
    }

    private static void putStrings(CompoundTag root, String key, Set<String> values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (String value : values) {
            list.add(net.minecraft.nbt.StringTag.valueOf(value));
        }
        root.put(key, list);
    }

    /** XP needed (cumulative) to reach {@code level}. */
    public static int xpForLevel(int level) {
        if (level <= 1) {
            return 0;
        }
        int steps = level - 1;
        // Closed form of the per-level sum: level 4 is 3 steps, 200*3 + 50*(3*2/2) = 750 XP; level
        // 2 needs 200, level 3 needs 450.
        return XP_BASE * steps + XP_STEP * (steps * (steps - 1) / 2);
    }

    /** Level reached at a given total XP, capped at {@link #MAX_LEVEL}. */
    public static int level(int xp) {
        int level = 1;
        // Linear scan is bounded by MAX_LEVEL; XP beyond the cap's threshold adds no level.
        while (level < MAX_LEVEL && xp >= xpForLevel(level + 1)) {
            level++;
        }
        return level;
    }

    public static int xp(ServerPlayer player) {
        return root(player).getInt(XP);
    }

    public static int level(ServerPlayer player) {
        return level(xp(player));
    }

    /** Points currently committed to unlocked nodes. */
    public static int spent(ServerPlayer player) {
        int total = 0;
        for (String id : strings(root(player), UNLOCKED)) {
            SageNode node = SageNode.byId(id);
            if (node != null && node.payable()) {
                total += node.cost();
            }
        }
        return total;
    }

    /** Unspent points available to buy nodes with. */
    public static int points(ServerPlayer player) {
        // Can go negative if a player holds nodes worth more than their level allows, for example
        // after costs change.
        return level(player) * POINTS_PER_LEVEL - spent(player);
    }

    /** Ids of every node the player has bought, in the order they were unlocked. */
    public static Set<String> unlocked(ServerPlayer player) {
        return strings(root(player), UNLOCKED);
    }

    /**
     * The Great Sage root is always held. With the progression game rule off,
     * every node except the capstone counts as held.
     */
    public static boolean has(ServerPlayer player, SageNode node) {
        if (node == SageNode.GREAT_SAGE) {
            return true;
        }
        // With progression off, nothing stored is consulted; the capstone stays unheld so it still
        // needs the evolution path.
        if (!GreatSageGameRules.progression(player)) {
            return node != SageNode.CAPSTONE;
        }
        return strings(root(player), UNLOCKED).contains(node.id());
    }

    /** Grants {@code amount} XP from a learning moment and reports level-ups.
     *  Does nothing unless the player carries the Great Sage. */
    private static void grant(ServerPlayer player, int amount, String reasonKey) {
        if (amount <= 0 || !GreatSageGameRules.carries(player)) {
            return;
        }
        CompoundTag root = root(player);
        // Levels are compared before and after so that one level-up message covers a grant that
        // crosses several levels.
        int before = level(root.getInt(XP));
        root.putInt(XP, root.getInt(XP) + amount);
        int after = level(root.getInt(XP));
        if (after > before) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "greatsage.tree.levelUp", after), true);
            // Every grant syncs, so the client's XP bar updates even without a level-up; the empty
            // key means no voice line.
            sync(player, "voice.dankai_joushou");
        } else {
            sync(player, "");
        }
        if (reasonKey != null && !reasonKey.isEmpty()) {
            LOGGER.debug("[greatsage] +{} xp ({}) pour {}", amount, reasonKey, player.getGameProfile().getName());
        }
    }

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("greatsage");

    /** Credits the learning journey with a freshly observed species (once each). */
    public static void sawSpecies(ServerPlayer player, String species) {
        if (species == null || species.isBlank()) {
            return;
        }
        CompoundTag root = root(player);
        Set<String> seen = strings(root, SEEN_SPECIES);
        // Ids are lower-cased with Locale.ROOT so case variants count as one and the fold does not
        // depend on the server locale.
        if (!seen.add(species.toLowerCase(java.util.Locale.ROOT))) {
            return;
        }
        // Only written back after a genuinely new entry, so repeat sightings cost no write and
        // grant nothing.
        putStrings(root, SEEN_SPECIES, seen);
        grant(player, XP_SPECIES, "espece " + species);
    }

    /** Credits skills seen for the first time (each id counts once, ever). */
    public static void sawSkills(ServerPlayer player, java.util.List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        CompoundTag root = root(player);
        Set<String> seen = strings(root, SEEN_SKILLS);
        int fresh = 0;
        for (String id : ids) {
            // Null and blank ids are skipped rather than failing the whole batch; duplicates
            // within one call count once.
            if (id != null && !id.isBlank() && seen.add(id.toLowerCase(java.util.Locale.ROOT))) {
                fresh++;
            }
        }
        if (fresh == 0) {
            return;
        }
        putStrings(root, SEEN_SKILLS, seen);
        // XP scales with the number of new ids: three fresh skills give 3 * 10 = 30 XP in one
        // grant.
        grant(player, fresh * XP_SKILL, fresh + " competences");
    }

    public static void sawSkill(ServerPlayer player, String id) {
        // List.of rejects null, so a null id throws here instead of being skipped like it is in
        // the list form.
        sawSkills(player, java.util.List.of(id));
    }

    /** Credits a completed full analysis. */
    public static void analysisFinished(ServerPlayer player) {
        grant(player, XP_ANALYSIS, "analyse");
    }

    /**
     * Unlocks one node for the player, or explains why they can't yet.
     * Checks level, prerequisites and points, in that order.
     */
    public static void unlock(ServerPlayer player, String rawId) {
        SageNode node = SageNode.byId(rawId);
        if (node == null) {
            return;
        }
        // Checked before the capstone branch, so with progression off the capstone cannot be
        // started from here.
        if (!GreatSageGameRules.progression(player)) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "greatsage.tree.disabled"), true);
            return;
        }
        // The root is always held: there is nothing to buy.
        if (node == SageNode.GREAT_SAGE) {
            return;
        }
        // The capstone is not bought with points: it starts the evolution once
        // its gate is available.
        if (node == SageNode.CAPSTONE) {
            if (CapstoneGate.available(player)) {
                RaphaelEvolutionService.begin(player);
            } else {
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "greatsage.tree.soon.desc"), true);
            }
            return;
        }
        CompoundTag root = root(player);
        Set<String> unlocked = strings(root, UNLOCKED);
        // Already-held nodes return silently with no sync or message.
        if (unlocked.contains(node.id())) {
            return;
        }
        // Order of checks decides which single message and voice line the player gets when several
        // conditions fail.
        if (level(player) < node.minLevel()) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "greatsage.tree.needLevel", node.minLevel()), true);
            sync(player, "voice.dankai_fusoku");
            return;
        }
        for (SageNode required : node.requirements()) {
            if (!has(player, required)) {
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "greatsage.tree.needNode",
                        net.minecraft.network.chat.Component.translatable(required.labelKey())), true);
                sync(player, "voice.zentei_fusoku");
                return;
            }
        }
        if (points(player) < node.cost()) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "greatsage.tree.needPoints", node.cost()), true);
            sync(player, "voice.pointo_fusoku");
            return;
        }
        unlocked.add(node.id());
        putStrings(root, UNLOCKED, unlocked);
        int missing = 0;
        for (SageNode entry : SageNode.values()) {
            // Only payable nodes count, as in spent(): a stored capstone or removed node's id does not.
            if (entry.payable() && !unlocked.contains(entry.id())) {
                missing++;
            }
        }
        boolean complete = missing == 0;
        sync(player, complete ? "voice.gakushuu_kanryou" : "voice.kaihou");
        // Refresh state that depends on unlocked nodes right away.
        AnalysisManager.sync(player, "");
        AssessTracker.refresh(player);
    }

    /**
     * Idempotent primitive for the capstone pipeline: marks the capstone as
     * unlocked and syncs without a voice line.
     */
    static void completeCapstone(ServerPlayer player) {
        CompoundTag root = root(player);
        Set<String> unlocked = strings(root, UNLOCKED);
        // Adding to a set is idempotent, so repeated calls from the capstone pipeline leave one
        // entry.
        unlocked.add(SageNode.CAPSTONE.id());
        putStrings(root, UNLOCKED, unlocked);
        sync(player, "");
    }

    // ================================================================
    //  Reward queries — the single source of truth the rest of the mod
    //  consults when a choice should bear fruit.
    // ================================================================

    /** Simultaneous ability slots: 1 by default, +1 per slot node. */
    public static int slots(ServerPlayer player) {
        int slots = 1;
        if (has(player, SageNode.SLOT_2)) {
            slots++;
        }
        if (has(player, SageNode.SLOT_3)) {
            slots++;
        }
        if (has(player, SageNode.SLOT_4)) {
            slots++;
        }
        return slots;
    }

    /** Pool breathing room: 100 by default, +10 per budget node. */
    public static int budget(ServerPlayer player) {
        // All five budget nodes held gives 100 + 5*10 = 150.
        int budget = 100;
        if (has(player, SageNode.BUDGET_1)) {
            budget += 10;
        }
        if (has(player, SageNode.BUDGET_2)) {
            budget += 10;
        }
        if (has(player, SageNode.BUDGET_3)) {
            budget += 10;
        }
        if (has(player, SageNode.BUDGET_4)) {
            budget += 10;
        }
        if (has(player, SageNode.BUDGET_5)) {
            budget += 10;
        }
        return budget;
    }

    /** Whether skills of the given rank may be granted at all. */
    public static boolean rankAllowed(ServerPlayer player, String rank) {
        return switch (rank == null ? "" : rank.toLowerCase(java.util.Locale.ROOT)) {
            case "intrinsic", "common" -> true;
            case "resistance" -> has(player, SageNode.RANK_RESISTANCE);
            case "extra" -> has(player, SageNode.RANK_EXTRA);
            case "unique" -> has(player, SageNode.RANK_UNIQUE);
            case "ultimate" -> has(player, SageNode.RANK_ULTIMATE);
            // Unknown ranks are allowed; only the four listed ranks are gated.
            default -> true;
        };
    }

    /** Multiplier applied to every action's range. */
    public static double reachFactor(ServerPlayer player) {
        double factor = 1.0;
        if (has(player, SageNode.REACH_1)) {
            // Bonuses add rather than multiply: all three reach nodes give 1 + 0.25 + 0.5 + 0.75 =
            // 2.5.
            factor += 0.25;
        }
        if (has(player, SageNode.REACH_2)) {
            factor += 0.50;
        }
        if (has(player, SageNode.REACH_3)) {
            factor += 0.75;
        }
        return factor;
    }

    /** Multiplier on the cap of any individual action's reach. */
    public static double ceilingFactor(ServerPlayer player) {
        double factor = 1.0;
        // All four ceiling nodes give 1 + 0.5 + 1 + 1.5 + 2 = 6.0.
        if (has(player, SageNode.CEILING_1)) factor += 0.5;
        if (has(player, SageNode.CEILING_2)) factor += 1.0;
        if (has(player, SageNode.CEILING_3)) factor += 1.5;
        if (has(player, SageNode.CEILING_4)) factor += 2.0;
        return factor;
    }

    /** Multiplier on the nausea payoff, raised by the stomach nodes. */
    public static double nauseaFactor(ServerPlayer player) {
        double factor = 1.0;
        if (has(player, SageNode.STOMACH_1)) factor += 0.5;
        if (has(player, SageNode.STOMACH_2)) factor += 0.75;
        if (has(player, SageNode.STOMACH_3)) factor += 1.25;
        return factor;
    }

    /** Metered guard fortunes available per absorption (0–2). */
    public static int nerve(ServerPlayer player) {
        int nerve = 0;
        if (has(player, SageNode.NERVE_1)) nerve++;
        if (has(player, SageNode.NERVE_2)) nerve++;
        return nerve;
    }

    /** Analysis failure probability from the config, eroded by the precision
     *  nodes and clamped to [0, 1]. */
    public static double failureChance(ServerPlayer player) {
        double chance = GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE.get();
        // Reductions multiply: with all five nodes a configured 0.5 becomes
        // 0.5*0.85*0.8*0.75*0.7*0.6 ≈ 0.107.
        if (has(player, SageNode.PRECISION_1)) chance *= 0.85;
        if (has(player, SageNode.PRECISION_2)) chance *= 0.80;
        if (has(player, SageNode.PRECISION_3)) chance *= 0.75;
        if (has(player, SageNode.PRECISION_4)) chance *= 0.70;
        if (has(player, SageNode.PRECISION_5)) chance *= 0.60;
        // The clamp bounds the value even if the configured chance is out of range.
        return Math.max(0, Math.min(1, chance));
    }

    /** Whether a merciful refusal folds back far enough to try again. */
    public static boolean recovers(ServerPlayer player) {
        return has(player, SageNode.RECOVERY);
    }

    /** Pushes the current progress snapshot to the client. */
    public static void sync(ServerPlayer player, String voiceKey) {
        CompoundTag root = root(player);
        int xp = root.getInt(XP);
        int level = level(xp);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, new ProgressPayload(
                xp,
                level,
                points(player),
                xpForLevel(level),
                xpForLevel(Math.min(MAX_LEVEL, level + 1)),
                new java.util.ArrayList<>(strings(root, UNLOCKED)),
                CapstoneGate.lines(player),
                voiceKey
        ));
    }
}
