// Stand-in for the frame graph: passes are run in the order they were added, which already follows their resource versions.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.ArrayList;
import java.util.List;

public class FrameGraphBuilder {
    public final List<FramePass> passes = new ArrayList<>();

    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        return new ResourceHandle<>(resource, 0);
    }

    public FramePass addPass(String name) {
        FramePass pass = new FramePass(name);
        passes.add(pass);
        return pass;
    }

    public void execute() {
        // Runs every pass in the order added; Minecraft's graph sorts passes by their dependencies
        // and culls unused ones.
        for (FramePass p : passes) p.task.run();
    }
}
