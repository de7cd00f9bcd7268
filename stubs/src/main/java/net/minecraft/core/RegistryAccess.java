// Stand-in for the host's registry access: looks registries up by their key (built-in and data-driven share one set).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    /** The one access; every registry is reachable through it. */
    public static final RegistryAccess EMPTY = new RegistryAccess();

    /**
     * This never throws, unlike the game's empty access, which holds no registries.
     */
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) { return Registry.of(key); }
}
