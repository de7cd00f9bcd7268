// Stand-in for an entity renderer factory and the context it gets (model layers to bake).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityModelSet models = new EntityModelSet();

        public ModelPart bakeLayer(ModelLayerLocation location) {
            return models.bakeLayer(location);
        }
    }
}
