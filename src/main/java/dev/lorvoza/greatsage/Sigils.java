/*
 * Holds a fixed catalogue of drawable sigils, each tying an id to skill ids and deriving
 * translation keys from that id, and turns stroke measurements into one sigil. read runs an
 * ordered cascade of threshold tests (tiny size, near-straight strokes, rebounds, pentagrams,
 * sustained spins, self-crossings) and passes whatever is left to closed or open, so the first
 * test that matches wins and reordering tests changes results. gifts maps a drawn sigil to another
 * through a seeded shuffle of ALL, and find looks sigils up by id, FOLLY included. All state is
 * static and immutable.
 */
package dev.lorvoza.greatsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The drawable sigils, each naming a unique skill, a minor skill and an
 * optional evolved form, plus the rules that read a drawing as one of them.
 */
public final class Sigils {
    /** A drawable sigil and the skill ids it stands for; {@code evolved} may be null. */
    public record Sigil(String id, String unique, String minor, String evolved) {
        /**
         * Translation key for the display name; id "line" gives "greatsage.sigil.line".
         */
        public String nameKey() {
            return "greatsage.sigil." + id;
        }

        /**
         * Same prefix with ".reading" appended, so id "line" gives "greatsage.sigil.line.reading".
         */
        public String readingKey() {
            return "greatsage.sigil." + id + ".reading";
        }
    }

    /** Values for {@link Reading#opening()}. */
    public static final int OPEN_UP = 0;
    public static final int OPEN_DOWN = 1;
    /**
     * Only OPEN_UP and OPEN_DOWN have their own cases in open; this value, like any other, takes
     * the default branch there (BRACKET for two corners, ARROW for one).
     */
    public static final int OPEN_SIDE = 2;

    /** Shape measurements of a drawn stroke, classified by {@link #read}. */
    public record Reading(
            // --- size / extent ------------------------------------------------------
            float size,
            float aspect,
            // --- overall shape ------------------------------------------------------
            float straightness,
            float closure,
            boolean closed,
            boolean falling,
            float descent,
            // --- rotation -----------------------------------------------------------
            float winding,
            float turning,
            int reversals,
            // --- corners / segments -------------------------------------------------
            int corners,
            int concave,
            float sharpest,
            boolean sameTurns,
            boolean rightAngles,
            boolean axisAligned,
            float armRatio,
            int opening,
            boolean middleHigh,
            boolean pointDown,
            boolean straightSide,
            float concaveTurn,
            // --- crossings ----------------------------------------------------------
            int crossings,
            float crossingTail,
            // --- interior -----------------------------------------------------------
            float growth,
            float elongation,
            float back
    ) {
    }

