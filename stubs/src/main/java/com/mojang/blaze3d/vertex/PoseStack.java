// Stand-in for the pose stack: a stack of model matrices with push, pop, translate, rotate and scale.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    /**
     * Holds only the position matrix; the real Pose also keeps a normal matrix that rotate and
     * scale update.
     */
    public record Pose(Matrix4f pose) {}

    public Pose last() {
        return stack.peek();
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void rotate(Quaternionfc q) {
        last().pose().rotate(q);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }
}
