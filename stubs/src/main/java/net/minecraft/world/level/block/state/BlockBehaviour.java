// Stand-in for BlockBehaviour: the properties a block is built from and the behaviour its states read.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    /** The outline, in block-local units; a full cube unless a block says otherwise. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** Called when the neighbour on {@code direction} changed; returns the state to keep (air to break). */
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        return state;
    }

    /** Each tick an entity's box overlaps the block. */
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    public enum OffsetType { XZ }

    @FunctionalInterface
    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }

    /** Whether a state hides what is behind it from a viewer whose eye box is given. */
    @FunctionalInterface
    public interface ViewPredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos, AABB eye); }

    public static class Properties {
        public ResourceKey<Block> id;
        public SoundType soundType;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public boolean canOcclude = true;
        public boolean hasCollision = true;
        public boolean isAir;
        public boolean replaceable;
        public float speedFactor = 1.0f;
        public float fallDistanceReduction;
        public float bounceRestitution;
        /**
         * Defaults here test isSolidRender; the real ones test for a full-cube collision shape
         * instead.
         */
        public StatePredicate isSuffocating = (s, l, p) -> s.isSolidRender();
        public ViewPredicate isViewBlocking = (s, l, p, b) -> s.isSolidRender();
        public StatePredicate isRedstoneConductor = (s, l, p) -> s.isSolidRender();

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        /**
         * This and the other setters that only return this drop their argument; the real ones
         * store it.
         */
        public Properties mapColor(MapColor c) { return this; }
        public Properties strength(float destroyTime, float resistance) {
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties instabreak() { return strength(0.0f); }
        public Properties sound(SoundType s) { this.soundType = s; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { this.lightEmission = f; return this; }
        public Properties randomTicks() { return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties air() { this.isAir = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties ignitedByLava() { return this; }
        public Properties forceSolidOn() { return this; }
        public Properties noLootTable() { return this; }
        public Properties pushReaction(PushReaction r) { return this; }
        public Properties offsetType(OffsetType t) { return this; }
        public Properties speedFactor(float f) { this.speedFactor = f; return this; }
        /** Share of a fall's damage taken away by landing on the block (1 = none taken). */
        public Properties fallDistanceReduction(float f) { this.fallDistanceReduction = f; return this; }
        /** Share of the downward speed given back upward on landing. */
        public Properties bounceRestitution(float f) { this.bounceRestitution = f; return this; }
        public Properties isSuffocating(StatePredicate p) { this.isSuffocating = p; return this; }
        public Properties isViewBlocking(ViewPredicate p) { this.isViewBlocking = p; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { this.isRedstoneConductor = p; return this; }
    }
}
