// Stand-in for a vertex format: its named elements with their byte sizes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<Element> elements) {
    public record Element(String name, int bytes) {}

    public enum IndexType {
        INT
    }

    public int getVertexSize() {
        int size = 0;
        for (Element e : elements) size += e.bytes();
        return size;
    }

    public int offset(String name) {
        int off = 0;
        for (Element e : elements) {
            if (e.name().equals(name)) return off;
            off += e.bytes();
        }
        return -1;
    }
}
