// Stand-in for Minecraft 1.21.1's BufferBuilder: collects vertices (position + colour) in memory; nothing is uploaded.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private void check() {
        if (!building) throw new IllegalStateException("Not building!");
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        check();
        // x, y, z, r, g, b, a (colour white until set)
        vertices.add(new float[] {x, y, z, 1F, 1F, 1F, 1F});
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        check();
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        float[] v = vertices.get(vertices.size() - 1);
        v[3] = r / 255F;
        v[4] = g / 255F;
        v[5] = b / 255F;
        v[6] = a / 255F;
        return this;
    }

    /** Ends building: null when no vertex was added (as vanilla), otherwise the mesh. */
    public MeshData build() {
        check();
        building = false;
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices));
    }
}
