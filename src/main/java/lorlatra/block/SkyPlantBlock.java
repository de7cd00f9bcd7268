/*
 * A small plant block whose outline size is fixed per instance by its constructor and whose
 * footing rule lives in the overridable mayPlaceOn. canSurvive asks mayPlaceOn about the block
 * beneath. updateShape reruns that check whenever the block below changes and turns the plant to
 * air when it fails. A subclass can change the footing by overriding mayPlaceOn alone.
 */
package lorlatra.block;

import lorlatra.registry.ETags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A small plant: an outline width by height pixels, centred on the block, that stands only on
 * what {@link #mayPlaceOn} allows and breaks when that goes.
 */
public class SkyPlantBlock extends Block {

    /**
     * The shape is built once in the constructor and shared by every state of this block.
     */
    private final VoxelShape shape;

    public SkyPlantBlock(double width, double height, BlockBehaviour.Properties props) {
        super(props);
        // Pixels to block units; the outline sits centred on the floor of the block.
        double inset = (16.0 - width) / 32.0;
        this.shape = Shapes.create(inset, 0.0, inset, 1.0 - inset, height / 16.0, 1.0 - inset);
    }

    /** The block below must be soil (the lorlatra:soil tag); pos is the position of that block. */
    protected boolean mayPlaceOn(BlockState below, BlockGetter level, BlockPos pos) {
        return below.is(ETags.SOIL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // The block below is passed with its own position, as mayPlaceOn expects.
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        // Only a change below can take the footing away; then the plant breaks.
        return direction == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }
}
