// Stand-in for a server level: a Level of the server with its players, its saved data and game time (kept beside its data folder), and chunks generated around players; each tick advances time, generates, then ticks entities.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ChunkSource chunkSource;
    private final DimensionType dimensionType;
    private final Path timeFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, @Nullable ChunkGenerator generator, Path dataFolder) {
        super(dimension, false, type.minY(), type.height());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.chunkSource = new ChunkSource(this, generator);
        this.dimensionType = type;
        this.timeFile = dataFolder.resolveSibling("time.txt");
        try {
            if (Files.exists(timeFile)) gameTime = Long.parseLong(Files.readString(timeFile).strip());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the game time, then the dirty saved data. */
    public void save() {
        try {
            Files.createDirectories(timeFile.getParent());
            Files.writeString(timeFile, Long.toString(gameTime));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.saveAndJoin();
    }

    public DimensionType dimensionType() { return dimensionType; }

    public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    @Override public long getSeed() { return server.getSeed(); }

    public ChunkSource getChunkSource() { return chunkSource; }

    /** Where players spawn: the block above the highest one at 0, 0 (y 64 over an empty column). */
    public BlockPos getSharedSpawnPos() {
        int y = getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        return new BlockPos(0, y > getMinY() ? y : 64, 0);
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /**
     * The registries here are always empty, while a level in the game exposes the server's full
     * registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /**
     * This only drops the player from the entity list and never marks it removed. The game's
     * method takes a removal reason and removes the player with it.
     */
    public void removePlayerImmediately(ServerPlayer player) { entities.remove(player); }

    /** One level tick: the clock, chunks around players, then the entities. */
    public void tick() {
        gameTime++;
        for (ServerPlayer p : players()) chunkSource.around(p.blockPosition());
        tickEntities();
    }
}
