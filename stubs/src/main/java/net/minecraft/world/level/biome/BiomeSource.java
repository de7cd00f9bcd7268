// Stand-in for the host's biome source: decoded by "type" from dimension data; only the fixed kind exists.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

public abstract class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Codec.of(BiomeSource::toJson, BiomeSource::fromJson);

    protected abstract JsonElement toJson();

    private static BiomeSource fromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        Identifier type = Identifier.parse(o.get("type").getAsString());
        // Only fixed decodes here; the real codec also takes multi_noise, checkerboard and
        // the_end.
        if (!type.equals(Identifier.withDefaultNamespace("fixed"))) throw new IllegalArgumentException("Unknown biome source " + type);
        return new FixedBiomeSource(Biome.load(Identifier.parse(o.get("biome").getAsString())));
    }
}
