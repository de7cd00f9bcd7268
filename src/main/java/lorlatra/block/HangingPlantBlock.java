/*
 * Keeps a column of hanging segments consistent through neighbour updates. A segment survives only
 * while the block above is another segment or has a non-empty collision shape. Whenever the block
 * below changes, the segment recomputes TIP. When support goes, the segment becomes air, which
 * updates the segment under it in turn, so the loss runs down the whole column.
 */
package lorlatra.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A hanging strand (vine or roots): each segment hangs from a solid block or another segment above
 * it, and breaks without one. TIP marks the lowest segment, the one with no segment below.
 */
public class HangingPlantBlock extends Block {

    public static final BooleanProperty TIP = BooleanProperty.create("tip");
    /**
     * The outline is 2 to 14 pixels across in x and z and full height, so stacked segments meet
     * end to end.
     */
    private static final VoxelShape SHAPE = Shapes.create(0.125, 0.0, 0.125, 0.875, 1.0, 0.875);

    public HangingPlantBlock(BlockBehaviour.Properties props) {
        super(props);
        // A lone segment is its own tip.
        registerDefaultState(stateDefinition.any().setValue(TIP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState support = level.getBlockState(above);
        // A segment below another segment is held whatever that segment's shape is. Any other
        // block holds it only if it has some collision shape, so air or a block without collision
        // lets it fall.
        return support.is(this) || !support.getCollisionShape(level, above).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        // Only a change above can remove support, so other directions never run the survival check
        // here.
        if (direction == Direction.UP && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // The segment below decides whether this one is the tip.
        return direction == Direction.DOWN ? state.setValue(TIP, !neighborState.is(this)) : state;
    }
}
