// Stand-in for the frame graph's resource handle: one version of a resource passes read and write.
package com.mojang.blaze3d.resource;

public final class ResourceHandle<T> {
    private final T resource;
    /**
     * Minecraft's ResourceHandle is an interface with get() only.
     */
    public final int version;

    public ResourceHandle(T resource, int version) {
        this.resource = resource;
        this.version = version;
    }

    public T get() {
        return resource;
    }
}
