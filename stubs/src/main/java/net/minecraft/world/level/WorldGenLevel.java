// Stand-in for WorldGenLevel: a level being generated; it knows the world seed.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
