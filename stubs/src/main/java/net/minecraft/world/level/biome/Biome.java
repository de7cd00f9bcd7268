// Stand-in for the host's biome: an id whose data file data/<ns>/worldgen/biome/<path>.json must exist.
package net.minecraft.world.level.biome;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.DimensionType;

public class Biome {
    public final Identifier id;

    private Biome(Identifier id) { this.id = id; }

    public static Biome load(Identifier id) {
        DimensionType.readJson("data/" + id.getNamespace() + "/worldgen/biome/" + id.getPath() + ".json");
        return new Biome(id);
    }
}
