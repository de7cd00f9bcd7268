/*
 * Tests lighting gates with the sunset prism and travelling through them, all on the host's server
 * player and its client. A gatestone frame built by frame() is lit by a prism used on its bottom
 * edge. The test then checks the portal blocks, the sound, the prism's damage, the progress stage,
 * and the hint shown when lighting fails. In the travel tests the player walks or is teleported
 * into a gate, and the gate kept in its progress decides where the landing gate sends it back to.
 * Trace is cleared before each step whose sounds or HUD lines are checked, so earlier lines cannot
 * pass the checks.
 */
package lorlatra.world;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import host.Trace;
import java.util.Set;
import lorlatra.block.LorlatraPortalBlock;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Issue 3's "lighting a gate" and issue 4's travel through gates. */
class GateTravelTest {

    /** A gatestone frame around a 2 wide, 3 high interior at x..x+1, y+1..y+3, facing along z. */
    private static void frame(Level level, int x, int y, int z) {
        // The frame is 4 wide (dx -1..2) and 5 high (dy 0..4), with gatestone on the edges and air
        // inside, in the plane z = const.
        for (int dx = -1; dx <= 2; dx++)
            for (int dy = 0; dy <= 4; dy++) {
                boolean edge = dx == -1 || dx == 2 || dy == 0 || dy == 4;
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(new BlockPos(x + dx, y + dy, z),
                        edge ? EBlocks.GATESTONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
            }
    }

    private static InteractionResult usePrism(Level level, Player player, ItemStack prism, BlockPos frameBlock) {
        // The use is a click on the given frame block's top face with the main hand.
        return prism.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, prism, frameBlock, Direction.UP));
    }

    @Test
    void thePrismLightsACompleteFrameOnly() {
        Start s = Start.get();
        ServerPlayer player = s.player;
        ServerLevel overworld = s.server.overworld();
        frame(overworld, 300, 70, 300);
        // Stands the player in front of the frame, about 3.5 blocks short of it along z.
        player.teleportTo(overworld, 300.5, 71, 296.5, Set.of(), 0, 0, false);
        ItemStack prism = new ItemStack(EItems.SUNSET_PRISM);
        Trace.clear();
        // The prism is used on the frame's bottom edge; every cell of the 2×3 interior then
        // becomes portal with its axis along X.
        assertEquals(InteractionResult.SUCCESS, usePrism(overworld, player, prism, new BlockPos(300, 70, 300)));
        for (int dx = 0; dx <= 1; dx++) for (int dy = 1; dy <= 3; dy++) {
            var state = overworld.getBlockState(new BlockPos(300 + dx, 70 + dy, 300));
            assertSame(EBlocks.LORLATRA_PORTAL, state.getBlock());
            assertEquals(Direction.Axis.X, state.getValue(LorlatraPortalBlock.AXIS));
        }
        assertTrue(Trace.lines("sound").stream().anyMatch(l -> l.startsWith("lorlatra:block.portal.ignite")));
        // One lighting costs the prism 1 durability.
        assertEquals(1, prism.getDamageValue());
        assertTrue(Progress.get(player).stage() >= 1);

        // Already lit, and a frame missing its top: both fail, and the client shows the hint.
        frame(overworld, 310, 70, 300);
        // Takes out a block of the top edge, so the second frame is incomplete.
        overworld.setBlock(new BlockPos(311, 74, 300), Blocks.AIR.defaultBlockState(), 3);
        Minecraft mc = Minecraft.getInstance();
        // One tick so the client has the new blocks before it uses the prism.
        s.tick(1);
        String hint = Component.translatable("hint.lorlatra.gate_incomplete").getString();
        // The first gate is already lit and the second is incomplete; both attempts go through the
        // client's level and player.
        for (BlockPos at : new BlockPos[] {new BlockPos(300, 70, 300), new BlockPos(310, 70, 300)}) {
            s.tick(120); // lets an earlier hint fade out
            Trace.clear();
            assertEquals(InteractionResult.FAIL, usePrism(mc.level, mc.player, prism, at));
            s.tick(3);
            // On failure the message shows every HUD line that was traced.
            assertTrue(Trace.lines("hud").stream().anyMatch(l -> l.contains(hint)), Trace.lines("hud").toString());
        }
        // The incomplete frame stays empty and the prism takes no more damage after the two
        // failures.
        assertSame(Blocks.AIR, overworld.getBlockState(new BlockPos(310, 71, 300)).getBlock());
        assertEquals(1, prism.getDamageValue());
    }

    @Test
    void aPlayerTravelsThroughAGateAndBack() {
        Start s = Start.get();
        ServerLevel overworld = s.server.overworld();
        ServerPlayer player = s.player;
        // Clears any gate kept by an earlier test, so the return trip uses the gate entered here.
        Progress.set(player, PlayerProgress.EMPTY);
        frame(overworld, 400, 70, 400);
        usePrism(overworld, player, new ItemStack(EItems.SUNSET_PRISM), new BlockPos(400, 70, 400));
        // it walks in, turned 30 degrees, from a floor in front of the gate
        for (int z = 396; z < 400; z++) for (int x = 400; x <= 401; x++)
            overworld.setBlock(new BlockPos(x, 70, z), EBlocks.GATESTONE.defaultBlockState(), 3);
        // Off-centre at x 401.7 and turned to yaw 30; that yaw is checked again when the player
        // comes back.
        player.teleportTo(overworld, 401.7, 71, 397.5, Set.of(), 30, 0, false);
        Trace.clear();
        // Holds forward only on Dev's client, so the client walks the player into the gate.
        Minecraft.getInstance().player.input.keyPresses = new Input(true, false, false, false, false, false, false);
        // Ticks until the player leaves the overworld, but at most 60 ticks.
        for (int t = 0; t < 60 && player.level() == overworld; t++) s.tick(1);
        Minecraft.getInstance().player.input.keyPresses = Input.EMPTY;
        assertSame(s.lorlatra(), player.level());
        // its client took the arrival point and walked on from it for a tick
        assertEquals(LorlatraLayout.arrivalPoint().x, player.getX(), 0.2);
        assertEquals(LorlatraLayout.arrivalPoint().z, player.getZ(), 0.2);
        assertEquals(LorlatraLayout.ARRIVAL_YAW, player.getYRot());
        // The gate entered is kept in progress, with the overworld as its dimension.
        var gate = Progress.get(player).gate().orElseThrow();
        assertSame(Level.OVERWORLD, gate.dimension());
        assertTrue(Trace.lines("sound").stream().anyMatch(l -> l.startsWith("lorlatra:block.portal.travel")));

        s.tick(5);
        // Into the landing gate's interior, which lies at x 4 beside the landing floor.
        player.teleportTo(s.lorlatra(), 4.5, 97, 0.0, Set.of(), 0, 0, false);
        s.tick(1);
        assertSame(overworld, player.level());
        assertEquals(gate.pos(), player.blockPosition());
        // The player comes back at the kept gate's block position with the yaw it had when it went
        // in.
        assertEquals(30, player.getYRot());
        s.tick(5);
        assertSame(overworld, player.level(), "standing in the gate it came out of does not send it back");
    }

    @Test
    void theLandingGateLeadsToSpawnWhenNoGateIsKept() {
        Start s = Start.get();
        // A new player with no progress, so it keeps no gate.
        ServerPlayer player = s.join("Stray");
        player.teleportTo(s.lorlatra(), 2.5, 97, 0, Set.of(), 0, 0, false);
        s.tick(3);
        player.teleportTo(s.lorlatra(), 4.5, 97, 0.0, Set.of(), 0, 0, false);
        s.tick(1);
        assertSame(s.server.overworld(), player.level());
        // With no gate kept, the landing gate sends the player to the overworld's shared spawn.
        assertEquals(s.server.overworld().getSharedSpawnPos(), player.blockPosition());
    }

    @Test
    void breakingTheFrameEmptiesTheGate() {
        Start s = Start.get();
        ServerLevel overworld = s.server.overworld();
        frame(overworld, 500, 70, 500);
        usePrism(overworld, s.player, new ItemStack(EItems.SUNSET_PRISM), new BlockPos(500, 70, 500));
        assertSame(EBlocks.LORLATRA_PORTAL, overworld.getBlockState(new BlockPos(501, 73, 500)).getBlock());
        // The right edge of the frame is destroyed without drops, and every cell of the lit
        // interior turns to air.
        overworld.destroyBlock(new BlockPos(502, 72, 500), false);
        for (int dx = 0; dx <= 1; dx++) for (int dy = 1; dy <= 3; dy++)
            assertTrue(overworld.getBlockState(new BlockPos(500 + dx, 70 + dy, 500)).isAir());
    }
}
