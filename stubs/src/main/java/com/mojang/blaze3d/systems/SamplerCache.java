// Stand-in for the sampler cache: one sampler per address mode and filter.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getRepeat(FilterMode filter) {
        return new GpuSampler(true, filter);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(false, filter);
    }
}
