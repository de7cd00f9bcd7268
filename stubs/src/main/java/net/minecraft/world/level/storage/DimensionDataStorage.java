// Stand-in for a level's data storage: saved data by type, loaded through its codec from <folder>/<namespace>/<path>.json or made fresh, and written back when dirty.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            Path f = file(type);
            try {
                // Reads JSON, whereas Minecraft keeps each saved data in a compressed NBT .dat
                // file.
                data = Files.exists(f)
                        ? type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(f))).getOrThrow()
                        : type.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(type, data);
        }
        return data;
    }

    /** Writes every dirty data through its codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            SavedDataType type = e.getKey();
            Path f = file(type);
            try {
                Files.createDirectories(f.getParent());
                // Writes at once on this thread, unlike Minecraft's save, which runs
                // asynchronously and then waits.
                Files.writeString(f, type.codec().encodeStart(JsonOps.INSTANCE, e.getValue()).getOrThrow().toString());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
