/*
 * Handles a right-click with the prism on gatestone. It finds a gate frame next to the clicked
 * block through GateShape.findAny, then fills it on the server, spends one durability and reports
 * to Quest. Clicks on anything else pass, and a missing or already complete frame fails with a
 * client hint.
 */
package lorlatra.item;

import lorlatra.block.GateShape;
import lorlatra.quest.Quest;
import lorlatra.registry.EBlocks;
import lorlatra.registry.ESounds;
import lorlatra.util.Hooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lights a gate frame of gatestone by filling it. Costs one point of durability
 * per gate lit.
 */
public class SunsetPrismItem extends Item {

    public SunsetPrismItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockState state = level.getBlockState(clicked);
        if (!state.is(EBlocks.GATESTONE)) {
            return InteractionResult.PASS;
        }

        // The first candidate is the block on the side of the clicked face.
        BlockPos inside = clicked.relative(context.getClickedFace());
        // Gates face the player: the portal plane is the one at right angles to the gaze.
        Direction.Axis preferred = context.getHorizontalDirection().getAxis() == Direction.Axis.X
                ? Direction.Axis.Z : Direction.Axis.X;
        GateShape shape = GateShape.findAny(level, inside, preferred);
        if (shape == null) {
            // Otherwise tries each of the six neighbours in Direction.values() order and keeps the
            // first frame found.
            for (Direction side : Direction.values()) {
                shape = GateShape.findAny(level, clicked.relative(side), preferred);
                if (shape != null) {
                    break;
                }
            }
        }

        if (shape == null || shape.isComplete()) {
            if (level.isClientSide() && context.getPlayer() != null) {
                Hooks.hint.accept("hint.lorlatra.gate_incomplete");
            }
            // FAIL on both sides; the hint is shown only on the client, and only when a player
            // exists.
            return InteractionResult.FAIL;
        }

        Player player = context.getPlayer();
        // Played on both sides with the player passed as the source, so that player hears the
        // client copy and others hear the server's.
        level.playSound(player, shape.centre(), ESounds.PORTAL_IGNITE, SoundSource.BLOCKS, 1.0f, 1.0f);
        if (!level.isClientSide()) {
            shape.fill(level);
            if (player instanceof ServerPlayer serverPlayer) {
                // Durability and quest progress need a ServerPlayer; without a player the gate is
                // still filled but nothing is charged.
                context.getItemInHand().hurtAndBreak(1, serverPlayer, context.getHand().asEquipmentSlot());
                Quest.onGateLit(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
