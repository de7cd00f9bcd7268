/*
 * Holds the clingmite's per-frame animation values, read by its model.
 */
package lorlatra.client.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class ClingmiteRenderState extends LivingEntityRenderState {
    public float scuttle, crouch, leaping;
}
