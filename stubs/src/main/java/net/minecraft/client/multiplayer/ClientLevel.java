// Stand-in for the client's level: reads blocks from the server level it mirrors, keeps client copies of its entities (synced data, position, rotation, riding), gives blocks their display ticks.
package net.minecraft.client.multiplayer;

import host.Trace;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private final ServerLevel server;
    /** Server entity -> its client copy and the position and rotation last taken from it. */
    private final Map<Entity, Copy> copies = new IdentityHashMap<>();

    private static final class Copy {
        final Entity entity;
        Vec3 pos;
        float yRot, xRot;

        Copy(Entity entity) { this.entity = entity; }
    }

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.getMinY(), server.getHeight());
        this.server = server;
    }

    /** The server level this one shows. */
    public ServerLevel source() { return server; }

    public DimensionType dimensionType() { return server.dimensionType(); }

    /** The level's clocks: each counts the level's game time. */
    public ClockManager clockManager() { return clock -> this::getGameTime; }

    public interface ClockManager { ClockInstance getInstance(Holder<WorldClock> clock); }

    public interface ClockInstance { long totalTicks(); }

    /**
     * In this stub, blocks are read straight from the server level, unlike Minecraft's client
     * level, which keeps its own chunks filled from packets.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override public boolean hasChunkAt(BlockPos pos) { return server.hasChunkAt(pos); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }

    @Override public List<BlockEntity> getBlockEntities() { return server.getBlockEntities(); }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // This stub only logs the sound, unlike Minecraft, which plays it through the sound
        // manager, delayed by distance when asked.
        Trace.log("sound", sound.location() + " " + x + " " + y + " " + z);
    }

    /** The client copy of a server entity, or null. */
    public Entity copyOf(Entity serverEntity) {
        Copy c = copies.get(serverEntity);
        return c == null ? null : c.entity;
    }

    /** Takes the server level's state: its time, and each entity's new synced values, position, rotation and vehicle; the local player stands for its server player and, once placed, moves itself. */
    public void sync(Entity localPlayer, Entity serverPlayer) {
        gameTime = server.getGameTime();
        Map<Entity, Copy> live = new IdentityHashMap<>();
        for (Entity s : server.getAllEntities()) {
            if (s.isRemoved()) continue;
            Copy c = copies.get(s);
            if (c == null) {
                Entity e = s == serverPlayer ? localPlayer : s.getType().create(this, EntitySpawnReason.LOAD);
                if (e == null) continue;
                c = new Copy(e);
                e.setUUID(s.getUUID());
                e.getEntityData().assignValues(s.getEntityData().getAll());
                s.getEntityData().packDirty();
                addFreshEntity(e);
            } else {
                c.entity.getEntityData().assignValues(s.getEntityData().packDirty());
            }
            live.put(s, c);
            Entity e = c.entity;
            boolean fresh = c.pos == null;
            if (e == localPlayer && !fresh) continue;
            if (!fresh) e.setOldPosAndRot();
            // In this stub, copies jump to the new position, unlike Minecraft, where client
            // entities ease toward server positions over several ticks.
            if (!s.position().equals(c.pos)) e.setPos(c.pos = s.position());
            if (s.getYRot() != c.yRot || s.getXRot() != c.xRot) {
                e.setYRot(c.yRot = s.getYRot());
                e.setXRot(c.xRot = s.getXRot());
            }
            e.setDeltaMovement(s.getDeltaMovement());
            e.setOnGround(s.onGround());
            e.setShiftKeyDown(s.isShiftKeyDown());
            e.setSprinting(s.isSprinting());
            if (fresh) e.setOldPosAndRot();
        }
        for (Map.Entry<Entity, Copy> gone : copies.entrySet()) {
            if (!live.containsKey(gone.getKey()) && gone.getValue().entity != localPlayer) gone.getValue().entity.discard();
        }
        copies.clear();
        copies.putAll(live);
        for (Map.Entry<Entity, Copy> m : live.entrySet()) {
            Entity e = m.getValue().entity;
            Entity vehicle = m.getKey().getVehicle() == null ? null : copyOf(m.getKey().getVehicle());
            if (e.getVehicle() != vehicle) {
                if (e.isPassenger()) e.stopRiding();
                if (vehicle != null) e.startRiding(vehicle, true, false);
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** The display ticks around the player: random blocks within 16 and within 32 blocks get their animateTick. */
    public void animateTick(int x, int y, int z) {
        for (int i = 0; i < 667; i++) {
            display(x, y, z, 16);
            display(x, y, z, 32);
        }
    }

    private void display(int x, int y, int z, int range) {
        BlockPos pos = new BlockPos(x + random.nextInt(range) - random.nextInt(range), y + random.nextInt(range) - random.nextInt(range),
                z + random.nextInt(range) - random.nextInt(range));
        BlockState state = getBlockState(pos);
        // In this stub, only blocks get display ticks, unlike Minecraft, which also gives fluids
        // theirs and spawns biome ambient particles.
        if (!state.isAir()) state.getBlock().animateTick(state, this, pos, random);
    }
}
