package lorlatra.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import lorlatra.world.gen.Noise;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;

import org.lwjgl.system.MemoryUtil;

/**
 * The sky as one fullscreen draw, with clouds read from a tiling cloud map built once on the CPU.
 */
public final class SkyPass {
    /** Cloud map resolution in texels per side. */
    public static final int MAP = 256;

    /**
     * Null means not built yet; cloudMapView is always set and cleared together with it.
     */
    private static GpuTexture cloudMap;
    private static GpuTextureView cloudMapView;

    /** CPU copy of the cloud step height per texel, read by {@link #cloudTopAt}. */
    private static final byte[] heights = new byte[MAP * MAP];

    private SkyPass() {
    }

    /** Builds the cloud map on the CPU from layered cell lobes and a drift band, then uploads it. */
    private static void buildCloudMap() {
        Noise n = new Noise(9173);
        ByteBuffer data = MemoryUtil.memAlloc(MAP * MAP * 4);
        for (int z = 0; z < MAP; z++) {
            for (int x = 0; x < MAP; x++) {
                double big = heap(x, z, 32, 11);
                double mid = heap(x, z, 16, 23);
                double small = heap(x, z, 8, 37);
                // A seamless drift band sampled on a torus.
                double u = (double) x / MAP * Math.PI * 2;
                double v = (double) z / MAP * Math.PI * 2;
                double drift = fbmTorus(n, u, v, 2.2, 0) * 0.5 + 0.5;
                double puff = heap(x, z, 4, 51);
                double h = big * 0.30 + mid * (0.17 + 0.10 * big) + small * 0.25 + puff * 0.21;
                // Scales the height by 0.46 where the drift is thinnest and by 1.32 where it is
                // thickest, before the final smoothstep.
                h *= 0.46 + 0.86 * Noise.smoothstep(0.20, 0.80, drift);
                h = Noise.smoothstep(0.17, 0.70, h);
                // Hash dither so the step edges come out ragged.
                double ragged = (Noise.hash01(x >> 1, z >> 1, 71, 5) - 0.5) * 0.62
                        + (Noise.hash01(x, z, 72, 5) - 0.5) * 0.26;
                // This rounds h to one of nine steps, 0..8. The dither shifts the value by at most
                // ±0.44, so a texel with h = 0.5 (4.5 before flooring) stays at step 4. Only
                // texels near a half-step boundary change step.
                int height = (int) Noise.clamp(Math.floor(Noise.clamp(h, 0.0, 1.0) * 8 + 0.5 + ragged), 0, 8);
                heights[z * MAP + x] = (byte) height;
                // Step 8 gives 224, so the shade always fits in a byte.
                int shade = height * 28;
                // Grey step shade in RGB, opaque alpha.
                data.put((byte) shade);
                data.put((byte) shade);
                data.put((byte) shade);
                data.put((byte) 255);
            }
        }
        // flip sets the limit to the 256*256*4 bytes written, so the upload reads from the start.
        data.flip();
        cloudMap = RenderSystem.getDevice().createTexture("Lorlatra cloud map",
                5, GpuFormat.RGBA8_UNORM, MAP, MAP, 1, 1);
        cloudMapView = RenderSystem.getDevice().createTextureView(cloudMap);
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(cloudMap, data, 0, 0, 0, 0, MAP, MAP);
        // memAlloc memory is off-heap and not garbage collected, so it has to be freed here.
        MemoryUtil.memFree(data);
    }

    /** Jittered cell lobes - each site sits within the middle 70% of its cell - wrapped to one
     * tile of the map. */
    private static double heap(int x, int z, int cell, int salt) {
        int count = MAP / cell;
        double fx = (double) x / cell;
        double fz = (double) z / cell;
        int cx = (int) Math.floor(fx);
        int cz = (int) Math.floor(fz);
        // Any site in the 3x3 neighbourhood lies nearer than 9, so best is always replaced.
        double best = 9;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                int gx = cx + dx;
                int gz = cz + dz;
                // Cell indices wrap by count so cells on one edge share their sites with the
                // opposite edge. This only tiles because 32, 16, 8 and 4 all divide MAP.
                int wx = Math.floorMod(gx, count);
                int wz = Math.floorMod(gz, count);
                // The site is placed from the unwrapped gx, gz, so distances stay in the sample's
                // own coordinate space.
                double px = gx + 0.15 + 0.70 * Noise.hash01(wx, wz, salt, 5);
                double pz = gz + 0.15 + 0.70 * Noise.hash01(wx, wz, salt + 1, 5);
                double size = 0.75 + 0.50 * Noise.hash01(wx, wz, salt + 2, 5);
                double d = Math.hypot(fx - px, fz - pz) / size;
                if (d < best) {
                    best = d;
                }
            }
        }
        // sqrt turns the sharp round profile into a dome.
        double t = Noise.clamp(1 - best / 0.95, 0.0, 1.0);
        return Math.sqrt(t) * (0.35 + 0.65 * t);
    }

    /** Two noise samples on a torus embedding, so the result wraps seamlessly in u and v. */
    private static double fbmTorus(Noise n, double u, double v, double scale, double off) {
        // Each angle walks a circle of radius scale/π, so one tile spans 2·scale noise units along
        // it.
        double r = scale / (Math.PI * 2);
        double a = n.n3(Math.cos(u) * r * 2 + off, Math.sin(u) * r * 2 + off * 0.5, Math.cos(v) * r * 2 - off);
        double b = n.n3(Math.sin(v) * r * 2 + off + 31.7, Math.cos(u) * r * 2 - 11.3, Math.sin(u) * r * 2 + 5.1);
        return (a + b) * 0.72;
    }

    public static GpuTextureView cloudMap() {
        if (cloudMap == null) {
            buildCloudMap();
        }
        return cloudMapView;
    }

    /** The cloud top above (x, z), looked up in the height table at 8 blocks a texel, drifting
     * with time. */
    public static float cloudTopAt(double x, double z, float cloudTop) {
        // The table is all zero until cloudMap() has run once, so every column reads cloudTop - 32
        // before then. The map repeats every 2048 blocks (256 texels of 8 blocks), and floorMod
        // keeps negative coordinates in range.
        int cx = Math.floorMod((int) Math.floor((x + Atmosphere.timeSeconds * 0.9) / 8.0), MAP);
        int cz = Math.floorMod((int) Math.floor((z + Atmosphere.timeSeconds * 0.35) / 8.0), MAP);
        // Steps 0..8 at 4 blocks each put the top between cloudTop - 32 and cloudTop; step 4 gives
        // cloudTop - 16.
        return cloudTop - 32f + (heights[cz * MAP + cx] & 0xff) * 4f;
    }

    /** The whole sky in a single fullscreen-triangle draw. */
    public static void render() {
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        GpuTextureView map = cloudMap(); // allocate (and build) BEFORE opening the pass
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Lorlatra sky",
                main.getColorTextureView(), Optional.empty(),
                main.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(EPipelines.SKY));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("LorlatraAtmo", Atmosphere.buffer());
            // Repeat sampling lets the map tile across the sky, and nearest filtering keeps the
            // step edges hard.
            pass.setUniform("CloudMap", map, RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST));
            // Three vertices and no vertex buffer make the fullscreen triangle.
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * heights is not cleared here; the next cloudMap() call rebuilds both the texture and the
     * table.
     */
    public static void close() {
        if (cloudMap != null) {
            cloudMapView.close();
            cloudMap.close();
            cloudMap = null;
            cloudMapView = null;
        }
    }
}
