// Stand-in for BlockItem: a block's item; using it on a block places the block where it may stand.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }


    public void registerBlocks(Map<Block, Item> map, Item item) { map.put(block, item); }

    /** Places the block's default state in the clicked block if replaceable, else in front of the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(context.getClickedFace());
        // Always the default state, where the game asks the block for its placement state, so
        // facing-dependent blocks keep their default orientation.
        BlockState state = block.defaultBlockState();
        if (!level.getBlockState(pos).canBeReplaced() || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            level.setBlock(pos, state, 11);
            Player player = context.getPlayer();
            if (state.getBlock().properties().soundType != null) {
                level.playSound(player, pos, state.getBlock().properties().soundType.getPlaceSound(), SoundSource.BLOCKS, 1.0f, 0.8f);
            }
            if (player == null || !player.isCreative()) context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
