// Stand-in for the host's built-in registries: the registry for each key the mod registers into.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;

public final class BuiltInRegistries {
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = Registry.of(Registries.BLOCK);
    public static final Registry<net.minecraft.world.item.Item> ITEM = Registry.of(Registries.ITEM);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = Registry.of(Registries.FLUID);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = Registry.of(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = Registry.of(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = Registry.of(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = Registry.of(Registries.CREATIVE_MODE_TAB);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> CHUNK_GENERATOR = Registry.of(Registries.CHUNK_GENERATOR);

    private BuiltInRegistries() {}
}
