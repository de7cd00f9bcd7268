// Stand-in for the level's per-frame render state: camera and partial tick.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public float worldPartialTicks;
}
