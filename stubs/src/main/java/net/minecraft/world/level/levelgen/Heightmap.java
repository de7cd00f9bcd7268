// Stand-in for the host's heightmap: the kinds of height the host asks for; a chunk keeps one per kind it is asked for.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * The type is ignored and no heights are tracked, unlike Minecraft's heightmaps.
     */
    public Heightmap(Types type) { }

    public enum Types { WORLD_SURFACE_WG, OCEAN_FLOOR_WG, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
