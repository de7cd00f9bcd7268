// Stand-in for the client options: the camera mode and the movement key bindings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", "W");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", "Left Control");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", "Left Shift");
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }
}
