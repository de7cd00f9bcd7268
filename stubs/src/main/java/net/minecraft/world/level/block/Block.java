// Stand-in for Block: states, item, description id, and the hooks the level and entities call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Override
    public Item asItem() { return Item.BY_BLOCK.get(this); }

    public String getDescriptionId() {
        Identifier id = properties.id != null ? properties.id.identifier() : BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public float getSpeedFactor() { return properties.speedFactor; }

    /** Client display tick for a block near the viewer. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    /** After the block at pos was broken (by Level.destroyBlock). */
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}

    /** An entity landed on the block after falling; the block's fall reduction lowers the damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        // The real base block always passes 1.0 as the damage multiplier here.
        entity.causeFallDamage(fallDistance, 1.0f - properties.fallDistanceReduction, entity.damageSources().fall());
    }

    /** After landing: the vertical speed is stopped, or turned upward by the block's bounce. */
    public void updateEntityMovementAfterFallOn(BlockGetter level, Entity entity) {
        Vec3 v = entity.getDeltaMovement();
        float bounce = properties.bounceRestitution;
        // The real base block always zeroes y here; bouncing comes only from overrides such as
        // SlimeBlock.
        entity.setDeltaMovement(new Vec3(v.x, bounce > 0 && v.y < 0 ? -v.y * bounce : 0, v.z));
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
