// Stand-in for Minecraft 1.21.1's Camera: position and rotation taken from the camera entity.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    @Nullable
    private Entity entity;

    /** Places the camera at the entity's eyes, looking where it looks (first person). */
    public void setup(Entity entity) {
        this.entity = entity;
        // Uses the current rotation and eye position; Minecraft interpolates both by the partial
        // tick.
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition());
    }

    public void setPosition(Vec3 position) { this.position = position; }

    /** Yaw/pitch in degrees; the rotation turns view space (looking down -Z) into world space. */
    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0F);
    }

    public Vec3 getPosition() { return position; }

    public Quaternionf rotation() { return rotation; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    @Nullable
    public Entity getEntity() { return entity; }
}
