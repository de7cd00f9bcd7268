// Stand-in for an entity's per-frame render state: position, age, light and outline.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
}
