// Stand-in for Minecraft 1.21.1's InputConstants: only the members greatsage calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int UNKNOWN_CODE = -1;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(UNKNOWN_CODE);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** A key or button: one instance per (type, value). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() {
            // Names here are key.<type>.<code>, while vanilla uses names like key.keyboard.a.
            return "key." + type.name().toLowerCase() + "." + value;
        }

        /** Readable name: the letter or digit for those keys, a short name for a few others. */
        public Component getDisplayName() {
            if (value == UNKNOWN_CODE) return Component.literal("NONE");
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            if ((value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z) || (value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9)) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.literal(switch (value) {
                case GLFW.GLFW_KEY_DELETE -> "Delete";
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_ESCAPE -> "Escape";
                case GLFW.GLFW_KEY_ENTER -> "Enter";
                case GLFW.GLFW_KEY_TAB -> "Tab";
                default -> "Key " + value;
            });
        }

        @Override
        public String toString() { return getName(); }
    }

    /** The key for a key code, or for the scan code when the key code is unknown. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == UNKNOWN_CODE ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }
}
