// Stand-in for the host's per-level generation state: carries the world seed.
package net.minecraft.world.level.levelgen;

public class RandomState {
    private final long seed;

    /**
     * Keeps only the seed, whereas Minecraft's builds noise samplers from it.
     */
    public RandomState(long seed) { this.seed = seed; }

    public long seed() { return seed; }
}
