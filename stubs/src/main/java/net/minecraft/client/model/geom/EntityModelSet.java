// Stand-in for the model layer set: layer definitions registered by location, baked into parts on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    /** Filled by the loader's model layer registration. */
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> def = LAYERS.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.get().bakeRoot();
    }
}
