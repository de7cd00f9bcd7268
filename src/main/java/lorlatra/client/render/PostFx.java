package lorlatra.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import lorlatra.client.hud.Hud;

import java.nio.ByteBuffer;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

/**
 * Screen post-processing: sun shafts, bloom, vignette, mist and the rush effect.
 *
 * The scene is copied, a bright pass at half size reads it with the depth, four separable blur
 * passes at quarter size spread it, and a final pass composites everything back into the main
 * target. Nothing runs when disabled or when the atmosphere is inactive.
 */
public final class PostFx {

    // Six vec4s; see write for the layout.
    private static final int UBO_SIZE = new Std140SizeCalculator()
        .putVec4().putVec4().putVec4().putVec4().putVec4().putVec4().get();

    /** Strength of the rush, and the direction its centre is projected from. */
    public static float rush, rushX, rushY = -1, rushZ;
    /** Strength of the screen mist. */
    public static float mist;

    private static GpuTexture copy, half, blurA, blurB;
    private static GpuTextureView copyView, halfView, blurAView, blurBView;
    private static int width, height;
    private static final GpuBuffer[] ubos = new GpuBuffer[6];

    public static boolean enabled = true;

    private PostFx() {}

    private static GpuTexture texture(String label, int w, int h) {
        // render attachment | texture binding | copy destination
        return RenderSystem.getDevice().createTexture(label, 13, GpuFormat.RGBA8_UNORM, w, h, 1, 1);
    }

    private static void ensure(int w, int h) {
        // All textures and UBOs are rebuilt together whenever the main target's size changes.
        // Otherwise they are kept.
        if (copy != null && w == width && h == height) return;
        close();
        width = w;
        height = h;
        copy = texture("Lorlatra post / scene", w, h);
        // Half and quarter sizes never drop below 1. For example, 1920 gives 960 and 480, and 9
        // gives 4 and 2.
        half = texture("Lorlatra post / bright", Math.max(1, w / 2), Math.max(1, h / 2));
        blurA = texture("Lorlatra post / blur a", Math.max(1, w / 4), Math.max(1, h / 4));
        blurB = texture("Lorlatra post / blur b", Math.max(1, w / 4), Math.max(1, h / 4));
        copyView = RenderSystem.getDevice().createTextureView(copy);
        halfView = RenderSystem.getDevice().createTextureView(half);
        blurAView = RenderSystem.getDevice().createTextureView(blurA);
        blurBView = RenderSystem.getDevice().createTextureView(blurB);
        for (int i = 0; i < ubos.length; i++) {
            final int n = i;
            // uniform | copy destination
            ubos[i] = RenderSystem.getDevice().createBuffer(() -> "Lorlatra post UBO " + n, 136, UBO_SIZE);
        }
    }

