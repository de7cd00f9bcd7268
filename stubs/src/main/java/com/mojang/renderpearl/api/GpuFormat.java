// Stand-in for the renderer's GPU texture format enum: names the one format the mod uses.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM, DEPTH32
}
