package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.HostTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Drives the sage menu as a player does. Click positions come from the screen's own layout code (its private
 * geometry methods and the hit boxes its rooms recorded while drawing the last frame), read by reflection.
 */
abstract class MenuTest extends HostTest {
    /** Section order of the ring (SageMenuScreen.Section). */
    static final int ANALYZE = 0, RESOURCES = 1, TREE = 2, SKILLS = 3, ARCHIVE = 4, BATTLE = 5, SETTINGS = 6;

    static SageMenuScreen menu() {
        return (SageMenuScreen) host.mc.screen;
    }

    /** Calls a method (private too) of target, or a static one when target is a Class. */
    static Object call(Object target, String name, Object... args) {
        // A Class target means a static method of that class; any other object is searched from
        // its runtime class.
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        // Walks up the superclasses because getDeclaredMethods lists only the class's own methods.
        // The first match by name and argument count wins, so overloads of the same arity cannot
        // be told apart.
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        // Static methods are invoked with a null receiver.
                        return method.invoke(target instanceof Class<?> ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /** Reads a field (private or static too). */
    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        try {
            // Unlike call, this looks only in the exact class, so a field declared in a superclass
            // is not found.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target instanceof Class<?> ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The menu's room object (graph, tree, board, catalogue, archive, battle, settings). */
    static <T> T room(String name) {
        return get(menu(), name);
    }

    /** G opens the menu; waits for its opening animation. */
    static void openMenu() {
        play("key menu", "tick 25");
    }

    /** Clicks the ring entry of a section, where the screen places it now, and waits for the core to travel. */
    static void enter(int section) {
        // The section constants index this array, so they must stay in the order of
        // SageMenuScreen.Section.
        Object entry = ((Object[]) get(SageMenuScreen.class, "SECTIONS"))[section];
        // The position comes from the screen's current layout, so a ring that has moved or resized
        // is still hit.
        clickBox((float[]) call(menu(), "mainBox", section, call(entry, "label")));
        play("tick 20");
    }

    /** A left click in the middle of a box given as left, top, width, height. */
    static void clickBox(float[] box) {
        // Clicks the rounded centre: box {10, 20, 30, 8} clicks (25, 24).
        host.click(Math.round(box[0] + box[2] / 2F), Math.round(box[1] + box[3] / 2F), 0);
    }

    /** A click on a round icon given as centre x, centre y, radius. */
    static void clickIcon(String geometry) {
        float[] icon = (float[]) call(menu(), geometry);
        host.click(Math.round(icon[0]), Math.round(icon[1]), 0);
    }

    /** The rooms' common panel: left, top, width, height. */
    static float[] panel() {
        return (float[]) call(menu(), "cataloguePanel");
    }

    /** Clicks row index of a list room whose rows are rowHeight tall from the panel top. */
    static void clickRow(Object room, int index, int button) {
        float[] p = panel();
        // ROW is a static float of the room's class. Clicks 12 px inside the panel's left edge at
        // the row's middle: index 2 with ROW 16 gives panel top + 40.
        float row = get(room.getClass(), "ROW");
        host.click(Math.round(p[0] + 12F), Math.round(p[1] + index * row + row / 2F), button);
    }

    /** Clicks the chip of a filter option (by its label) in the open filter panel of the room. */
    static void clickChip(SageFilters filters, String label) {
        float[] b = (float[]) call(menu(), "filterPanelBox", filters);
        // Lays the chips out with the same font and panel box the screen uses, so slot positions
        // match the drawn chips. Slots without an option are skipped.
        for (Object slot : (List<?>) call(filters, "layout", host.mc.font, b[0], b[1], b[2])) {
            SageFilters.Option option = (SageFilters.Option) call(slot, "option");
            if (option != null && option.label().equals(label)) {
                float x = (float) call(slot, "x"), y = (float) call(slot, "y"), w = (float) call(slot, "w");
                host.click(Math.round(x + w / 2F), Math.round(y + 6), 0);
                return;
            }
        }
        throw new IllegalArgumentException("no chip " + label);
    }

    /** Clicks what the analysis graph drew last frame for a tier name or a skill id ("tensura:poison"). */
    static void clickGraph(String what) {
        SkillGraph graph = room("graph");
        // Parallel lists: box i was drawn for target i. A target is either a Node, matched by its
        // id, or compared directly, for example a tier name.
        List<float[]> boxes = get(graph, "hitBoxes");
        List<Object> targets = get(graph, "hitTargets");
        for (int i = 0; i < targets.size(); i++) {
            Object target = targets.get(i);
            if (what.equals(target instanceof SkillGraph.Node node ? node.id().toString() : target)) {
                clickBox(boxes.get(i));
                return;
            }
        }
        throw new IllegalArgumentException("graph shows no " + what + ": " + targets);
    }

    /** Answers the open prompt. */
    static void confirm(boolean yes) {
        clickBox((float[]) call(menu(), "confirmBox", yes));
    }

    /** Clicks the sage in its corner, which steps back one layer. */
    static void clickSage() {
        // The sage sits 11.5 % of the smaller screen side from the corner: on 854 by 480 that is
        // round(55.2) = 55, a click at (55, 55).
        int corner = Math.round(Math.min(menu().width, menu().height) * .115F);
        host.click(corner, corner, 0);
    }

    /** Clicks the cancel cross ("cancel") or an arrow ("minus", "plus") of a slot box of the resources board. */
    static void clickBoard(int slot, String what) {
        float[] p = panel();
        float cardW = (float) call(AnalysisBoard.class, "boxWidth", p[2]);
        float gap = get(AnalysisBoard.class, "GAP"), cross = get(AnalysisBoard.class, "CROSS");
        // Card n starts at panel left + n × (card width + gap).
        float x = p[0] + slot * (cardW + gap), y = p[1] + (float) get(AnalysisBoard.class, "HEAD");
        float row = (float) call(AnalysisBoard.class, "buttonRow", y);
        float[] at = switch (what) {
            // The cross sits in the card's top right corner, 3 px inside both edges.
            case "cancel" -> new float[]{x + cardW - cross / 2F - 3F, y + 3F + cross / 2F};
            case "minus" -> new float[]{(float) call(AnalysisBoard.class, "minusX", x), row};
            // Any word other than "cancel" or "minus" clicks the plus arrow.
            default -> new float[]{(float) call(AnalysisBoard.class, "plusX", x, cardW), row};
        };
        host.click(Math.round(at[0]), Math.round(at[1]), 0);
    }

    /** The text the last frame drew, joined by " | ". */
    static String frame() {
        return String.join(" | ", host.frame());
    }
}
