// Stand-in for the host's chunk blender: handed to buildTerrain; nothing is blended.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    /**
     * Makes a new blender on each call, whereas Minecraft's returns one shared empty blender.
     */
    public static Blender empty() { return new Blender(); }
}
