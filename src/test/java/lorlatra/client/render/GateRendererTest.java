/*
 * Places a lone portal block and checks, through a rendered frame, that exactly one more gate draw
 * appears. It then rebuilds the gate's render state and submits it into a fresh storage to read
 * the raw vertex bytes. The overworld gate on the X axis must come out with zero red and green on
 * every vertex. The Lorlatra gate on the Z axis must come out at full 255. Between the two cases
 * both the level and the axis differ.
 */
package lorlatra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import host.Start;

import java.nio.ByteBuffer;

import lorlatra.block.GateBlockEntity;
import lorlatra.block.LorlatraPortalBlock;
import lorlatra.registry.EBlocks;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GateRendererTest {
    /** Places a lone portal block, draws a frame beside it and returns the gate's submitted node. */
    private static SubmitNodeStorage.Node gate(ServerLevel level, BlockPos pos, Direction.Axis axis) {
        String drawn = "Main / lorlatra_gate | lorlatra:pipeline/gate | 12 indices";
        // Counting before and after placement isolates the new gate from any gate already in view;
        // the camera stands 3 blocks off in x at the block's height.
        long before = FrameTest.count(FrameTest.frameIn(level, pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5), drawn);
        // Flag 2 sends the block change to clients, which the second frame needs in order to draw
        // the gate.
        level.setBlock(pos, EBlocks.LORLATRA_PORTAL.defaultBlockState().setValue(LorlatraPortalBlock.AXIS, axis), 2);
        assertEquals(before + 1, FrameTest.count(FrameTest.frameIn(level, pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5), drawn));
        GateBlockEntity be = (GateBlockEntity) level.getBlockEntity(pos);
        var renderer = BlockEntityRenderers.get(be);
        GateRenderer.State state = (GateRenderer.State) renderer.createRenderState();
        ((GateRenderer) renderer).extractRenderState(be, state, 1f, Vec3.ZERO, null);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        ((GateRenderer) renderer).submit(state, new PoseStack(), storage, null);
        // The block is removed before returning, so the spot is left empty again.
        level.removeBlock(pos, false);
        return storage.nodes.get(0);
    }

    /** Red and green of each vertex (position 12 bytes, uv 8, colour 4). */
    private static String colours(ByteBuffer v) {
        // Each vertex takes 24 bytes, with red at offset 20 and green at 21; masking with 0xFF
        // reads them as 0 to 255. Two quads make 8 vertices, so 8 pairs come out.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < v.remaining() / 24; i++) out.append(v.get(i * 24 + 20) & 0xFF).append('/').append(v.get(i * 24 + 21) & 0xFF).append(' ');
        return out.toString().trim();
    }

    @Test
    void twoQuadsColouredByAxisAndLevel() {
        Start s = Start.get();
        SubmitNodeStorage.Node home = gate(s.server.overworld(), new BlockPos(40, 90, 40), Direction.Axis.X);
        assertEquals(2, home.quads());
        assertEquals("0/0 ".repeat(8).trim(), colours(home.vertices()));
        SubmitNodeStorage.Node away = gate(s.lorlatra(), new BlockPos(40, 150, 40), Direction.Axis.Z);
        assertEquals("255/255 ".repeat(8).trim(), colours(away.vertices()));
    }
}
