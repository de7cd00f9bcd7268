// Stand-in for the renderer's depth compare enum.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS, LESS_THAN_OR_EQUAL
}
