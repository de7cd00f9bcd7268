// Stand-in for the model layer registry: puts each layer's definition provider into the client's model layer set, which bakes it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private ModelLayerRegistry() {}

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider { LayerDefinition createModelData(); }

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        if (EntityModelSet.LAYERS.putIfAbsent(location, provider::createModelData) != null) throw new IllegalArgumentException("Model layer " + location + " is already registered");
    }
}
