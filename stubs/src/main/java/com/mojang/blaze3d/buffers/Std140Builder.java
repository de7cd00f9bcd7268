// Stand-in for the std140 writer: packs vec4 and mat4 members into a stack buffer of a fixed size.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.malloc(16, size));
    }

    /**
     * No alignment padding, unlike Minecraft's builder; with only vec4 and mat4 members the
     * offsets agree.
     */
    public Std140Builder putVec4(float x, float y, float z, float w) {
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putMat4f(Matrix4fc m) {
        m.get(buffer.position(), buffer);
        buffer.position(buffer.position() + 64);
        return this;
    }

    public ByteBuffer get() {
        return buffer.flip();
    }
}
