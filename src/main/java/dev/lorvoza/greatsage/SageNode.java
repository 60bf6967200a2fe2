/*
 * Defines a fixed skill tree as enum constants, each with a branch, a point cost, a minimum level
 * and the names of the nodes it depends on. Prerequisites are kept as constant names and turned
 * into nodes only when requirements() is called. Lowercased constant names give each node an id
 * and its text keys, and byId and of scan all constants to look nodes up by id or by branch.
 */
package dev.lorvoza.greatsage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The nodes of the Great Sage tree. Each node has a branch, a point cost, a
 * minimum level and the nodes it requires.
 */
public enum SageNode {

    /** The root of the tree. */
    GREAT_SAGE(Branch.ROOT, 0, 1),

    // ── CAPACITY ──
    SLOT_2(Branch.CAPACITY, 6, 5, "GREAT_SAGE"),
    SLOT_3(Branch.CAPACITY, 12, 20, "SLOT_2"),
    SLOT_4(Branch.CAPACITY, 20, 45, "SLOT_3"),

    /**
     * The budget chain starts from SLOT_2 rather than the root, so it needs the second slot first.
     */
    BUDGET_1(Branch.CAPACITY, 8, 10, "SLOT_2"),
    BUDGET_2(Branch.CAPACITY, 12, 28, "BUDGET_1"),
    BUDGET_3(Branch.CAPACITY, 16, 50, "BUDGET_2"),
    BUDGET_4(Branch.CAPACITY, 22, 70, "BUDGET_3"),
    /**
     * Needs two prerequisites, BUDGET_4 and SLOT_4, which joins the slot and budget chains.
     */
    BUDGET_5(Branch.CAPACITY, 30, 90, "BUDGET_4", "SLOT_4"),

    // ── RANKS ──
    RANK_RESISTANCE(Branch.RANKS, 6, 8, "GREAT_SAGE"),
    RANK_EXTRA(Branch.RANKS, 10, 18, "RANK_RESISTANCE"),
    RANK_UNIQUE(Branch.RANKS, 18, 40, "RANK_EXTRA"),
    RANK_ULTIMATE(Branch.RANKS, 30, 75, "RANK_UNIQUE"),

    // ── ASSESSMENT ──
    REACH_1(Branch.ASSESS, 4, 4, "GREAT_SAGE"),
    REACH_2(Branch.ASSESS, 8, 22, "REACH_1"),
    REACH_3(Branch.ASSESS, 14, 55, "REACH_2"),
    CEILING_1(Branch.ASSESS, 6, 12, "REACH_1"),
    CEILING_2(Branch.ASSESS, 10, 30, "CEILING_1"),
    CEILING_3(Branch.ASSESS, 16, 55, "CEILING_2"),
    CEILING_4(Branch.ASSESS, 24, 80, "CEILING_3"),
    STOMACH_1(Branch.ASSESS, 6, 12, "REACH_1"),
    STOMACH_2(Branch.ASSESS, 10, 28, "STOMACH_1"),
    STOMACH_3(Branch.ASSESS, 16, 52, "STOMACH_2"),
    NERVE_1(Branch.ASSESS, 10, 35, "STOMACH_1"),
    /**
     * Joins the nerve chain with the end of the stomach chain.
     */
    NERVE_2(Branch.ASSESS, 16, 60, "NERVE_1", "STOMACH_3"),

    // ── INSIGHT ──
    PRECISION_1(Branch.INSIGHT, 5, 3, "GREAT_SAGE"),
    PRECISION_2(Branch.INSIGHT, 9, 15, "PRECISION_1"),
    PRECISION_3(Branch.INSIGHT, 14, 32, "PRECISION_2"),
    PRECISION_4(Branch.INSIGHT, 20, 58, "PRECISION_3"),
    PRECISION_5(Branch.INSIGHT, 28, 85, "PRECISION_4"),
    /**
     * A side node off PRECISION_2 that no other node lists as a requirement.
     */
    RECOVERY(Branch.INSIGHT, 10, 25, "PRECISION_2"),

    // ── BEYOND ──
    CAPSTONE(Branch.BEYOND, 40, 100, "BUDGET_5", "RANK_ULTIMATE", "CEILING_4", "NERVE_2");

    /** The branches of the tree. */
    public enum Branch {
        /** The Sage itself — the root, alone. */
        ROOT,
        CAPACITY,
        RANKS,
        ASSESS,
        INSIGHT,
        BEYOND;

        public String key() {
            // For example, ASSESS gives "greatsage.tree.branch.assess"; Locale.ROOT keeps the
            // lowercasing the same whatever the default locale is.
            return "greatsage.tree.branch." + name().toLowerCase(Locale.ROOT);
        }
    }

    private final Branch branch;
    private final int cost;
    private final int minLevel;
    /**
     * Holds constant names, not nodes; the root holds an empty array.
     */
    private final String[] requires;

    SageNode(Branch branch, int cost, int minLevel, String... requires) {
        this.branch = branch;
        this.cost = cost;
        this.minLevel = minLevel;
        this.requires = requires;
    }

    public Branch branch()   { return branch; }
    public int cost()        { return cost; }
    public int minLevel()    { return minLevel; }

    /** Lowercase enum name. */
    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String labelKey() {
        // For example, CEILING_2 gives "greatsage.tree.ceiling_2".
        return "greatsage.tree." + id();
    }

    public String descriptionKey() {
        return "greatsage.tree." + id() + ".desc";
    }

    /** Every node except the root and the capstone is paid for. */
    public boolean payable() {
        // Exactly two nodes are excluded here; their cost values are not checked.
        return this != GREAT_SAGE && this != CAPSTONE;
    }

    public List<SageNode> requirements() {
        List<SageNode> out = new ArrayList<>(requires.length);
        for (String r : requires) {
            // valueOf throws IllegalArgumentException for a name with no matching constant, so a
            // misspelled requirement fails only here. The list keeps the declared order.
            out.add(SageNode.valueOf(r));
        }
        return out;
    }

    /** Case-insensitive lookup by id. Null if unknown. */
    public static SageNode byId(String id) {
        for (SageNode n : values()) {
            // A null id matches nothing, so it returns null.
            if (n.id().equalsIgnoreCase(id)) {
                return n;
            }
        }
        return null;
    }

    public static List<SageNode> of(Branch branch) {
        List<SageNode> out = new ArrayList<>();
        for (SageNode n : values()) {
            // The result is in declaration order; ROOT yields only GREAT_SAGE.
            if (n.branch == branch) {
                out.add(n);
            }
        }
        return out;
    }
}
