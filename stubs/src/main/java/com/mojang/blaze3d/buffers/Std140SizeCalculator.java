// Stand-in for the std140 size calculator: sums vec4 (16) and mat4 (64) members.
package com.mojang.blaze3d.buffers;

public class Std140SizeCalculator {
    private int size;

    public Std140SizeCalculator putVec4() {
        // No alignment rounding here, unlike Minecraft's.
        size += 16;
        return this;
    }

    public Std140SizeCalculator putMat4f() {
        size += 64;
        return this;
    }

    public int get() {
        return size;
    }
}
