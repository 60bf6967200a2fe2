// Stand-in for Minecraft 1.21.1's GameRenderer: the main camera and a real perspective projection.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    /** Far plane: 12 chunks of render distance, times four, as vanilla sizes it. */
    private static final float DEPTH_FAR = 12 * 16 * 4F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() { return mainCamera; }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight();
        // The far plane is fixed here; vanilla follows the render distance option.
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), aspect, 0.05F, DEPTH_FAR);
    }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
}
