// Stand-in for a texture atlas: each sprite asked for gets the next 16x16 cell of a 1024x1024 sheet.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    private static final int CELLS = 64;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier id) {
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        // A name that was never stitched gets a fresh cell here, where the game hands back its
        // missing sprite.
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            float u = (i % CELLS) / (float) CELLS, v = (i / CELLS) / (float) CELLS;
            return new TextureAtlasSprite(n, u, v, u + 1f / CELLS, v + 1f / CELLS);
        });
    }
}
