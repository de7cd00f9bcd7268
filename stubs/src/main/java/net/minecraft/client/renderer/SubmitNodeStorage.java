// Stand-in for the submission store: poses each submitted model from its state, builds custom geometry, and keeps the nodes by order for the frame to draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** One submission: what it is, its render type, pose, quad count and (for custom geometry) its vertex bytes. */
    public record Node(int order, String label, RenderType type, Matrix4f pose, int quads, ByteBuffer vertices) {}

    public final List<Node> nodes = new ArrayList<>();
    private final ByteBufferBuilder bytes = new ByteBufferBuilder(4096);

    private OrderedSubmitNodeCollector at(int order) {
        return new OrderedSubmitNodeCollector() {
            @Override
            public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int outlineColor) {
                // The stub poses the model now and keeps no light, overlay or outline colour; the
                // game's storage stores them with the node and poses the model when it draws.
                model.setupAnim(state);
                nodes.add(new Node(order, model.getClass().getSimpleName(), type, new Matrix4f(poseStack.last().pose()),
                        model.root().visibleCubes() * 6, null));
            }

            @Override
            public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
                RenderPipeline p = type.setup.pipeline;
                BufferBuilder builder = new BufferBuilder(bytes, p.topology, p.vertexFormat);
                // Custom geometry is built right away here, while the game's storage keeps the
                // renderer and calls it at draw time.
                renderer.render(poseStack.last(), builder);
                try (MeshData mesh = builder.build()) {
                    if (mesh == null) return;
                    ByteBuffer copy = ByteBuffer.allocate(mesh.vertexBuffer().remaining()).put(mesh.vertexBuffer()).flip();
                    nodes.add(new Node(order, type.name, type, new Matrix4f(poseStack.last().pose()), mesh.vertexCount / 4, copy));
                }
            }
        };
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return at(order);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int outlineColor) {
        at(0).submitModel(model, state, poseStack, type, light, overlay, outlineColor);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        at(0).submitCustomGeometry(poseStack, type, renderer);
    }

    /** Nodes by order slot, submission order kept within a slot. */
    public List<Node> sorted() {
        List<Node> out = new ArrayList<>(nodes);
        out.sort(Comparator.comparingInt(Node::order));
        return out;
    }
}
