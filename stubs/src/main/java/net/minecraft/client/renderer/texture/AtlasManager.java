// Stand-in for the atlas manager: holds the block atlas; any other id is missing.
package net.minecraft.client.renderer.texture;

import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final TextureAtlas blocks = new TextureAtlas(AtlasIds.BLOCKS);

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        if (!id.equals(AtlasIds.BLOCKS)) throw new IllegalArgumentException("no atlas " + id);
        return blocks;
    }
}
