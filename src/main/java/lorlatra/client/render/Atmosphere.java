/*
 * Holds the per-frame sky and lighting state as shared static fields and uploads it as one std140
 * uniform buffer. A day phase in [0, 1) comes from the dimension clock or an override. It is
 * turned into a sun elevation and azimuth, and from those into day, dusk and night weights that
 * blend fixed colour palettes. update must run once per frame before any pass binds buffer(): it
 * sets active and recomputes the sky, view-projection matrices, camera position and sun screen
 * position, then writes everything to the GPU buffer. Fields such as whiteout, flash and glow are
 * only read here and packed as given.
 */
package lorlatra.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import lorlatra.registry.EWorld;

import java.nio.ByteBuffer;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

public final class Atmosphere {

    /**
     * Length of one full day cycle in clock ticks; a phase of 1 corresponds to this many ticks.
     */
    public static final int PERIOD = 24000;
    /**
     * Two mat4 plus sixteen vec4 slots, matching the put calls in update one for one; adding a
     * value means extending both.
     */
    private static final int UBO_SIZE =
        new Std140SizeCalculator()
            .putMat4f().putMat4f()
            .putVec4().putVec4().putVec4().putVec4()
            .putVec4().putVec4().putVec4().putVec4()
            .putVec4().putVec4().putVec4().putVec4()
            .putVec4().putVec4().putVec4().putVec4().get();

    private static GpuBuffer buffer;

    public static boolean active;

    public static float phase;
    public static float elevation;
    public static float day, night, dusk;
    public static final Vector3f sunDir = new Vector3f(-1.0F, 0.15F, 0.0F);
    public static final Vector3f moonDir = new Vector3f(0.45F, 0.62F, 0.64F).normalize();
    public static final Vector3f lightDir = new Vector3f();
    public static final Vector3f sunColor = new Vector3f();
    public static final Vector3f skyAmbient = new Vector3f();
    public static final Vector3f groundAmbient = new Vector3f();
    public static final Vector3f horizonSun = new Vector3f();
    public static final Vector3f horizonAnti = new Vector3f();
    public static final Vector3f zenith = new Vector3f();
    public static float hazeDensity;
    public static float starBrightness;
    public static float aurora;
    public static float lightLift;

    public static final Matrix4f viewProj = new Matrix4f();
    public static final Matrix4f invViewProj = new Matrix4f();
    public static final Vector3f camera = new Vector3f();
    public static float timeSeconds;
    public static float sunScreenX = 0.5F, sunScreenY = 0.5F;
    public static boolean sunOnScreen;

    public static float whiteout;
    public static float rot;
    public static float weather;
    public static float exposure = 1.0F;

    public static float flash;

    public static float glow = 1.0F;

    /**
     * A value of zero or more replaces the clock phase; a negative value, the default, falls back
     * to the clock.
     */
    public static float phaseOverride = -1.0F;

    /**
     * Water sprite UV rectangles stored as min u, min v, max u, max v; they stay zero until the
     * first successful lookup.
     */
    private static final float[] waterStill = new float[4];
    private static final float[] waterFlow = new float[4];
    private static boolean spritesKnown;

    private Atmosphere() {
    }

