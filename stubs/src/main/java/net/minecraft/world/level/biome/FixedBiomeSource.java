// Stand-in for the host's fixed biome source: one biome everywhere.
package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FixedBiomeSource extends BiomeSource {
    public final Biome biome;

    public FixedBiomeSource(Biome biome) { this.biome = biome; }

    @Override
    protected JsonElement toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "minecraft:fixed");
        o.addProperty("biome", biome.id.toString());
        return o;
    }
}
