// Stand-in for AmethystClusterBlock: a crystal cluster whose states carry the way it faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class AmethystClusterBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    protected final float height, width;

    public AmethystClusterBlock(float height, float width, BlockBehaviour.Properties properties) {
        super(properties);
        this.height = height;
        this.width = width;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    /**
     * Only FACING is added; the real block also has WATERLOGGED, false by default.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
}
