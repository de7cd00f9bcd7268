// Stand-in for the window's per-frame render state: its size.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public int width, height;
}
