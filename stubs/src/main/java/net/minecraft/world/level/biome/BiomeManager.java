// Stand-in for the host's biome lookup helper: handed to buildTerrain; not consulted.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
