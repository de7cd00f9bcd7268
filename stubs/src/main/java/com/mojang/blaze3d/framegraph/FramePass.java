// Stand-in for a frame graph pass: the resources it writes and the work it runs.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.ResourceHandle;

public class FramePass {
    Runnable task = () -> {};

    FramePass(String name) {
    }

    /** Returns the next version of the handle, so later passes using it run after this one. */
    public <T> ResourceHandle<T> readsAndWrites(ResourceHandle<T> handle) {
        // Records no dependency, unlike Minecraft's pass; execute ignores the version.
        return new ResourceHandle<>(handle.get(), handle.version + 1);
    }

    public void executes(Runnable task) {
        this.task = task;
    }
}
