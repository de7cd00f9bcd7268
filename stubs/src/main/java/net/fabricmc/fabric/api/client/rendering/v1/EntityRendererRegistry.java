// Stand-in for the entity renderer registry: entity type -> renderer provider, looked up by the client's renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRendererRegistry() {}

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host side: the provider registered for a type, or null. */
    @SuppressWarnings("unchecked")
    public static <E extends Entity> EntityRendererProvider<E> get(EntityType<? extends E> type) {
        return (EntityRendererProvider<E>) PROVIDERS.get(type);
    }
}
