// Stand-in for the game camera: placed at the local player's eyes each frame (backed off in third person), with yaw/pitch, rotation and field of view.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float FOV = 70.0F;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private int matrixPropertiesDirty;

    /** Places the camera for this frame; the mod's camera mixin takes over at its tail. */
    public void alignWithEntity(float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p != null) {
            detached = !mc.options.getCameraType().isFirstPerson();
            setPosition(p.getX(), p.getEyeY(), p.getZ());
            setRotation(p.getYRot(), p.getXRot());
            // The camera backs off a fixed 4 blocks without clipping against blocks, and its
            // rotation is not flipped for the front view, while the game shortens the distance on
            // collision and turns the camera around in front view.
            if (detached) {
                setPosition(position.x - forwards.x * 4.0, position.y - forwards.y * 4.0, position.z - forwards.z * 4.0);
            }
        }
    }

    public float calculateFov(float partialTicks) {
        // This stub always returns 70 and ignores partialTicks, whereas the game's field of view
        // follows the player's setting and effects.
        return FOV;
    }

    protected void setRotation(float yaw, float pitch) {
        xRot = pitch;
        yRot = yaw;
        rotation.rotationYXZ((float) Math.PI - yaw * 0.017453292F, -pitch * 0.017453292F, 0.0F);
        new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation, forwards);
        new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation, up);
        new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation, left);
        matrixPropertiesDirty |= 0x3;
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
        matrixPropertiesDirty |= 0x1;
    }

    public Vec3 position() { return position; }

    public Quaternionf rotation() { return rotation; }

    public boolean isDetached() { return detached; }
}
