// Stand-in for an entity's per-frame render state: position, age, light and outline.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
}
