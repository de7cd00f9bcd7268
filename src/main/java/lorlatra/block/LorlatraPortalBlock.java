/*
 * Moves server players between Lorlatra and other dimensions through lit gates. entityInside
 * rate-limits trips with LAST_INSIDE, a static map shared by every portal block in every level, so
 * a player must leave a portal for at least one tick before the next trip. travel stamps the
 * destination's game time so the arrival gate does not bounce them back. Going in saves the source
 * gate and yaw in the player's progress, coming out reads them back, and only the gate matching
 * the landing gate leads out. updateShape empties the portal whenever GateShape no longer finds a
 * complete gate around it.
 */
package lorlatra.block;

import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.ESounds;
import lorlatra.registry.EWorld;
import lorlatra.util.Hooks;
import lorlatra.world.LorlatraLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;

/**
 * The lit interior of a gate. Outside Lorlatra it carries a player to the arrival point and keeps
 * the gate they came through; inside Lorlatra the landing gate carries them back to that gate, or
 * to the overworld's spawn when none is kept.
 */
public class LorlatraPortalBlock extends Block implements EntityBlock {

    /** The gate's plane: X-axis gates run east-west, Z-axis gates north-south. */
    public static final EnumProperty<Direction.Axis> AXIS =
            EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);

    /**
     * Game time at which each traveller was last inside a portal. A trip needs them to have been
     * outside one on the tick before, so arriving in a gate does not send them straight back.
     */
    private static final Map<UUID, Long> LAST_INSIDE = new HashMap<>();

    public LorlatraPortalBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every portal block carries a GateBlockEntity.
        return new GateBlockEntity(pos, state);
    }

    /**
     * A change beside the portal in its own plane may have broken the frame: the portal goes
     * unless a complete gate still holds it. Each portal block that goes updates the next, so the
     * whole gate empties.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        Direction.Axis axis = state.getValue(AXIS);
        // Changes from across the gate's face cannot reach the frame, so the portal is left as it
        // is. For example, for an X-axis gate, updates from north or south return early.
        if (direction.getAxis() != Direction.Axis.Y && direction.getAxis() != axis) {
            return state;
        }
        // GateShape.find may return null when no frame is found, and both null and an incomplete
        // gate turn this block to air.
        GateShape shape = GateShape.find(level, pos, axis);
        return shape != null && shape.isComplete() ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Client display: the particles Hooks installs and, now and then, the portal's hum.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one tick in a hundred plays the hum, at a pitch between 0.8 and 1.2 and with no
        // distance delay.
        if (random.nextInt(100) == 0) {
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, ESounds.PORTAL_AMBIENT,
                    SoundSource.BLOCKS, 0.5f, 0.8f + random.nextFloat() * 0.4f, false);
        }
        Hooks.portalParticles(level, pos, state, random);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only server-side players travel; mobs, items and the client copy of the player are
        // ignored.
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel here)) {
            return;
        }
        long now = here.getGameTime();
        // put both returns the previous time and stamps now, so the map is refreshed on every tick
        // spent inside, even when no trip follows. For example, a player inside at ticks 500 and
        // 501 has last 500 >= 500 at tick 501 and stays put. A player last inside at 498 who steps
        // in at 500 passes, since 498 < 499.
        Long last = LAST_INSIDE.put(player.getUUID(), now);
        // Still standing in the portal they arrived in (or already went through this tick).
        if (last != null && last >= now - 1) {
            return;
        }
        // Outside Lorlatra every portal leads there. If the server has no Lorlatra level, nothing
        // happens, though the stamp above was still taken.
        if (!EWorld.isLorlatra(here)) {
            ServerLevel lorlatra = here.getServer().getLevel(EWorld.LORLATRA);
            if (lorlatra == null) {
                return;
            }
            // The source dimension, this portal block's position and the current yaw are saved
            // before the teleport, so the way back lands here facing the same way.
            Progress.update(player, p -> p.withGate(GlobalPos.of(here.dimension(), pos), player.getYRot()));
            travel(player, lorlatra, LorlatraLayout.arrivalPoint(), LorlatraLayout.ARRIVAL_YAW);
        } else if (isLandingGate(here, pos, state.getValue(AXIS))) {
            PlayerProgress progress = Progress.get(player);
            // The kept gate may name a level this server does not have; then back is null and the
            // overworld spawn is used instead.
            ServerLevel back = progress.gate().map(g -> here.getServer().getLevel(g.dimension())).orElse(null);
            if (back != null) {
                // The player lands at the bottom centre of the kept portal block, which lies in
                // the gate they left by.
                travel(player, back, Vec3.atBottomCenterOf(progress.gate().get().pos()), progress.gateYaw());
            } else {
                ServerLevel overworld = here.getServer().overworld();
                // With no usable stored gate, the player keeps their current yaw.
                travel(player, overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), player.getYRot());
            }
        }
    }

    /**
     * Only the landing gate leads out of Lorlatra: the portal at pos must lie in the same gate as
     * LorlatraLayout.landingGate(). A gate lit elsewhere in Lorlatra goes nowhere.
     */
    private static boolean isLandingGate(ServerLevel level, BlockPos pos, Direction.Axis axis) {
        // Both gates are resolved by GateShape and compared by axis and bottom-left corner, so any
        // portal block of the landing gate matches, not only the block at landingGate(). The
        // landing gate is always looked up on the Z axis.
        GateShape gate = GateShape.find(level, pos, axis);
        GateShape landing = GateShape.find(level, LorlatraLayout.landingGate(), Direction.Axis.Z);
        return gate != null && landing != null && gate.axis == landing.axis && gate.bottomLeft.equals(landing.bottomLeft);
    }

    private static void travel(ServerPlayer player, ServerLevel to, Vec3 at, float yaw) {
        // Marked inside for the arrival tick too, so a gate at the far end waits for a step out.
        LAST_INSIDE.put(player.getUUID(), to.getGameTime());
        // The empty relative set makes the coordinates absolute, and pitch is reset to 0.
        player.teleportTo(to, at.x, at.y, at.z, Set.of(), yaw, 0, false);
        // The sound plays at the destination with no player excluded, so the traveller hears it
        // too.
        to.playSound(null, at.x, at.y, at.z, ESounds.PORTAL_TRAVEL, SoundSource.BLOCKS, 1.0f, 1.0f);
    }
}
