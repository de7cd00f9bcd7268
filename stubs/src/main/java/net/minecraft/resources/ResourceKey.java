// Stand-in for the host's registry key: (registry id, value id), interned so equal keys are ==.
package net.minecraft.resources;

import java.util.concurrent.ConcurrentHashMap;

public final class ResourceKey<T> {
    private static final ConcurrentHashMap<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final Identifier registry, id;

    private ResourceKey(Identifier registry, Identifier id) { this.registry = registry; this.id = id; }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " " + id, k -> new ResourceKey<>(registry, id));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier id) {
        return intern(registry.id, id);
    }
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(Identifier id) {
        return intern(Identifier.withDefaultNamespace("root"), id);
    }

    public Identifier identifier() { return id; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + id + "]"; }
}
