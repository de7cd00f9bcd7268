// Stand-in for the renderer's texture filter enum.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
