// Stand-in for the growable byte store vertices are written into.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private final boolean fixed;

    public ByteBufferBuilder(int initialCapacity) {
        this(initialCapacity, false);
    }

    private ByteBufferBuilder(int capacity, boolean fixed) {
        buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
        this.fixed = fixed;
    }

    public static ByteBufferBuilder exactlySized(int bytes) {
        return new ByteBufferBuilder(bytes, true);
    }

    /** Room for n more bytes at the write position. */
    ByteBuffer reserve(int n) {
        if (buffer.remaining() < n) {
            if (fixed) throw new IllegalStateException("exactly sized buffer is full");
            ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, buffer.position() + n)).order(ByteOrder.nativeOrder());
            bigger.put(buffer.flip());
            buffer = bigger;
        }
        return buffer;
    }

    ByteBuffer take(int from, int to) {
        return buffer.duplicate().order(ByteOrder.nativeOrder()).limit(to).position(from).slice().order(ByteOrder.nativeOrder());
    }

    int position() {
        return buffer.position();
    }

    void clear() {
        buffer.clear();
    }

    @Override
    public void close() {
        // Only rewinds the position, so the builder stays usable, whereas the real builder frees
        // its off-heap memory on close.
        buffer.clear();
    }
}
