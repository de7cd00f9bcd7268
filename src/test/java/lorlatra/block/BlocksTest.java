/*
 * Tests block behaviour in the running server's overworld, each test in its own far-apart x range
 * so their blocks never touch. Helpers build floors, teleport the shared player Dev, and make Dev
 * walk forward through the client's input. Physics tests tick the server and measure the player;
 * the others read block states directly or check Trace logs of level events and sounds. Hooks are
 * swapped for recorders and put back in a finally block, so later tests get the real effects.
 */
package lorlatra.block;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import host.Trace;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import lorlatra.registry.EBlocks;
import lorlatra.util.Hooks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The blocks as EBlocks defines them, each in its own spot of the overworld. */
class BlocksTest {

    /**
     * Every test shares the one running server's overworld.
     */
    private static ServerLevel level() {
        return Start.get().server.overworld();
    }

    private static void floor(ServerLevel level, Block block, int x0, int y, int z0, int size) {
        // size is a radius: size 1 gives a 3 by 3 floor, 12 gives 25 by 25. Flag 3 updates
        // neighbours and sends the change to clients.
        for (int x = x0 - size; x <= x0 + size; x++)
            for (int z = z0 - size; z <= z0 + size; z++) level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    @Test
    void leavesAndCloudstuffNeverSuffocateOrHideTheView() {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3000, 80, 0);
        // The box passed as the eye region covers pos itself.
        AABB eye = new AABB(pos);
        for (Block b : List.of(EBlocks.VERDANT_LEAVES, EBlocks.CLOUDSTUFF)) {
            level.setBlock(pos, b.defaultBlockState(), 3);
            BlockState s = level.getBlockState(pos);
            assertFalse(s.isSuffocating(level, pos), b.toString());
            assertFalse(s.isViewBlocking(level, pos, eye), b.toString());
            assertFalse(s.isRedstoneConductor(level, pos), b.toString());
        }
        // Driftstone is the control case: the same suffocation check must hold for it.
        level.setBlock(pos, EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        assertTrue(level.getBlockState(pos).isSuffocating(level, pos));
    }

    /** Dev put by the server at x y z of the overworld, at full health; its client moves it from there. */
    private static ServerPlayer dev(double x, double y, double z) {
        ServerPlayer p = Start.get().player;
        // The empty relative set gives absolute coordinates, and yaw 0 faces +z, the direction
        // walked measures.
        p.teleportTo(level(), x, y, z, Set.of(), 0, 0, false);
        // Health is restored so each run starts from the maximum and any fall damage shows.
        p.setHealth(p.getMaxHealth());
        return p;
    }

    /** Landing after a 17-block fall: cloudstuff takes no damage and throws the faller back up; driftstone hurts. */
    @Test
    void cloudstuffCatchesAFallThatStoneDoesNot() {
        ServerLevel level = level();
        Start start = Start.get();
        floor(level, EBlocks.CLOUDSTUFF, 3100, 100, 0, 1);
        floor(level, EBlocks.DRIFTSTONE, 3200, 100, 0, 1);
        // Dev starts at y 118 above a floor at y 100 whose top is at 101: a 17-block drop.
        ServerPlayer p = dev(3100.5, 118, 0.5);
        double highest = 0;
        boolean landed = false;
        for (int t = 0; t < 60; t++) {
            start.tick(1);
            // landed stays true once Dev first gets within 0.05 of the floor top. From then on,
            // the highest y is tracked to catch the bounce.
            landed |= p.getY() < 101.05;
            if (landed) highest = Math.max(highest, p.getY());
        }
        assertTrue(landed);
        // A peak above 102 means Dev rose more than a block back above the surface.
        assertTrue(highest > 102, "bounced to " + highest);
        assertEquals(p.getMaxHealth(), p.getHealth());
        dev(3200.5, 118, 0.5);
        start.tick(60);
        // Any damage at all counts; the amount from the driftstone fall is not checked.
        assertTrue(p.getHealth() < p.getMaxHealth());
    }

    /** How far Dev walks forward in 30 ticks from a floor of the block. */
    private static double walked(Block block, int x) {
        // The floor at y 100 runs from z -12 to 12, and Dev starts at z -10.5 and walks toward +z.
        floor(level(), block, x, 100, 0, 12);
        ServerPlayer p = dev(x + 0.5, 101, -10.5);
        // Only the first Input flag, forward, is held for 30 ticks and then released.
        Minecraft.getInstance().player.input.keyPresses = new Input(true, false, false, false, false, false, false);
        Start.get().tick(30);
        Minecraft.getInstance().player.input.keyPresses = Input.EMPTY;
        // The result is the distance covered along z from the starting point.
        return p.getZ() + 10.5;
    }

    @Test
    void clingrotSlowsWalkers() {
        // Separate x ranges keep the two floors and runs apart.
        double slowWent = walked(EBlocks.CLINGROT, 3300), fastWent = walked(EBlocks.DRIFTSTONE, 3400);
        assertTrue(fastWent > 1, "walked " + fastWent);
        // Clingrot must cut the distance by more than 10 percent. For example, 4.0 blocks on
        // driftstone requires less than 3.6 on clingrot.
        assertTrue(slowWent < fastWent * 0.9, slowWent + " vs " + fastWent);
    }

    @Test
    void skyLanternAndClingrotRunTheirHooks() {
        ServerLevel level = level();
        BlockPos lantern = new BlockPos(3500, 80, 0), rot = new BlockPos(3501, 80, 0);
        List<String> ran = new ArrayList<>();
        // The originals are saved so they can be put back even if a call throws.
        Hooks.BlockFx motes = Hooks.lanternMotes, spores = Hooks.rotSpores;
        // Each recorder notes which hook ran and at what x, telling the lantern's call from the
        // rot's.
        Hooks.lanternMotes = (l, p, s, r) -> ran.add("motes " + p.getX());
        Hooks.rotSpores = (l, p, s, r) -> ran.add("spores " + p.getX());
        try {
            for (BlockPos p : List.of(lantern, rot)) {
                // Reference comparison works because p is always one of the two list objects.
                level.setBlock(p, (p == lantern ? EBlocks.SKY_LANTERN : EBlocks.CLINGROT).defaultBlockState(), 3);
                BlockState s = level.getBlockState(p);
                // animateTick is called directly instead of waiting for the client's random
                // display ticks.
                s.getBlock().animateTick(s, level, p, level.getRandom());
            }
        } finally {
            Hooks.lanternMotes = motes;
            Hooks.rotSpores = spores;
        }
        // The order and coordinates show each block called its own hook exactly once.
        assertEquals(List.of("motes 3500", "spores 3501"), ran);
    }

    @Test
    void glowcapStandsOnAnySolidBlockButGrassOnlyOnSoil() {
        ServerLevel level = level();
        BlockPos ground = new BlockPos(3600, 80, 0), above = ground.above();
        level.setBlock(ground, EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        // On the same driftstone ground, glowcap survives and skygrass does not.
        assertTrue(EBlocks.GLOWCAP.defaultBlockState().canSurvive(level, above));
        assertFalse(EBlocks.SKYGRASS.defaultBlockState().canSurvive(level, above));
        level.setBlock(ground, EBlocks.MOSSBED.defaultBlockState(), 3);
        assertTrue(EBlocks.SKYGRASS.defaultBlockState().canSurvive(level, above));
        level.setBlock(ground, Blocks.AIR.defaultBlockState(), 3);
        // With air below, glowcap fails too, so it needs something solid there.
        assertFalse(EBlocks.GLOWCAP.defaultBlockState().canSurvive(level, above));
    }

    @Test
    void plantBreaksWhenItsSoilGoes() {
        ServerLevel level = level();
        BlockPos soil = new BlockPos(3700, 80, 0), plant = soil.above();
        level.setBlock(soil, EBlocks.LOAM.defaultBlockState(), 3);
        level.setBlock(plant, EBlocks.SUNPIP.defaultBlockState(), 3);
        // Destroying the soil without drops still sends the update that breaks the plant above
        // through updateShape.
        level.destroyBlock(soil, false);
        assertTrue(level.getBlockState(plant).isAir());
        // Event 2001, the vanilla block-break effect, must have been logged at the plant's
        // position, 3700 81 0.
        assertTrue(Trace.lines("levelEvent").contains("2001 3700 81 0 0"));
    }

    @Test
    void hangingPlantsHangFromAboveAndMarkTheLowestAsTip() {
        ServerLevel level = level();
        BlockPos top = new BlockPos(3800, 110, 0);
        level.setBlock(top, EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        // Three segments hang at y 109, 108 and 107 below driftstone at 110.
        for (int k = 1; k <= 3; k++) level.setBlock(top.below(k), EBlocks.HANGING_VINE.defaultBlockState(), 3);
        // Only the lowest segment, at 107, is the tip.
        assertEquals(List.of(false, false, true), tips(level, top, 3));

        // Breaking the middle segment makes the top one the tip and leaves the bottom one without
        // support.
        level.destroyBlock(top.below(2), false);
        assertEquals(List.of(true), tips(level, top, 1));
        assertTrue(level.getBlockState(top.below(3)).isAir(), "the cut-off segment falls");

        // With the driftstone gone, the remaining segment has nothing above it and turns to air
        // too.
        level.destroyBlock(top, false);
        assertTrue(level.getBlockState(top.below()).isAir());
    }

    private static List<Boolean> tips(ServerLevel level, BlockPos top, int n) {
        List<Boolean> out = new ArrayList<>();
        // Reads TIP for the n segments below top, highest first.
        for (int k = 1; k <= n; k++) out.add(level.getBlockState(top.below(k)).getValue(HangingPlantBlock.TIP));
        return out;
    }

    @Test
    void oldUrnShattersWhenBroken() {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3900, 80, 0);
        level.setBlock(pos, EBlocks.OLD_URN.defaultBlockState(), 3);
        level.destroyBlock(pos, true);
        // URN_BREAK is logged under the id lorlatra:block.urn.shatter at the block's centre.
        assertTrue(Trace.lines("sound").contains("lorlatra:block.urn.shatter 3900.5 80.5 0.5"));
    }
}