    /**
     * Each constant goes through of: those given a fourth argument carry an evolved skill id, the
     * rest get null.
     */
    public static final Sigil LINE = of("line", "severer", "water_blade", "absolute_severance");
    public static final Sigil SLASH = of("slash", "falsifier", "magic_jamming");
    public static final Sigil SWEEP = of("sweep", "commander", "coercion");
    public static final Sigil STAB = of("stab", "murderer", "poison", "reaper");
    public static final Sigil RISE = of("rise", "musician", "telepathy");
    public static final Sigil HUGE = of("huge", "merciless", "mortal_fear");
    public static final Sigil REBOUND = of("rebound", "reverser", "sense_soundwave");
    public static final Sigil ZIGZAG = of("zigzag", "berserk", "heat_wave", "berserker");
    public static final Sigil TWIN = of("twin", "divine_berserker", "strengthen_body");
    public static final Sigil CROWN = of("crown", "royal_beast", "majesty");
    public static final Sigil CRENEL = of("crenel", "tuner", "electricity_resistance");
    public static final Sigil BOLT = of("bolt", "wrath", "flame_attack_resistance");
    public static final Sigil CUP = of("cup", "gourmand", "poison_resistance");
    public static final Sigil GATE = of("gate", "oppressor", "gravity_attack_resistance");
    public static final Sigil BRACKET = of("bracket", "martial_master", "physical_attack_resistance");
    public static final Sigil CHEVRON = of("chevron", "villain", "darkness_attack_resistance");
    public static final Sigil PEAK = of("peak", "spearhead", "pierce_resistance");
    public static final Sigil ARROW = of("arrow", "sniper", "wind_attack_resistance");
    public static final Sigil CHECK = of("check", "researcher", "universal_perception");
    public static final Sigil ANGLE = of("angle", "godly_craftsman", "earth_attack_resistance");
    public static final Sigil CROSS = of("cross", "reflector", "chant_annulment", "anti_skill");
    public static final Sigil WAVE = of("wave", "healer", "self_regeneration");
    public static final Sigil SERPENT = of("serpent", "degenerate", "light_attack_resistance");
    public static final Sigil ARC = of("arc", "thrower", "thought_communication");
    public static final Sigil HOOK = of("hook", "seer", "farsight");
    public static final Sigil SMALL = of("small", "shadow_striker", "shadow_motion");
    public static final Sigil WANDER = of("wander", "seeker", "magic_sense");
    public static final Sigil EIGHT = of("eight", "envy", "body_double");
    public static final Sigil INFINITY = of("infinity", "fusionist", "water_attack_resistance");
    public static final Sigil LOOP = of("loop", "creator", "infinite_regeneration");
    public static final Sigil LASSO = of("lasso", "usurper", "sticky_steel_thread");
    public static final Sigil COIL = of("coil", "bewilder", "paralysis_resistance");
    public static final Sigil INWARD = of("inward", "analyst", "sage", "great_sage");
    public static final Sigil OUTWARD = of("outward", "traveler", "spatial_motion");
    public static final Sigil RING = of("ring", "chosen_one", "holy_attack_resistance");
    public static final Sigil MAZE = of("maze", "infinity_prison", "multilayer_barrier");
    public static final Sigil CIRCLE = of("circle", "predator", "corrosion", "gluttony");
    public static final Sigil TRIANGLE = of("triangle", "guardian", "magic_aura");
    public static final Sigil SHIELD = of("shield", "unyielding", "pain_resistance");
    public static final Sigil SQUARE = of("square", "fighter", "strength");
    public static final Sigil DIAMOND = of("diamond", "greed", "spatial_attack_resistance");
    public static final Sigil POLYGON = of("polygon", "mathematician", "magic_resistance");
    public static final Sigil STAR = of("star", "observer", "all_seeing_eye");
    public static final Sigil BASIN = of("basin", "engorger", "paralysis", "starved");
    public static final Sigil PILLAR = of("pillar", "pride", "haki");
    public static final Sigil SHARD = of("shard", "survivor", "danger_sense");
    public static final Sigil CRESCENT = of("crescent", "sloth", "cold_resistance");
    public static final Sigil DOME = of("dome", "gourmet", "corrosion_resistance");
    public static final Sigil DROP = of("drop", "cook", "heat_resistance");
    public static final Sigil HEART = of("heart", "lust", "spiritual_attack_resistance");
    public static final Sigil CLOUD = of("cloud", "chef", "sense_heat_source");
    public static final Sigil HOURGLASS = of("hourglass", "suppressor", "abnormal_condition_resistance");

    /** Every listed sigil; the order is the index space {@link #gifts} permutes. */
    public static final List<Sigil> ALL = List.of(LINE, SLASH, SWEEP, STAB, RISE, HUGE,
            REBOUND, ZIGZAG, TWIN, CROWN, CRENEL, BOLT, CUP, GATE, BRACKET, CHEVRON, PEAK,
            ARROW, CHECK, ANGLE, CROSS, WAVE, SERPENT, ARC, HOOK, SMALL, WANDER, EIGHT,
            INFINITY, LOOP, LASSO, COIL, INWARD, OUTWARD, RING, MAZE, CIRCLE, TRIANGLE,
            SHIELD, SQUARE, DIAMOND, POLYGON, STAR, BASIN, PILLAR, SHARD, CRESCENT, DOME,
            DROP, HEART, CLOUD, HOURGLASS);

    /** A sigil kept out of {@link #ALL}; it has no unique skill. */
    public static final Sigil FOLLY = of("folly", null, "water_breathing");

    /**
     * Only static constants and methods live here, so no instance is ever made.
     */
    private Sigils() {
    }

    /** @return a sigil with no evolved form */
    private static Sigil of(String id, String unique, String minor) {
        // The evolved form is left null, which Sigil's doc allows.
        return new Sigil(id, unique, minor, null);
    }

    /** @return a sigil with an evolved form */
    private static Sigil of(String id, String unique, String minor, String evolved) {
        return new Sigil(id, unique, minor, evolved);
    }

    /**
     * The sigil gifted for having drawn {@code drawn}: a seeded permutation of
     * {@link #ALL}, so it is deterministic for a seed and no two drawn sigils
     * share a gift. Sigils outside {@link #ALL} gift themselves.
     */
    public static Sigil gifts(Sigil drawn, long seed) {
        // Records compare by components, so any Sigil equal to a listed one finds its index; FOLLY
        // and anything else unlisted give -1.
        int index = ALL.indexOf(drawn);
        // Unlisted sigils, FOLLY among them, are returned unchanged.
        if (index < 0) return drawn;
        // ALL is an unmodifiable List.of, so the shuffle works on a copy and the shared order
        // stays intact.
        List<Sigil> order = new ArrayList<>(Sigils.ALL);
        // The same seed yields the same shuffle, so the result is a fixed one-to-one mapping over
        // ALL: distinct drawn sigils get distinct gifts, and a sigil may gift itself. If the
        // shuffle puts CIRCLE first, drawing LINE (index 0) gifts CIRCLE.
        Collections.shuffle(order, new Random(seed));
        return order.get(index);
    }

