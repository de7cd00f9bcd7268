// Stand-in for Blocks: the block constants the mod names, and register(), which gives the properties their id.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = vanilla("air", Block::new, BlockBehaviour.Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block WATER = vanilla("water", p -> new LiquidBlock(Fluids.WATER, p),
        BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0f).pushReaction(PushReaction.POPPED).noLootTable());
    /**
     * A plain Block here, so it never falls; the real gravel is a falling block.
     */
    public static final Block GRAVEL = vanilla("gravel", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6f));
    public static final Block STRUCTURE_VOID = vanilla("structure_void", Block::new,
        BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().pushReaction(PushReaction.POPPED));
    public static final Block CHEST = vanilla("chest", ChestBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f).ignitedByLava());

    private Blocks() {}

    public static Block register(ResourceKey<Block> key, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static Block vanilla(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        return register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)), factory, properties);
    }
}
