// Stand-in for the renderer's sampler: its address mode and filter.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(boolean repeat, FilterMode filter) {
}
