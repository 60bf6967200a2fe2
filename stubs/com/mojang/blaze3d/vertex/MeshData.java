// Stand-in for Minecraft 1.21.1's MeshData: the vertices a BufferBuilder built.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices;
    private boolean closed;

    MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = vertices;
    }

    public VertexFormat.Mode mode() { return mode; }

    public VertexFormat format() { return format; }

    public int vertexCount() { return vertices.size(); }

    /** Vertex i as {x, y, z, r, g, b, a}. */
    public float[] vertex(int i) { return vertices.get(i).clone(); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
