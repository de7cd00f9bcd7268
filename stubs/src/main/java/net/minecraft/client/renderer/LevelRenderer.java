// Stand-in for the level renderer: builds the frame graph (sky pass, then the main pass with solid terrain, entities and block entities, then translucent terrain) and runs it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    private final LevelTargetBundle targets = new LevelTargetBundle();
    public final FeatureRenderDispatcher features = new FeatureRenderDispatcher();
    public final ChunkSectionsToRender chunks = new ChunkSectionsToRender();
    private GpuBuffer skyFog;

    public void renderLevel(LevelRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        if (skyFog == null) skyFog = RenderSystem.getDevice().createBuffer(() -> "Sky fog", 136, 32);
        FrameGraphBuilder frame = new FrameGraphBuilder();
        targets.main = frame.importExternal("main", mc.gameRenderer.mainRenderTarget());
        FeatureRenderDispatcher.PreparedFrame features = this.features.prepare(mc.level, state.cameraRenderState, state.worldPartialTicks);
        addSkyPass(frame, state.cameraRenderState, skyFog.slice());
        FramePass main = frame.addPass("main");
        targets.main = main.readsAndWrites(targets.main);
        main.executes(() -> {
            RenderTarget target = targets.main.get();
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Main",
                    target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
                RenderSystem.bindDefaultUniforms(pass);
                executeSolid(chunks, features, pass);
                executeTranslucent(chunks, pass);
            }
        });
        frame.execute();
    }

    /** The host's sky pass; the stand-in has no sky of its own to draw in it. */
    private void addSkyPass(FrameGraphBuilder frame, CameraRenderState cameraState, GpuBufferSlice skyFog) {
        FramePass pass = frame.addPass("sky");
        targets.main = pass.readsAndWrites(targets.main);
        pass.executes(() -> {});
    }

    private void executeSolid(ChunkSectionsToRender chunkSectionsToRender, FeatureRenderDispatcher.PreparedFrame featureFrame, RenderPass renderPass) {
        chunkSectionsToRender.draw(ChunkSectionLayer.SOLID, renderPass);
        chunkSectionsToRender.draw(ChunkSectionLayer.CUTOUT, renderPass);
        featureFrame.draw(renderPass);
    }

    private void executeTranslucent(ChunkSectionsToRender chunkSectionsToRender, RenderPass renderPass) {
        chunkSectionsToRender.draw(ChunkSectionLayer.TRANSLUCENT, renderPass);
    }
}
