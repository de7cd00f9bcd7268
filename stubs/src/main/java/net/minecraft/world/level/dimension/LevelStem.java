// Stand-in for the host's level stem: a dimension's type and chunk generator, read from data/<ns>/dimension/<path>.json, the generator decoded through the codec registered under its "type".
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * The stem holds the dimension type itself, whereas Minecraft's level stem holds a Holder of it.
 */
public record LevelStem(DimensionType type, ChunkGenerator generator) {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");

    public static LevelStem load(Identifier id) {
        JsonObject o = DimensionType.readJson("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json").getAsJsonObject();
        JsonObject gen = o.getAsJsonObject("generator");
        Identifier kind = Identifier.parse(gen.get("type").getAsString());
        MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(kind);
        if (codec == null) throw new IllegalStateException("Unknown chunk generator " + kind + " in dimension " + id);
        ChunkGenerator generator = codec.decode(gen).getOrThrow();
        return new LevelStem(DimensionType.load(Identifier.parse(o.get("type").getAsString())), generator);
    }

    /** The ids of every data/<ns>/dimension/<path>.json on the class path (directories and jars). */
    public static List<Identifier> listed() {
        // Dimensions are found on the class path here, whereas Minecraft reads them from data
        // packs through its registries.
        TreeSet<String> paths = new TreeSet<>();
        try {
            Enumeration<URL> roots = LevelStem.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : java.util.Collections.list(jar.entries())) paths.add(e.getName());
                } else if (url.getProtocol().equals("file")) {
                    File data = new File(url.toURI());
                    walk(data, "data", paths);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list dimension data", e);
        }
        List<Identifier> ids = new ArrayList<>();
        for (String p : paths) {
            Matcher m = DIMENSION_FILE.matcher(p);
            if (m.matches()) ids.add(Identifier.fromNamespaceAndPath(m.group(1), m.group(2)));
        }
        return ids;
    }

    private static void walk(File dir, String path, TreeSet<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) walk(f, path + "/" + f.getName(), out);
            else out.add(path + "/" + f.getName());
        }
    }
}
