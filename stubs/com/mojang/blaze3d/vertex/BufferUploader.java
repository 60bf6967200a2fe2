// Stand-in for Minecraft 1.21.1's BufferUploader: "draws" by counting and releasing the mesh.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static long drawnVertices;

    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        if (mesh.isClosed()) throw new IllegalStateException("Mesh already closed");
        drawnVertices += mesh.vertexCount();
        mesh.close();
    }

    /** Total vertices passed to drawWithShader so far. */
    public static long drawnVertices() { return drawnVertices; }
}
