// Stand-in for the renderer's uniform kinds: a uniform block or a texture with its sampler.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER, COMBINED_IMAGE_SAMPLER
}