    /** @return the sigil with that {@link Sigil#id}, or null */
    public static Sigil find(String id) {
        // FOLLY is not in ALL, so it needs its own check; a null id makes equals return false here
        // and in the loop, ending in null.
        if (FOLLY.id().equals(id)) return FOLLY;
        for (Sigil sigil : ALL) {
            if (sigil.id().equals(id)) return sigil;
        }
        return null;
    }

    /**
     * Reads which sigil a drawing is from its measurements: size, corners,
     * winding, crossings and closure.
     */
    public static Sigil read(Reading reading) {
        // This test comes before everything else, so a stroke of size 0.15 reads as SMALL even if
        // it has corners or crossings.
        if (reading.size() < 0.2f) {
            return SMALL;                                                    // just a small drawing
        }

        // -- no corners and nearly straight ----------------------------------
        if (reading.corners() == 0 && reading.straightness() < 1.12f) {
            // Checked in order: size, then wide, then tall. Size 0.5 with aspect 3.0 gives SWEEP;
            // aspect 0.3 goes to STAB or RISE; aspect 1.0 goes to LINE or SLASH.
            if (reading.size() > 0.85f) {
                return HUGE;
            }
            if (reading.aspect() > 2.4f) {
                return SWEEP;
            }
            if (reading.aspect() < 0.42f) {
                // Descent of exactly zero counts as RISE.
                return reading.descent() > 0f ? STAB : RISE;
            }

            return reading.falling() ? LINE : SLASH;
        }
        // A stroke that comes back on itself.
        if (reading.elongation() < 0.14f && reading.back() > 0.6f) {
            // Comes before the spin and crossing tests, so a short stroke that doubles back is
            // never read as a spiral or loop.
            return REBOUND;
        }
        // Needs both counts; a closed shape with many points but fewer crossings can still reach
        // STAR later in closed.
        if (reading.corners() >= 5 && reading.crossings() >= 3) {
            return STAR;                                                     // pentagram
        }

        // -- sustained spins ---------------------------------------------------
        if (Math.abs(reading.winding()) >= 1.6f) {
            // Right-angled spiral.
            if (reading.corners() >= 4 && reading.rightAngles() && reading.crossings() <= 1) {
                // Winding is taken as an absolute value, so spins in either direction qualify, and
                // this right-angled case is tried before COIL and the growth tests.
                return MAZE;
            }
            // Passes that cross each other.
            if (reading.crossings() >= 2 && reading.elongation() < 0.55f) {
                // Two or more crossings with low elongation win over the growth-based spiral
                // reading.
                return COIL;
            }
            // Spiral direction by how the turns grow.
            if (reading.growth() < 0.72f) {
                // Growth below 0.72 gives INWARD, above 1.38 gives OUTWARD, and anything between
                // (1.0, say) gives RING.
                return INWARD;
            }
            if (reading.growth() > 1.38f) {
                return OUTWARD;
            }

            return RING;
        }

        // -- self-crossing strokes ---------------------------------------------
        if (reading.crossings() >= 1) {
            if (reading.closed() && reading.corners() >= 3) {
                // Checked before the opposite-loops test, so a closed crossing figure with three
                // or more corners is never EIGHT or INFINITY.
                return HOURGLASS;
            }
            // Two loops turning opposite ways.
            if (Math.abs(reading.winding()) < 0.5f && reading.turning() > 1.3f) {
                // An aspect of exactly 1.0 gives EIGHT.
                return reading.aspect() > 1.0f ? INFINITY : EIGHT;           // ∞ wider than tall
            }
            // Closed strokes with crossings that matched neither test above fall through to closed
            // below.
            if (!reading.closed()) {
                if (reading.corners() >= 2) {
                    return CROSS;
                }
                // A crossingTail under 0.12 gives LASSO; 0.12 or more gives LOOP.
                return reading.crossingTail() < 0.12f ? LASSO : LOOP;
            }
        }

        // Everything left has no sustained spin and is either uncrossed or closed.
        return reading.closed() ? closed(reading) : open(reading);
    }