    public static float smoothstep(float a, float b, float x) {
        // Example: smoothstep(-6, 3, -3) gives t = 1/3 and returns 7/27, about 0.26. When b is
        // less than a, the result climbs from 0 at a to 1 at b as x decreases.
        float t = Mth.clamp((x - a) / (b - a), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    public static float sunElevation(float phase) {
        // Degrees, ranging from 9 at phase 0 to -15 at phase 0.5 and crossing -3 at phases 0.25
        // and 0.75.
        return 12.0F * Mth.cos(Mth.TWO_PI * phase) - 3.0F;
    }

    public static float sunAzimuth(float phase) {
        return 40.0F * Mth.sin(Mth.TWO_PI * phase);
    }

    /**
     * Blends three colours by weights d and n plus a twilight weight that tops d + n up to 1, then
     * divides by the weight sum, which is never below 1. With d = 0.5 and n = 0, twilight is 0.5
     * and the result is an even mix of the day and dusk colours.
     */
    private static void mix3(Vector3f out, float[] dayC, float[] duskC, float[] nightC, float d, float n) {
        float tw = Math.max(0.0F, 1.0F - d - n);
        float s = d + n + tw;
        out.set(
            (dayC[0] * d + nightC[0] * n + duskC[0] * tw) / s,
            (dayC[1] * d + nightC[1] * n + duskC[1] * tw) / s,
            (dayC[2] * d + nightC[2] * n + duskC[2] * tw) / s);
    }

    public static void compute(float p) {
        phase = p;
        elevation = sunElevation(p);
        float az = sunAzimuth(p);
        float e = elevation * Mth.DEG_TO_RAD, a = az * Mth.DEG_TO_RAD;
        // Unit vector whose height follows the elevation; at azimuth 0 it points along negative x,
        // and a nonzero azimuth swings it toward z.
        sunDir.set(-Mth.cos(e) * Mth.cos(a), Mth.sin(e), Mth.cos(e) * Mth.sin(a)).normalize();

        // At the phase-0 elevation of 9, day is 1 and night 0; at -15, night is 1; at -3, day is
        // about 0.26, night 0 and dusk about 0.74.
        day = smoothstep(-6.0F, 3.0F, elevation);
        night = 1.0F - smoothstep(-12.0F, -4.0F, elevation);
        dusk = Math.max(0.0F, 1.0F - day - night);
        float low = smoothstep(-2.0F, 8.0F, elevation);

        float sunPower = smoothstep(-5.0F, 1.5F, elevation);
        // Reversed edges: moon light grows from 0 at -5.5 degrees to full strength at -9.5.
        float moonPower = smoothstep(-5.5F, -9.5F, elevation);
        sunColor.set(Mth.lerp(low, 1.30F, 1.36F), Mth.lerp(low, 0.56F, 0.98F), Mth.lerp(low, 0.26F, 0.62F))
            .mul(sunPower * 1.05F);
        // The sun term shifts toward orange as low falls and is gone below -5 degrees; the bluish
        // moon term is added on top.
        sunColor.add(0.26F * moonPower, 0.34F * moonPower, 0.58F * moonPower);

        // Below -5.2 degrees the light direction switches to the fixed moon direction and the lift
        // drops from 0.55 to 0.15.
        if (elevation > -5.2F) {
            lightDir.set(sunDir);
            lightLift = 0.55F;
        } else {
            lightDir.set(moonDir);
            lightLift = 0.15F;
        }

        mix3(skyAmbient, new float[]{0.40F, 0.41F, 0.56F}, new float[]{0.34F, 0.29F, 0.48F}, new float[]{0.11F, 0.14F, 0.29F}, day, night);
        mix3(groundAmbient, new float[]{0.50F, 0.37F, 0.31F}, new float[]{0.36F, 0.23F, 0.30F}, new float[]{0.06F, 0.08F, 0.17F}, day, night);
        // Scaling the day weight by low hands the sun-side horizon to the dusk palette while the
        // sun is still up; at elevation 3, low is 0.5, so half the day weight moves to dusk.
        mix3(horizonSun, new float[]{1.00F, 0.70F, 0.42F}, new float[]{0.98F, 0.46F, 0.30F}, new float[]{0.09F, 0.12F, 0.27F}, day * low, night);
        mix3(horizonAnti, new float[]{0.84F, 0.62F, 0.64F}, new float[]{0.50F, 0.36F, 0.58F}, new float[]{0.05F, 0.07F, 0.19F}, day, night);
        mix3(zenith, new float[]{0.34F, 0.41F, 0.72F}, new float[]{0.19F, 0.19F, 0.45F}, new float[]{0.015F, 0.025F, 0.08F}, day, night);

        // Haze rises from 0.00115 in full day or night to 0.00155 at pure dusk.
        hazeDensity = 0.00115F + 0.00040F * dusk;
        starBrightness = smoothstep(0.25F, 0.95F, night);
        aurora = night * night;
    }

    private static float currentPhase(ClientLevel level, float partialTick) {
        // A non-negative override wins even outside Lorlatra.
        if (phaseOverride >= 0.0F) {
            return phaseOverride;
        }
        // Outside Lorlatra the phase is 0, i.e. full midday elevation.
        if (level == null || !EWorld.isLorlatra(level)) {
            return 0.0F;
        }
        Optional<Holder<WorldClock>> clock = level.dimensionType().defaultClock();
        if (clock.isEmpty()) {
            return 0.0F;
        }
        long ticks = level.clockManager().getInstance(clock.get()).totalTicks();
        // floorMod keeps the tick count in [0, PERIOD) even for negative totals; 30000 ticks with
        // a partial tick of 0.5 gives 6000.5 / 24000, about 0.25.
        return (Math.floorMod(ticks, (long) PERIOD) + partialTick) / PERIOD;
    }

    public static float phaseOf(long clockTicks) {
        // Same mapping as the clock path but without the partial tick, for callers that hold a raw
        // clock value.
        return Math.floorMod(clockTicks, (long) PERIOD) / (float) PERIOD;
    }

    private static void findSprites() {
        // A runtime failure such as a missing atlas leaves spritesKnown false, so update retries
        // on its next call while the arrays keep their previous values.
        try {
            TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
            rect(atlas.getSprite(Identifier.withDefaultNamespace("block/water_still")), waterStill);
            rect(atlas.getSprite(Identifier.withDefaultNamespace("block/water_flow")), waterFlow);
            spritesKnown = true;
        } catch (RuntimeException ignored) {
            spritesKnown = false;
        }
    }

    private static void rect(TextureAtlasSprite s, float[] out) {
        // Taking the min and max orders the rectangle however the sprite's corners are stored.
        out[0] = Math.min(s.getU0(), s.getU1());
        out[1] = Math.min(s.getV0(), s.getV1());
        out[2] = Math.max(s.getU0(), s.getU1());
        out[3] = Math.max(s.getV0(), s.getV1());
    }

    public static void invalidateSprites() {
        // The next update call looks up the water sprites again.
        spritesKnown = false;
    }

    public static void update(Matrix4f projection, Matrix4f viewRotation, float partialTick, float farPlane,
                              int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Set first each frame; the mixins check it to decide whether Lorlatra passes and uniforms
        // are used.
        active = level != null && EWorld.isLorlatra(level);

        compute(currentPhase(level, partialTick));

        // Projection times view rotation only, so the matrix carries no camera translation, and
        // invViewProj maps clip space back to view-aligned world directions.
        viewProj.set(projection).mul(viewRotation);
        viewProj.invert(invViewProj);

        Vec3 pos = mc.gameRenderer.mainCamera().position();
        camera.set((float) pos.x, (float) pos.y, (float) pos.z);
        long gameTime = level != null ? level.getGameTime() : 0L;
        // Game time wraps every 1,728,000 ticks, which is 86,400 seconds at 20 ticks per second,
        // so the seconds value stays within a bounded range.
        timeSeconds = (Math.floorMod(gameTime, 86400L * 20L) + partialTick) / 20.0F;

        // Projects a point 100 units along the sun direction. A w above 0 means the point lies in
        // front of the camera, and x / w and y / w in [-1, 1] map to [0, 1], so 0 becomes 0.5.
        // When w is exactly 0 the previous screen position is kept.
        Vector4f clip = new Vector4f(sunDir.x * 100.0F, sunDir.y * 100.0F, sunDir.z * 100.0F, 1.0F).mul(viewProj);
        sunOnScreen = clip.w > 0.0F;
        if (clip.w != 0.0F) {
            sunScreenX = clip.x / clip.w * 0.5F + 0.5F;
            sunScreenY = clip.y / clip.w * 0.5F + 0.5F;
        }

        if (!spritesKnown) {
            findSprites();
        }

        if (buffer == null) {
            // Created on the first update and reused every later frame until close.
            buffer = RenderSystem.getDevice().createBuffer(() -> "Lorlatra atmosphere UBO", 136, UBO_SIZE);
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The put order fixes the std140 offsets and must match the LorlatraAtmo block. The w
            // components carry extra scalars such as the sun elevation in radians, night, day,
            // dusk and the active flag as 1 or 0.
            ByteBuffer data = Std140Builder.onStack(stack, UBO_SIZE)
                .putMat4f(viewProj)
                .putMat4f(invViewProj)
                .putVec4(sunDir.x, sunDir.y, sunDir.z, elevation * Mth.DEG_TO_RAD)
                .putVec4(moonDir.x, moonDir.y, moonDir.z, night)
                .putVec4(sunColor.x, sunColor.y, sunColor.z, day)
                .putVec4(skyAmbient.x, skyAmbient.y, skyAmbient.z, dusk)
                .putVec4(groundAmbient.x, groundAmbient.y, groundAmbient.z, 26.0F)
                .putVec4(horizonSun.x, horizonSun.y, horizonSun.z, hazeDensity)
                .putVec4(horizonAnti.x, horizonAnti.y, horizonAnti.z, timeSeconds)
                .putVec4(zenith.x, zenith.y, zenith.z, starBrightness)
                .putVec4(camera.x, camera.y, camera.z, active ? 1.0F : 0.0F)
                .putVec4(waterStill[0], waterStill[1], waterStill[2], waterStill[3])
                .putVec4(waterFlow[0], waterFlow[1], waterFlow[2], waterFlow[3])
                .putVec4(whiteout, rot, weather, exposure)
                .putVec4(aurora, phase, farPlane, lightLift)
                .putVec4(width, height, sunScreenX, sunScreenY)
                .putVec4(timeSeconds * 0.90F, timeSeconds * 0.35F, flash, glow)
                .putVec4(lightDir.x, lightDir.y, lightDir.z, 0.0F)
                .get();
            // Overwrites the whole buffer each frame while the stack-allocated data is still in
            // scope.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
        }
    }

    public static GpuBuffer buffer() {
        return buffer;
    }

    public static void close() {
        // Nulling the reference lets a later update create a fresh buffer.
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }
}
