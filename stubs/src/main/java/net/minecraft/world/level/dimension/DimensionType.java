// Stand-in for the host's dimension type: height range and clock (if it names one) of a level, read from data/<ns>/dimension_type/<path>.json.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.clock.WorldClock;

public record DimensionType(int minY, int height, Optional<Holder<WorldClock>> defaultClock) {
    /** The overworld's, for a level with no dimension data. */
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, Optional.empty());

    public static DimensionType load(Identifier id) {
        JsonObject o = readJson("data/" + id.getNamespace() + "/dimension_type/" + id.getPath() + ".json").getAsJsonObject();
        // Any default_clock value yields a fresh WorldClock, and the clock it names is never
        // looked up, unlike Minecraft's codec, which resolves the reference.
        Optional<Holder<WorldClock>> clock = o.has("default_clock") ? Optional.of(Holder.direct(new WorldClock())) : Optional.empty();
        return new DimensionType(o.get("min_y").getAsInt(), o.get("height").getAsInt(), clock);
    }

    /** A JSON file from the class path; fails when it is missing. */
    public static com.google.gson.JsonElement readJson(String path) {
        try (InputStream in = DimensionType.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing data file " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