    /** Closed shapes. */
    private static Sigil closed(Reading reading) {
        // Convex corners are whatever is not concave; 3 corners with 1 concave leaves 2 convex,
        // which reads as HEART.
        int convex = reading.corners() - reading.concave();
        // Seven or more corners with a sharpest above 1.4 read as STAR; fewer or blunter shapes
        // continue below.
        if (reading.corners() >= 7 && reading.sharpest() > 1.4f) {
            return STAR;                                                 // many sharp points
        }
        // Three or more concave corners, or turning above 2.2, skip the switch and end in CLOUD;
        // the negated form also lets a NaN turning through to the switch.
        if (reading.concave() < 3 && !(reading.turning() > 2.2f)) {
            // Tried before the switch, so a two- or three-corner shape with a concave corner never
            // becomes CRESCENT, DOME, SHARD, SHIELD or TRIANGLE.
            if (reading.concave() >= 1 && convex >= 1 && reading.corners() <= 3) {
                return HEART;
            }
            return switch (reading.corners()) {
                case 0 -> oval(reading);
                // One corner counts as a point only when sharpest exceeds 1.75; otherwise the
                // shape is read as rounded.
                case 1 -> reading.sharpest() > 1.75f ? DROP : oval(reading);
                // A concaveTurn above 0.18 gives CRESCENT whether or not a side is straight.
                case 2 -> reading.concaveTurn() > 0.18f
                        ? CRESCENT
                        : reading.straightSide() ? DOME : SHARD;
                case 3 -> {
                    // A downward point makes a three-cornered shape SHIELD; any other orientation
                    // gives TRIANGLE.
                    if (reading.pointDown()) {
                        yield SHIELD;
                    }

                    yield TRIANGLE;
                }
                // Four corners: not right-angled gives POLYGON, right-angled but tilted gives
                // DIAMOND, and axis-aligned uses the same aspect cuts as oval, so aspect 2.0 gives
                // BASIN.
                case 4 -> !reading.rightAngles() ? POLYGON :
                        !reading.axisAligned() ? DIAMOND
                                : reading.aspect() > 1.8f ? BASIN :
                                  reading.aspect() < 0.55f ? PILLAR : SQUARE;
                // Five or more corners that missed the STAR test land here.
                default -> POLYGON;
            };
        }

        // Reached only when the concave count or total turning ruled out the shapes above.
        return CLOUD;
    }

    /** Rounded closed shapes, told apart by aspect. */
    private static Sigil oval(Reading reading) {
        // Aspect 2.0 gives BASIN, 0.4 gives PILLAR, 1.2 gives CIRCLE.
        return reading.aspect() > 1.8f ? BASIN :
               reading.aspect() < 0.55f ? PILLAR :
               CIRCLE;
    }

    /** Open strokes: waves, cornered chains and plain curves. */
    private static Sigil open(Reading reading) {
        // Needs at least three reversals and no more corners than reversals: 4 reversals with 2
        // corners gives WAVE, while 3 reversals with 5 corners goes on to the corner tests.
        if (reading.reversals() >= 3 && reading.corners() <= reading.reversals()) {
            return WAVE;
        }
        if (reading.corners() >= 3 && reading.rightAngles() && reading.axisAligned()) {
            // Tried before ZIGZAG and the three-corner case, so axis-aligned right-angled chains
            // are never read as those.
            return CRENEL;                                                   // right, axis-aligned corners
        }
        if (reading.corners() >= 4) {
            return ZIGZAG;
        }
        if (reading.corners() == 3) {
            // Exactly three corners: a raised middle gives CROWN, otherwise TWIN.
            return reading.middleHigh() ? CROWN : TWIN;
        }
        if (reading.corners() == 2) {
            if (!reading.sameTurns()) {
                // The two corners turn opposite ways; same-way turns are sorted by which way the
                // shape opens.
                return BOLT;
            }
            return switch (reading.opening()) {
                case OPEN_UP -> CUP;
                case OPEN_DOWN -> GATE;
                default -> BRACKET;
            };
        }
        if (reading.corners() == 1) {
            if (reading.armRatio() < 0.45f) {
                // Checked before ANGLE, so a lopsided right angle still reads as CHECK.
                return CHECK;                                            // one arm much shorter
            }
            if (reading.rightAngles() && reading.axisAligned()) {
                return ANGLE;                                                // axis-aligned right angle
            }
            return switch (reading.opening()) {
                case OPEN_UP -> CHEVRON;
                case OPEN_DOWN -> PEAK;
                default -> ARROW;
            };
        }
        // Only cornerless strokes reach here, and these are not straight enough to have matched
        // the straight-stroke branch in read; winding counts in either direction.
        float turns = Math.abs(reading.winding());
        if (reading.reversals() >= 1 && turns < 0.35f) {
            // With at least one reversal and little net turn, the stroke reads as SERPENT; more
            // net turn with reversals falls to WANDER.
            return SERPENT;
        }
        if (reading.reversals() == 0 && turns < 0.45f) {
            return ARC;
        }
        if (reading.reversals() == 0 && turns < 1.0f) {
            // No reversals: winding under 0.45 gives ARC, 0.45 up to 1.0 gives HOOK, so winding
            // 0.7 gives HOOK.
            return HOOK;
        }

        // Catches the rest, such as one reversal with winding 0.5 or no reversals with winding
        // 1.2.
        return WANDER;
    }

}
