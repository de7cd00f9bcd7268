// Stand-in for the renderer's pipeline description: shaders, bind groups, vertex format, defines and fixed state.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    public final Identifier location, vertexShader, fragmentShader;
    public final List<BindGroupLayout> bindGroups;
    /** Define name to value; a flag define maps to null. */
    public final Map<String, Float> defines;
    public final VertexFormat vertexFormat;
    public final PrimitiveTopology topology;
    public final ColorTargetState colorTarget;
    public final DepthStencilState depthStencil;

    private RenderPipeline(Builder b) {
        location = b.location;
        vertexShader = b.vertexShader;
        fragmentShader = b.fragmentShader;
        bindGroups = List.copyOf(b.bindGroups);
        defines = new LinkedHashMap<>(b.defines);
        vertexFormat = b.vertexFormat;
        topology = b.topology;
        colorTarget = b.colorTarget;
        depthStencil = b.depthStencil;
    }

    /** Every uniform name the pipeline's bind groups declare. */
    public List<String> uniforms() {
        List<String> out = new ArrayList<>();
        for (BindGroupLayout l : bindGroups) for (BindGroupLayout.Entry e : l.entries()) out.add(e.name());
        return out;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) b.apply(s.parts);
        return b;
    }

    public static final class Snippet {
        private final Builder parts;

        private Snippet(Builder parts) {
            this.parts = parts;
        }
    }

    public static final class Builder {
        private Identifier location, vertexShader, fragmentShader;
        private final List<BindGroupLayout> bindGroups = new ArrayList<>();
        private final Map<String, Float> defines = new LinkedHashMap<>();
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology;
        private ColorTargetState colorTarget;
        private DepthStencilState depthStencil;

        private void apply(Builder o) {
            if (o.location != null) location = o.location;
            if (o.vertexShader != null) vertexShader = o.vertexShader;
            if (o.fragmentShader != null) fragmentShader = o.fragmentShader;
            bindGroups.addAll(o.bindGroups);
            defines.putAll(o.defines);
            if (o.vertexFormat != null) vertexFormat = o.vertexFormat;
            if (o.topology != null) topology = o.topology;
            if (o.colorTarget != null) colorTarget = o.colorTarget;
            if (o.depthStencil != null) depthStencil = o.depthStencil;
        }

        public Builder withLocation(Identifier id) { location = id; return this; }
        public Builder withVertexShader(Identifier id) { vertexShader = id; return this; }
        public Builder withFragmentShader(Identifier id) { fragmentShader = id; return this; }
        public Builder withBindGroupLayout(BindGroupLayout layout) { bindGroups.add(layout); return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology t) { topology = t; return this; }
        public Builder withColorTargetState(ColorTargetState s) { colorTarget = s; return this; }
        public Builder withDepthStencilState(DepthStencilState s) { depthStencil = s; return this; }
        public Builder withShaderDefine(String flag) { defines.put(flag, null); return this; }
        public Builder withShaderDefine(String name, float value) { defines.put(name, value); return this; }
        /**
         * The cull flag is ignored in this stub, while Minecraft's pipeline builder stores it for
         * the pipeline.
         */
        public Builder withCull(boolean c) { return this; }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            if (slot != 0) throw new IllegalArgumentException("only vertex slot 0 exists");
            vertexFormat = format;
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null)
                throw new IllegalStateException("pipeline needs a location and both shaders");
            if (topology == null) topology = PrimitiveTopology.TRIANGLES;
            if (colorTarget == null) colorTarget = ColorTargetState.DEFAULT;
            if (depthStencil == null) depthStencil = DepthStencilState.DEFAULT;
            return new RenderPipeline(this);
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.apply(this);
            return new Snippet(copy);
        }
    }
}
