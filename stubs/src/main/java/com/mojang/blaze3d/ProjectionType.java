// Stand-in for the renderer's projection kind enum.
package com.mojang.blaze3d;

public enum ProjectionType {
    /**
     * Minecraft's enum also has ORTHOGRAPHIC.
     */
    PERSPECTIVE
}
