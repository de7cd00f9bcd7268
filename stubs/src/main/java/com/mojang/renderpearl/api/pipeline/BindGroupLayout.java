// Stand-in for the renderer's bind group layout: the named uniforms a pipeline declares, in order.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

public record BindGroupLayout(List<Entry> entries) {
    public record Entry(String name, UniformType type) {}

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            entries.add(new Entry(name, type));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(List.copyOf(entries));
        }
    }
}
