// Stand-in for Minecraft 1.21.1's VertexFormat: only the members greatsage calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }

    private final String name;

    public VertexFormat(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
