/*
 * Lets CameraControl reposition and reorient the game camera each frame and scale its field of
 * view. After vanilla alignWithEntity finishes, CameraControl.apply receives this camera through
 * the Access interface. Its methods either write the shadowed position, rotation and detached
 * fields or read back the position and angles. The FOV result is multiplied on every return, so a
 * scale of 1 leaves it unchanged.
 */
package lorlatra.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import lorlatra.client.fx.CameraControl;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin implements CameraControl.Access {

    @Shadow private Vec3 position;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private boolean detached;
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private int matrixPropertiesDirty;

    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void setPosition(double x, double y, double z);

    /**
     * Running at the tail means CameraControl's placement overwrites the vanilla follow-the-entity
     * placement instead of being overwritten by it.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void lorlatra$camera(float partialTicks, CallbackInfo ci) {
        CameraControl.apply(this, partialTicks);
    }

    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float lorlatra$fov(float fov) {
        return fov * CameraControl.fovScale;
    }

    @Override
    public void lorlatra$place(double x, double y, double z) {
        setPosition(x, y, z);
    }

    @Override
    public void lorlatra$turn(float yaw, float pitch, float roll) {
        // setRotation only handles yaw and pitch, so a nonzero roll is applied to its quaternion
        // afterwards as a rotation about the local view axis.
        setRotation(yaw, pitch);
        if (roll != 0.0F) {
            rotation.rotateZ(roll * Mth.DEG_TO_RAD);
            // The forward, up and left axes are rebuilt from the rolled quaternion; without this
            // they would still describe the unrolled orientation that setRotation produced.
            new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation, forwards);
            new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation, up);
            new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation, left);
            // Sets bits 0x3 of matrixPropertiesDirty after the quaternion was changed in place.
            matrixPropertiesDirty |= 0x3;
        }
    }

    @Override
    public void lorlatra$detach(boolean value) {
        detached = value;
    }

    @Override public double lorlatra$x() { return position.x; }

    @Override public double lorlatra$y() { return position.y; }

    @Override public double lorlatra$z() { return position.z; }

    @Override public float lorlatra$yaw() { return yRot; }

    @Override public float lorlatra$pitch() { return xRot; }
}