    private static void write(int index, float sx, float sy, float rays, float threshold, float bloom, float vignette) {
        // The rush's centre on screen, projected from its direction. A point behind the camera is
        // mirrored to the front, and the result is clamped so it can't run far off screen.
        float centerU = 0.5f, centerV = 0.5f;
        if (rush > 0.003f) {
            // The direction is pushed 100 units out to get a distant point to project.
            Vector4f clip = new Vector4f(rushX * 100f, rushY * 100f, rushZ * 100f, 1f).mul(Atmosphere.viewProj);
            if (clip.w < 0) clip.set(-rushX * 100f, -rushY * 100f, -rushZ * 100f, 1f).mul(Atmosphere.viewProj);
            // w is held at 0.5 or more, so points near the camera plane can't blow up the divide.
            float cw = Math.max(clip.w, 0.5f);
            // Clamped to 0.5 ± 3.5 around the screen centre.
            centerU = Math.max(-3f, Math.min(4f, clip.x / cw * 0.5f + 0.5f));
            centerV = Math.max(-3f, Math.min(4f, clip.y / cw * 0.5f + 0.5f));
        }
        // Mist colour from the horizon sun, darkened towards a fixed night colour.
        float night = Atmosphere.night;
        // Tinted from the horizon sun and capped at 1. For example, a sun red of 1 gives 0.98.
        float mr = Math.min(1f, Atmosphere.horizonSun.x * 0.62f + 0.36f);
        float mg = Math.min(1f, Atmosphere.horizonSun.y * 0.62f + 0.36f);
        float mb = Math.min(1f, Atmosphere.horizonSun.z * 0.62f + 0.38f);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer data = Std140Builder.onStack(stack, UBO_SIZE)
                // sample step, texel size
                .putVec4(sx, sy, 1f / width, 1f / height)
                // sun on screen, rays, threshold
                .putVec4(Atmosphere.sunScreenX, Atmosphere.sunScreenY, rays, threshold)
                .putVec4(bloom, vignette, 1.06f, 1.04f)
                // horizon sun colour, aspect
                .putVec4(Atmosphere.horizonSun.x, Atmosphere.horizonSun.y, Atmosphere.horizonSun.z, (float) width / height)
                .putVec4(mist, rush, centerU, centerV)
                .putVec4(mr + (0.17f - mr) * night, mg + (0.19f - mg) * night, mb + (0.30f - mb) * night, 0f)
                .get();
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(ubos[index].slice(), data);
        }
    }

    private static void pass(CommandEncoder encoder, String label, GpuTextureView target, RenderPipeline pipeline,
                             int ubo, GpuTextureView in, GpuTextureView second, String secondName) {
        GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        // No depth attachment is used.
        try (RenderPass pass = encoder.createRenderPass(() -> label, target, Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("PostInfo", ubos[ubo]);
            pass.setUniform("In", in, linear);
            if (second != null) {
                // Depth is sampled nearest, everything else linear.
                pass.setUniform(secondName, second, secondName.equals("Depth")
                    ? RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST) : linear);
            }
            // Three vertices with no vertex buffer bound. The pipeline has to produce a triangle
            // covering the target by itself.
            pass.draw(3, 1, 0, 0);
        }
    }

    public static void run() {
        if (!enabled || !Atmosphere.active) return;
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // Targets under 8 pixels on a side, or missing colour or depth, are skipped.
        if (main.getColorTexture() == null || main.getDepthTextureView() == null || main.width < 8 || main.height < 8) return;
        ensure(main.width, main.height);

        // Shafts only when the sun is on screen; they fade with night and with the sun's distance from the centre.
        float low = Math.max(0f, 1f - Atmosphere.night * 1.6f);
        // Shafts are full strength while the sun is within 0.7 of the screen centre and gone
        // beyond 1.25.
        float near = 1f - Atmosphere.smoothstep(0.7f, 1.25f, (float) Math.hypot(Atmosphere.sunScreenX - 0.5f, Atmosphere.sunScreenY - 0.5f));
        float rays = Atmosphere.sunOnScreen ? 0.34f * low * near : 0f;
        float glow = 0.95f + 0.25f * Atmosphere.night;

        // hw and qw are one texel of the half- and quarter-size textures in uv.
        float hw = 2f / width, hh = 2f / height;
        float qw = 4f / width, qh = 4f / height;
        write(0, 1f / width, 1f / height, rays, 0.985f, glow, 0f);
        // UBO 0 drives the bright pass, 1 to 4 the blurs, and 5 the final pass. The blurs
        // alternate horizontal and vertical, and the second round samples 2.4 texels apart to
        // widen the spread.
        write(1, qw * 0.5f, 0f, 0, 0, 0, 0);
        write(2, 0f, qh, 0, 0, 0, 0);
        write(3, qw * 2.4f, 0f, 0, 0, 0, 0);
        write(4, 0f, qh * 2.4f, 0, 0, 0, 0);
        // The vignette grows from 0.32 to 0.52 with Hud.white, which is capped at 1.
        write(5, hw, hh, rays, 0.80f, glow, 0.32f + 0.20f * Math.min(1f, Hud.white));

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The scene is copied first because the final pass writes into the main target while it
        // samples the scene.
        encoder.copyTextureToTexture(main.getColorTexture(), copy, 0, 0, 0, 0, 0, width, height);

        pass(encoder, "Lorlatra post: bright", halfView, EPipelines.POST_BRIGHT, 0, copyView, main.getDepthTextureView(), "Depth");
        // These run as a ping-pong: half to A to B to A to B. Each pass reads the previous target,
        // so the final pass must read B.
        pass(encoder, "Lorlatra post: blur", blurAView, EPipelines.POST_BLUR, 1, halfView, null, "");
        pass(encoder, "Lorlatra post: blur", blurBView, EPipelines.POST_BLUR, 2, blurAView, null, "");
        pass(encoder, "Lorlatra post: blur", blurAView, EPipelines.POST_BLUR, 3, blurBView, null, "");
        pass(encoder, "Lorlatra post: blur", blurBView, EPipelines.POST_BLUR, 4, blurAView, null, "");

        // Composite back into the main target.
        pass(encoder, "Lorlatra post: final", main.getColorTextureView(), EPipelines.POST_FINAL, 5, copyView, blurBView, "Bloom");
    }

    public static void close() {
        if (copy != null) {
            // Views are closed before the textures they view. A null copy marks that everything
            // has been released.
            for (GpuTextureView v : new GpuTextureView[]{copyView, halfView, blurAView, blurBView}) v.close();
            for (GpuTexture t : new GpuTexture[]{copy, half, blurA, blurB}) t.close();
            for (GpuBuffer b : ubos) if (b != null) b.close();
            copy = null;
        }
    }
}
