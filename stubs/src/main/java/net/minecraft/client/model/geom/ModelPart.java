// Stand-in for a baked model part: its boxes, named children and pose (offset, rotation in radians, visibility).
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.builders.PartPose;

public final class ModelPart {
    /** A box: corner and size in model pixels. */
    public record Cube(float x, float y, float z, float w, float h, float d) {}

    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    public final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose initial;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose initial) {
        this.cubes = cubes;
        this.children = children;
        this.initial = initial;
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("no part " + name);
        return p;
    }

    public void resetPose() {
        x = initial.x(); y = initial.y(); z = initial.z();
        xRot = initial.xRot(); yRot = initial.yRot(); zRot = initial.zRot();
    }

    /** This part and every part below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart c : children.values()) out.addAll(c.getAllParts());
        return out;
    }

    /** Boxes drawn: those of visible parts whose parents are visible too. */
    public int visibleCubes() {
        if (!visible) return 0;
        int n = cubes.size();
        for (ModelPart c : children.values()) n += c.visibleCubes();
        return n;
    }
}
