// Stand-in for the renderer's GPU buffer: a labelled byte store that records how often it is written.
package com.mojang.renderpearl.api.buffers;

import java.util.function.Supplier;

public class GpuBuffer implements AutoCloseable {
    public final Supplier<String> label;
    private final long size;
    public int writes;
    public boolean closed;

    public GpuBuffer(Supplier<String> label, int usage, long size) {
        this.label = label;
        this.size = size;
    }

    public long size() {
        return size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || offset + length > size) throw new IllegalArgumentException("slice out of " + label.get());
        return new GpuBufferSlice(this, offset, length);
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
