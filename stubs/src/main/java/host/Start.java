// Stand-in for the loader's start, shared by the launcher and the tests: reads fabric.mod.json, calls the main entrypoints, reads the damage types, creates the server and its levels, the client and its entrypoints, and joins the player "Dev".
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.mojang.serialization.JsonOps;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public final class Start {
    /** The world seed every start uses. */
    public static final long SEED = 20240611L;
    private static Start instance;

    public final MinecraftServer server;
    public final Minecraft client;
    public ServerPlayer player;
    /** The entrypoints that ran to their end, as "main lorlatra.Lorlatra". */
    public final List<String> entrypoints = new ArrayList<>();

    /** The one start: made on the first call. The world folder is the system property host.world, or a fresh temporary folder. */
    public static synchronized Start get() {
        if (instance == null) instance = new Start();
        return instance;
    }

    private Start() {
        JsonObject mod = readModJson();
        JsonObject declared = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
        Path world = worldFolder();
        server = new MinecraftServer(world, SEED);
        call(declared, "main", ModInitializer.class, ModInitializer::onInitialize);

        // the data-driven entries the mod ships: damage types
        for (String file : dataFiles("damage_type")) {
            Identifier id = Identifier.parse(file);
            JsonElement json = DimensionType.readJson("data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json");
            Registry.register(Registry.<DamageType>of(Registries.DAMAGE_TYPE), id, DamageType.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        }
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, DimensionType.OVERWORLD, null, world.resolve("data")));
        for (Identifier id : LevelStem.listed()) {
            LevelStem stem = LevelStem.load(id);
            Path data = world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
            server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id), stem.type(), stem.generator(), data));
        }
        server.registerCommands();

        client = new Minecraft();
        call(declared, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        player = join("Dev");
        client.join(player);
    }

    private static JsonObject readModJson() {
        // Only the first fabric.mod.json found on the class path is read, where Fabric Loader
        // reads the metadata of every mod it finds.
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path worldFolder() {
        try {
            String named = System.getProperty("host.world");
            Path dir = named != null ? Path.of(named) : Files.createTempDirectory("lorlatra-world");
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes and calls each entrypoint of the kind; one whose class is not in the build is reported and skipped. */
    private <T> void call(JsonObject declared, String kind, Class<T> type, Consumer<T> run) {
        JsonArray names = declared.has(kind) ? declared.getAsJsonArray(kind) : new JsonArray();
        for (JsonElement e : names) {
            // An object entry gives only its value here; its adapter is ignored, unlike Fabric
            // Loader, which picks the language adapter that entry names.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            Object made;
            try {
                // The name must be a class with a no-argument constructor, unlike Fabric Loader,
                // whose default adapter also accepts Class::field and Class::method references.
                made = Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException ex) {
                // Fabric Loader fails the launch when an entrypoint class cannot be loaded, where
                // this stub prints a line and goes on to the next entrypoint.
                System.out.println("The " + kind + " entrypoint " + name + " is not in the build; skipped.");
                continue;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot make the " + kind + " entrypoint " + name, ex);
            }
            run.accept(type.cast(made));
            entrypoints.add(kind + " " + name);
            Trace.log("entrypoint", kind + " " + name);
        }
    }

    /** The ids (namespace:path) of every data/<ns>/<folder>/<path>.json on the class path, in directories and jars. */
    private static List<String> dataFiles(String folder) {
        Pattern file = Pattern.compile("data/([^/]+)/" + folder + "/(.+)\\.json");
        List<String> ids = new ArrayList<>();
        try {
            for (URL root : Collections.list(Start.class.getClassLoader().getResources("data"))) {
                List<String> paths = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    for (JarEntry e : Collections.list(((JarURLConnection) root.openConnection()).getJarFile().entries())) paths.add(e.getName());
                } else {
                    Path dir = Path.of(root.toURI());
                    try (var walk = Files.walk(dir)) {
                        walk.forEach(f -> paths.add("data/" + dir.relativize(f).toString().replace('\\', '/')));
                    }
                }
                for (String p : paths) {
                    Matcher m = file.matcher(p);
                    if (m.matches()) ids.add(m.group(1) + ":" + m.group(2));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list data/*/" + folder, e);
        }
        return ids;
    }

    /** A player joins the server in the overworld at its spawn. */
    public ServerPlayer join(String name) {
        ServerLevel overworld = server.overworld();
        ServerPlayer p = new ServerPlayer(server, overworld, name);
        p.setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        BlockPos spawn = overworld.getSharedSpawnPos();
        p.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** Ticks the server, then the client, n times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // The client asks to respawn once its player has lain dead for a second.
            if (player.isDeadOrDying() && player.deathTime >= 20) {
                player = server.getPlayerList().respawn(player);
                client.join(player);
            }
            client.tick();
        }
    }

    /** Runs a line as a server command from the console; returns the replies. */
    public String command(String line) {
        return server.runCommand(line);
    }

    /** The lorlatra:lorlatra level. */
    public ServerLevel lorlatra() {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("lorlatra", "lorlatra")));
    }
}
