// Stand-in for the GPU device: makes textures, views, buffers and encoders, and compiles pipelines from shader sources on the class path.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

public class GpuDevice {
    private final Map<RenderPipeline, CompiledRenderPipeline> compiled = new HashMap<>();
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int layers, int mips) {
        // Layers and mip count are ignored here, unlike Minecraft's device.
        return new GpuTexture(label, usage, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label, usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer b = createBuffer(label, usage, data.remaining());
        // The data's bytes are not kept, only its size and a write count, where Minecraft's device
        // uploads them.
        b.writes++;
        return b;
    }

    /** Compiles once per pipeline: both sources must exist and declare every uniform and vertex input the pipeline names. */
    public CompiledRenderPipeline precompile(RenderPipeline p) {
        // Never reaches a GLSL compiler, unlike Minecraft's device: the error comes only from the
        // text checks below, so a shader with syntax errors still passes.
        return compiled.computeIfAbsent(p, GpuDevice::compile);
    }

    private static CompiledRenderPipeline compile(RenderPipeline p) {
        // The host's own shaders are built into it; the stand-in holds none of them.
        if (p.vertexShader.getNamespace().equals("minecraft")) return new CompiledRenderPipeline(p, "", "", null);
        String vsh = preprocess(source(p.vertexShader, ".vsh"), p), fsh = preprocess(source(p.fragmentShader, ".fsh"), p);
        String error = vsh == null ? "no vertex shader " + p.vertexShader : fsh == null ? "no fragment shader " + p.fragmentShader : null;
        if (error == null) {
            String both = vsh + "\n" + fsh;
            for (BindGroupLayout l : p.bindGroups) for (BindGroupLayout.Entry e : l.entries()) {
                if (!Pattern.compile("uniform\\s+(sampler2D\\s+)?" + e.name() + "\\b").matcher(both).find())
                    error = "shaders do not declare " + e.type() + " " + e.name();
            }
            if (p.vertexFormat != null) for (VertexFormat.Element e : p.vertexFormat.elements()) {
                if (!Pattern.compile("\\bin\\s+\\w+\\s+" + e.name() + "\\s*;").matcher(vsh).find())
                    error = "vertex shader has no input " + e.name();
            }
        }
        return new CompiledRenderPipeline(p, vsh, fsh, error);
    }

    /** Keeps the lines the pipeline's defines select through #ifdef/#ifndef/#else/#endif. */
    private static String preprocess(String src, RenderPipeline p) {
        // Handles only #ifdef, #ifndef, #else and #endif and drops those lines; #if, #elif and
        // #define pass through as text.
        if (src == null) return null;
        StringBuilder out = new StringBuilder();
        Deque<Boolean> keep = new ArrayDeque<>();
        keep.push(true);
        for (String line : src.split("\n")) {
            String t = line.trim();
            if (t.startsWith("#ifdef ") || t.startsWith("#ifndef ")) {
                boolean set = p.defines.containsKey(t.substring(t.indexOf(' ') + 1).trim());
                keep.push(keep.peek() && set == t.startsWith("#ifdef "));
            } else if (t.startsWith("#else")) {
                boolean was = keep.pop();
                keep.push(keep.peek() && !was);
            } else if (t.startsWith("#endif")) {
                keep.pop();
            } else if (keep.peek()) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static String source(Identifier id, String ext) {
        if (id == null) return null;
        String path = "assets/" + id.getNamespace() + "/shaders/" + id.getPath() + ext;
        try (InputStream in = GpuDevice.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
