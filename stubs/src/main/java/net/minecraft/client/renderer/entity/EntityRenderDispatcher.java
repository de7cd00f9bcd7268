// Stand-in for the entity render dispatcher: builds each renderer registered with the loader once and finds the one for an entity.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();

    /** Null for an entity type with no renderer (the local player's own body, for one). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Built lazily per type on first lookup, unlike Minecraft, which builds all renderers when
        // resources reload.
        return (EntityRenderer<? super T, ?>) renderers.computeIfAbsent(entity.getType(), t -> {
            EntityRendererProvider<?> p = EntityRendererRegistry.get(t);
            return p == null ? null : p.create(context);
        });
    }
}
