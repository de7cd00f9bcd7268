// Stand-in for the block entity renderer registry: providers by block entity type, each built once when first drawn.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> BUILT = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Null for a type with no renderer. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T, ?> get(T blockEntity) {
        // Renderers are built lazily on first lookup here, unlike Minecraft, which builds every
        // registered provider when resources reload.
        return (BlockEntityRenderer<T, ?>) BUILT.computeIfAbsent(blockEntity.getType(), t -> {
            BlockEntityRendererProvider<?> p = PROVIDERS.get(t);
            return p == null ? null : p.create(new BlockEntityRendererProvider.Context());
        });
    }
}
