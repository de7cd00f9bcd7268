/*
 * Draws a gate in two steps. extractRenderState copies the portal axis, and whether the gate's
 * level is Lorlatra, into a State. submit later reads only that State and emits custom geometry
 * through SURFACE. Anything the drawing needs must therefore be copied into State during
 * extraction.
 */
package lorlatra.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import lorlatra.block.LorlatraPortalBlock;
import lorlatra.block.GateBlockEntity;
import lorlatra.registry.EWorld;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws a gate as two flat quads across the block, oriented by the portal's axis. It vanishes
 * edge-on. The vertex colour tells the pipeline the axis (red) and whether the gate stands in
 * Lorlatra (green).
 */
public class GateRenderer implements BlockEntityRenderer<GateBlockEntity, GateRenderer.State> {

    /**
     * Both gate quads are drawn with the EPipelines.GATE pipeline through this render type.
     */
    public static final RenderType SURFACE = RenderType.create("lorlatra_gate",
        RenderSetup.builder(EPipelines.GATE).createRenderSetup());

    /**
     * Holds only the two flags that submit needs. extractRenderState refills them for each frame.
     */
    public static class State extends BlockEntityRenderState {
        public boolean alongX, inLorlatra;
    }

    public GateRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GateBlockEntity gate, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(gate, state, partialTicks, cameraPosition, breakProgress);
        // A block state without the AXIS property falls back to X, so it draws as an X-aligned
        // gate with red 0.
        state.alongX = gate.getBlockState().getOptionalValue(LorlatraPortalBlock.AXIS).orElse(Direction.Axis.X) == Direction.Axis.X;
        state.inLorlatra = EWorld.isLorlatra(gate.getLevel());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Red is 0 when the gate runs along X and 255 otherwise. Green is 255 only inside
        // Lorlatra. Blue stays 0.
        int r = state.alongX ? 0 : 255;
        int g = state.inLorlatra ? 255 : 0;
        boolean alongX = state.alongX;
        collector.submitCustomGeometry(poseStack, SURFACE, (pose, buffer) -> {
            for (int side = 0; side < 2; side++) {
                // The two planes sit at 0.375 and 0.625 in block-local units, a quarter block
                // apart and symmetric about the block's centre at 0.5.
                float d = side == 0 ? 0.375f : 0.625f;
                if (alongX) {
                    // Along X the quad spans x and y at a fixed z of d. v is 1 at the bottom (y 0)
                    // and 0 at the top, so the texture's top row lands at the block's top.
                    buffer.addVertex(pose, 0, 0, d).setUv(0, 1).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, 1, 0, d).setUv(1, 1).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, 1, 1, d).setUv(1, 0).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, 0, 1, d).setUv(0, 0).setColor(r, g, 0, 255);
                } else {
                    // Otherwise the same quad spans z and y at a fixed x of d, with the same uv
                    // layout.
                    buffer.addVertex(pose, d, 0, 0).setUv(0, 1).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, d, 0, 1).setUv(1, 1).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, d, 1, 1).setUv(1, 0).setColor(r, g, 0, 255);
                    buffer.addVertex(pose, d, 1, 0).setUv(0, 0).setColor(r, g, 0, 255);
                }
            }
        });
    }

    public int getViewDistance() {
        // The game keeps drawing this gate within 160 blocks of the camera.
        return 160;
    }
}
