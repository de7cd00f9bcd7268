// Stand-in for the default vertex formats the mod's pipelines bind.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    private static final VertexFormat.Element POSITION = new VertexFormat.Element("Position", 12);
    private static final VertexFormat.Element COLOR = new VertexFormat.Element("Color", 4);
    private static final VertexFormat.Element UV0 = new VertexFormat.Element("UV0", 8);
    private static final VertexFormat.Element UV2 = new VertexFormat.Element("UV2", 4);

    public static final VertexFormat BLOCK = new VertexFormat(List.of(POSITION, COLOR, UV0, UV2));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat(List.of(POSITION, UV0, COLOR));

    private DefaultVertexFormat() {}
}
