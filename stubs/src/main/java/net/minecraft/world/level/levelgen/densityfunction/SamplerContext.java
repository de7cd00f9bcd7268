// Stand-in for the host's density sampler context: handed to addDebugScreenInfo; holds nothing.
package net.minecraft.world.level.levelgen.densityfunction;

public class SamplerContext {
}
