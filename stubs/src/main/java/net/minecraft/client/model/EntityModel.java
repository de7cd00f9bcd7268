// Stand-in for an entity model: a Model posed from an entity render state, textured through the cutout entity render type.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public abstract class EntityModel<S extends EntityRenderState> extends Model<S> {
    protected EntityModel(ModelPart root) {
        // This stub always uses entityCutout, unlike Minecraft, whose one-argument constructor
        // uses entityCutoutNoCull and which also has a constructor taking the render type.
        super(root, RenderTypes::entityCutout);
    }
}
