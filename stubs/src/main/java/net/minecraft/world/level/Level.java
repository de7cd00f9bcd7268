// Stand-in for Level: block states stored by chunk section, block entities, an entity list ticked in order; sounds and level events recorded via host.Trace.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import host.Trace;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minY, height;
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final Map<Long, BlockState[][]> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private int updateDepth;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minY, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    @Override public int getMinY() { return minY; }
    @Override public int getHeight() { return height; }
    public long getGameTime() { return gameTime; }
    @Override public RandomSource getRandom() { return random; }

    // — chunks —
    private static long key(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xffffffffL); }

    public boolean hasChunk(int cx, int cz) { return chunks.containsKey(key(cx, cz)); }
    @Override public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    /** Makes an empty chunk at the chunk coordinates if none is there. */
    public void createChunk(int cx, int cz) {
        chunks.computeIfAbsent(key(cx, cz), k -> new BlockState[(height + 15) >> 4][]);
    }

    /** Takes a generated chunk's blocks as they are, without updates; entity blocks get their block entity. */
    public void loadChunk(ChunkAccess chunk) {
        int cx = chunk.getPos().x(), cz = chunk.getPos().z();
        createChunk(cx, cz);
        for (int y = minY; y < minY + height; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    BlockPos at = new BlockPos((cx << 4) + x, y, (cz << 4) + z);
                    BlockState s = chunk.getBlockState(at);
                    if (!s.isAir()) {
                        store(at, s);
                        placeBlockEntity(at, s);
                    }
                }
            }
        }
    }

    private void store(BlockPos pos, BlockState state) {
        createChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState[][] sections = chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        int y = pos.getY() - minY;
        BlockState[] section = sections[y >> 4];
        if (section == null) {
            if (state.isAir()) return;
            section = sections[y >> 4] = new BlockState[4096];
        }
        section[((y & 15) << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15)] = state;
    }

    // — blocks —
    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY() - minY;
        if (y < 0 || y >= height) return Blocks.AIR.defaultBlockState();
        BlockState[][] sections = chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        BlockState[] section = sections == null ? null : sections[y >> 4];
        BlockState s = section == null ? null : section[((y & 15) << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        store(pos, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity be = blockEntities.remove(pos);
            if (be != null) be.setRemoved();
        }
        placeBlockEntity(pos, state);
        onBlockChanged(pos, old, state, flags);
        // Only neighbour shape updates run here, in Direction.values() order (down, up, north,
        // south, west, east), where the game goes west, east, north, south, down, up; the game's
        // flag-1 neighbour-changed calls are absent.
        if ((flags & 16) == 0 && updateDepth < 512) {
            updateDepth++;
            try {
                for (Direction d : Direction.values()) {
                    BlockPos n = pos.relative(d);
                    BlockState ns = getBlockState(n);
                    if (ns.isAir()) continue;
                    BlockState updated = ns.updateShape(this, n, d.getOpposite(), pos, state);
                    if (updated == ns) continue;
                    if (updated.isAir()) destroyBlock(n, true);
                    else setBlock(n, updated, flags);
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    /** Called after every change of a stored state; a server level tells its clients. */
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now, int flags) {}

    private void placeBlockEntity(BlockPos pos, BlockState state) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) {
            be.setLevel(this);
            blockEntities.put(pos, be);
        }
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public List<BlockEntity> getBlockEntities() { return new ArrayList<>(blockEntities.values()); }

    /**
     * Always plain air with flags 3; the game leaves the position's fluid behind and adds the
     * moving flag when isMoving is set.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Breaks the block: the break event (particles and the block's break sound), air, then the block's destroy hook. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Data is always 0 here, where the game passes the broken state's id; dropBlock and
        // breaker are ignored, so nothing drops, and a waterlogged block leaves air rather than
        // its water.
        levelEvent(null, 2001, pos, 0);
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        state.getBlock().destroy(this, pos, state);
        return true;
    }

    /** Sky: 15 under open sky, else 0. Block: the light the block itself gives. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is only the block's own emission, never spread from nearby sources by a
        // light engine as in the game.
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        for (BlockPos p = pos.above(); p.getY() < minY + height; p = p.above()) {
            if (getBlockState(p).isSolidRender()) return 0;
        }
        return 15;
    }

    /** One above the highest block that stops motion (or holds fluid); leaves skipped for the NO_LEAVES kind. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = minY + height - 1; y >= minY; y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            if (type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && s.getBlock() instanceof LeavesBlock) continue;
            boolean counts = switch (type) {
                case WORLD_SURFACE_WG -> !s.isAir();
                // Every type but WORLD_SURFACE_WG lands here, so WORLD_SURFACE and OCEAN_FLOOR
                // also count fluids, unlike the game, where the first counts any non-air block and
                // the second only motion-blocking ones.
                default -> s.blocksMotion() || !s.getFluidState().isEmpty();
            };
            if (counts) return y + 1;
        }
        return minY;
    }

    /**
     * Fixed, whereas the game's value follows the difficulty setting, world age, time spent in the
     * chunk and moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(1.5f); }

    // — entities —
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    /** Drops removed entities, then ticks the rest in the order they were added. */
    public void tickEntities() {
        entities.removeIf(Entity::isRemoved);
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && !e.isPassenger()) tickNonPassenger(e);
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** One entity's tick (keeping its last place for lerping), then its passengers' ride ticks. */
    public void tickNonPassenger(Entity e) {
        e.setOldPosAndRot();
        e.tickCount++;
        if (e.isPassenger()) e.rideTick(); else e.tick();
        for (Entity p : e.getPassengers()) if (!p.isRemoved() && p.getVehicle() == e) tickNonPassenger(p);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public @Nullable Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p == from || p.isSpectator()) continue;
            double d = p.distanceToSqr(from);
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    /** Shapes of other entities an entity would bump into: none here. */
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) { return List.of(); }

    /** The collision shapes of the blocks that reach into the box, placed in the world. */
    public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.minX) - 1, x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ) - 1, z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = getBlockState(p);
            if (s.isAir()) continue;
            VoxelShape shape = s.getCollisionShape(this, p);
            if (shape.isEmpty()) continue;
            VoxelShape placed = shape.move(x, y, z);
            if (placed.toAabbs().stream().anyMatch(b -> b.intersects(box))) out.add(placed);
        }
        return out;
    }

    public boolean noBlockCollision(@Nullable Entity entity, AABB box) { return getBlockCollisions(entity, box).isEmpty(); }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        return noBlockCollision(entity, box) && getEntityCollisions(entity, box).isEmpty();
    }

    // — sounds and events —
    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logged; no player hears it and except is ignored.
        Trace.log("sound", sound.location() + " " + x + " " + y + " " + z);
    }

    /** A sound only this side hears; a server level has no listener, a client level overrides it. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    /** 2001 = a block broke at pos (the client shows its particles and plays its break sound). */
    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
        Trace.log("levelEvent", type + " " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + data);
    }
}
