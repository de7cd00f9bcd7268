// Stand-in for the host's tag key; membership is read from data/<ns>/tags/<registry>/<path>.json on the class path.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> CACHE = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** True if the value's id is listed in this tag (or in a tag it names with '#'). */
    public boolean contains(T value) {
        Identifier id = Registry.<T>of(registry).getKey(value);
        return id != null && ids().contains(id);
    }

    /** Every id in this tag, nested tags expanded. */
    public Set<Identifier> ids() {
        Set<Identifier> cached = CACHE.get(this);
        if (cached != null) return cached;
        Set<Identifier> out = new LinkedHashSet<>();
        // The game's TagKey holds no members, since tag contents are bound to registry entries
        // when data loads, whereas this stub reads every matching file on the class path itself
        // and caches the result for good.
        String file = "data/" + location.getNamespace() + "/tags/" + registry.identifier().getPath() + "/" + location.getPath() + ".json";
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    var json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String s = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (s.startsWith("#")) out.addAll(new TagKey<>(registry, Identifier.parse(s.substring(1))).ids());
                        else out.add(Identifier.parse(s));
                    }
                }
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Cannot read tag " + file, ex);
        }
        Set<Identifier> result = Collections.unmodifiableSet(out);
        CACHE.put(this, result);
        return result;
    }
}
