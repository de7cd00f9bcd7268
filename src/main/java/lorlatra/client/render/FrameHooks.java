package lorlatra.client.render;

import lorlatra.client.fx.ClientFight;
import lorlatra.client.fx.Mistbow;
import lorlatra.client.whale.WhaleRenderer;

import org.joml.Matrix4f;

/**
 * Per-frame render hook. Atmospheric effects (whale, fight, mistbow, Flecks)
 * queue their geometry into FxDraws here, which then draws it.
 */
public final class FrameHooks {
    /**
     * A value of zero marks that no frame has run yet.
     */
    private static long lastNanos;

    private FrameHooks() {}

    public static void beforeLevel(final Matrix4f viewRotation, final float partialTick) {
        final long now = System.nanoTime();
        // The first frame assumes about 60 fps. Later gaps are capped at 0.1 s, so a stall does
        // not make animations jump.
        final float frameSeconds = lastNanos == 0L ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        // The voxel batch is opened every frame, even when the atmosphere is inactive.
        VoxelDraws.begin();
        // Open the effect batch; the effects below queue into it and finish()
        // draws it.
        FxDraws.begin(viewRotation);
        if (Atmosphere.active) {
            WhaleRenderer.prepare(viewRotation, partialTick, frameSeconds);
            ClientFight.frame(partialTick);
            Mistbow.frame();
            Flecks.draw(partialTick);
        }
        // Runs whether or not the atmosphere is active.
        FxDraws.finish();
    }
}
