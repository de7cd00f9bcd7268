// Stand-in for the model feature renderer; only its block-breaking overlay type is named.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    /** Break progress 0..9 of the block being mined. */
    public record CrumblingOverlay(int progress) {}

    private ModelFeatureRenderer() {}
}
