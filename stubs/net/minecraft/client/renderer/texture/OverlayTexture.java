// Stand-in for Minecraft 1.21.1's OverlayTexture: only the packed overlay constant.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Overlay coordinates (u 0, v 10) packed as u | v << 16. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
