// Stand-in for the game's Entity: position and box, moves with box collision against blocks, riding, synched data, save.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements AttachmentTarget, SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean noPhysics;
    public boolean horizontalCollision, verticalCollision;
    /** Set when the server changed the velocity and clients must be told. */
    public boolean syncVelocity;
    public double fallDistance;
    public double xo, yo, zo;
    public float yRotO;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround, noGravity, removed, shiftKeyDown, sprinting;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private double walked, nextStep = 1;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }

    /* ---------------- position, rotation, box ---------------- */

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public double getEyeY() { return y + dimensions.eyeHeight(); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    /** The block the entity stands on. */
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity and its rotation at once, with no movement between the old and new place. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
        resetFallDistance();
        for (Entity p : passengers) positionRider(p);
    }

    /** Called by the level before each tick, so partial-tick reads lerp from the last tick. */
    public void setOldPosAndRot() {
        xo = x; yo = y; zo = z;
        yRotO = yRot;
    }

    public float getYRot() { return yRot; }
    public float getYRot(float partialTick) { return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        this.dimensions = getDimensions(Pose.STANDING);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }

    /* ---------------- motion ---------------- */

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }
    public void addDeltaMovement(Vec3 v) { this.deltaMovement = deltaMovement.add(v); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { this.fallDistance = 0; }

    /** Whether this side moves the entity itself (the server does, but for its players, whom their clients move; clients mirror the rest). */
    public boolean canSimulateMovement() { return level != null && !level.isClientSide(); }

    /** Moves by the given amount, stopped by block boxes and what the level adds, then lands and steps. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        movement = maybeBackOffFromEdge(movement, type);
        Vec3 moved = collide(movement);
        if (moved.lengthSqr() > 1.0E-14) setPos(x + moved.x, y + moved.y, z + moved.z);
        boolean xc = Math.abs(movement.x - moved.x) > 1.0E-5, zc = Math.abs(movement.z - moved.z) > 1.0E-5;
        horizontalCollision = xc || zc;
        verticalCollision = movement.y != moved.y;
        setOnGround(verticalCollision && movement.y < 0);
        BlockPos on = getOnPos();
        BlockState state = level.getBlockState(on);
        checkFallDamage(moved.y, onGround, state, on);
        if (removed) return;
        if (horizontalCollision) setDeltaMovement(xc ? 0 : deltaMovement.x, deltaMovement.y, zc ? 0 : deltaMovement.z);
        if (verticalCollision) state.getBlock().updateEntityMovementAfterFallOn(level, this);
        float f = level.getBlockState(blockPosition()).getBlock().getSpeedFactor();
        if (f == 1.0f) f = state.getBlock().getSpeedFactor();
        if (f != 1.0f) setDeltaMovement(deltaMovement.x * f, deltaMovement.y, deltaMovement.z * f);
        if (onGround && !state.isAir()) {
            walked += moved.horizontalDistance();
            if (walked > nextStep) {
                nextStep = walked + 1;
                playStepSound(on, state);
            }
        }
    }

    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) { return movement; }

    public float maxUpStep() { return 0.0f; }

    /** The allowed part of a move: block boxes, plus the level's entity collisions, step-up onto low rises. */
    private Vec3 collide(Vec3 movement) {
        AABB aabb = this.getBoundingBox();
        List<VoxelShape> shapes = this.level().getEntityCollisions(this, aabb.expandTowards(movement));
        Vec3 moved = movement.lengthSqr() == 0.0 ? movement : collideWith(movement, aabb, shapes);
        boolean sideways = movement.x != moved.x || movement.z != moved.z;
        float step = maxUpStep();
        if (step > 0 && sideways && (onGround || (movement.y < 0 && moved.y != movement.y))) {
            Vec3 rise = collideWith(new Vec3(0, step, 0), aabb, shapes);
            AABB up = aabb.move(rise);
            Vec3 across = collideWith(new Vec3(movement.x, 0, movement.z), up, shapes);
            Vec3 drop = collideWith(new Vec3(0, -rise.y + Math.min(movement.y, 0), 0), up.move(across), shapes);
            Vec3 stepped = new Vec3(across.x, rise.y + drop.y, across.z);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1.0E-7) moved = stepped;
        }
        return moved;
    }

    /** The boxes that stop a move of box by m: the blocks it sweeps through and the given shapes. */
    private Vec3 collideWith(Vec3 m, AABB box, List<VoxelShape> extra) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape s : extra) boxes.addAll(s.toAabbs());
        for (VoxelShape s : level.getBlockCollisions(this, box.expandTowards(m))) boxes.addAll(s.toAabbs());
        double dx = m.x, dy = m.y, dz = m.z;
        if (dy != 0) { dy = clip(1, box, boxes, dy); box = box.move(0, dy, 0); }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0) { dz = clip(2, box, boxes, dz); box = box.move(0, 0, dz); }
        if (dx != 0) { dx = clip(0, box, boxes, dx); box = box.move(dx, 0, 0); }
        if (!zFirst && dz != 0) dz = clip(2, box, boxes, dz);
        return new Vec3(dx, dy, dz);
    }

    private static double lo(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double hi(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    /** How far box may go along axis (up to d) before touching one of the boxes. */
    private static double clip(int axis, AABB box, List<AABB> boxes, double d) {
        for (AABB o : boxes) {
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && (hi(o, a) <= lo(box, a) + 1.0E-7 || lo(o, a) >= hi(box, a) - 1.0E-7)) overlaps = false;
            }
            if (!overlaps) continue;
            if (d > 0 && lo(o, axis) >= hi(box, axis) - 1.0E-7) d = Math.min(d, Math.max(0, lo(o, axis) - hi(box, axis)));
            else if (d < 0 && hi(o, axis) <= lo(box, axis) + 1.0E-7) d = Math.max(d, Math.min(0, hi(o, axis) - lo(box, axis)));
        }
        return d;
    }

    /** Adds the fall while in the air; on landing, the block takes the fall (which asks causeFallDamage). */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0) state.getBlock().fallOn(level, state, pos, this, fallDistance);
            resetFallDistance();
        } else if (y < 0) {
            fallDistance -= y;
        }
    }

    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {}

    /* ---------------- ticking and removal ---------------- */

    public void tick() {
        baseTick();
        checkInsideBlocks();
    }

    /** Tells each block the entity's box is inside of (a portal, say); stops if that moved it to another level. */
    protected void checkInsideBlocks() {
        if (level == null || level.isClientSide()) return;
        Level at = level;
        AABB b = getBoundingBox();
        for (int bx = Mth.floor(b.minX + 1.0E-7); bx <= Mth.floor(b.maxX - 1.0E-7); bx++)
            for (int by = Mth.floor(b.minY + 1.0E-7); by <= Mth.floor(b.maxY - 1.0E-7); by++)
                for (int bz = Mth.floor(b.minZ + 1.0E-7); bz <= Mth.floor(b.maxZ - 1.0E-7); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    at.getBlockState(p).entityInside(at, p, this);
                    if (level != at || removed) return;
                }
    }

    public void baseTick() {}

    /** A passenger's tick: it sits still on its vehicle. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public boolean isRemoved() { return removed; }

    public void discard() { setRemoved(); }

    /** Leaves the level: riders get off; the level drops removed entities from its list. */
    protected void setRemoved() {
        removed = true;
        ejectPassengers();
        removeVehicle();
    }

    public boolean isAlive() { return !removed; }

    public boolean shouldBeSaved() { return !removed && type.canSerialize(); }

    /* ---------------- damage ---------------- */

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    /**
     * This stub always returns the shared fixed set, whereas the game's entity asks its level for
     * that level's damage sources.
     */
    public DamageSources damageSources() { return DamageSources.INSTANCE; }

    public void clearFire() {}
    public boolean isInWater() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isPickable(); }
    public boolean isPushable() { return false; }
    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }

    /** Pushes this entity away from another by a little. */
    public void push(Entity other) {
        double dx = x - other.x, dz = z - other.z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        // Only this entity is moved in this stub, while the game's push also pushes the other
        // entity the opposite way and skips either one that is not pushable or carries riders.
        double f = Math.min(1.0, 1.0 / d) * 0.05 / d;
        deltaMovement = deltaMovement.add(dx * f, 0, dz * f);
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    /* ---------------- riding ---------------- */

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }

    /**
     * sendEvent is never read in this stub, while the game uses it to fire the mount game event
     * and triggers.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() { removeVehicle(); }

    /** Gets off: a living rider is put where the vehicle says. */
    public void removeVehicle() {
        Entity v = vehicle;
        if (v == null) return;
        vehicle = null;
        v.passengers.remove(this);
        if (this instanceof LivingEntity le) {
            Vec3 at = v.getDismountLocationForPassenger(le);
            snapTo(at.x, at.y, at.z, yRot, xRot);
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public void positionRider(Entity passenger) {
        Vec3 at = getPassengerAttachmentPoint(passenger, dimensions, 1.0f);
        passenger.setPos(x + at.x, y + at.y, z + at.z);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, bb.maxY, z);
    }

    /* ---------------- sound ---------------- */

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /** Heard around the entity; the server side plays it to the level. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no isSilent check here, whereas the game's Entity plays nothing for a silent
        // entity.
        if (sound != null && !level.isClientSide()) level.playSound((Player) null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    /* ---------------- save ---------------- */

    /** Writes position, motion, rotation and the entity's own data. */
    public void saveWithoutId(ValueOutput out) {
        // Only position, rotation and OnGround are written here, under these keys, while the game
        // writes Pos, Motion and Rotation lists plus the UUID, fall distance, fire, air and more,
        // and load reads them back.
        out.putDouble("X", x);
        out.putDouble("Y", y);
        out.putDouble("Z", z);
        out.putDouble("YRot", yRot);
        out.putDouble("XRot", xRot);
        out.putBoolean("OnGround", onGround);
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        snapTo(in.getDoubleOr("X", x), in.getDoubleOr("Y", y), in.getDoubleOr("Z", z),
                (float) in.getDoubleOr("YRot", yRot), (float) in.getDoubleOr("XRot", xRot));
        onGround = in.getBooleanOr("OnGround", false);
        readAdditionalSaveData(in);
    }

    protected abstract void readAdditionalSaveData(ValueInput in);

    protected abstract void addAdditionalSaveData(ValueOutput out);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + type + " at " + x + ", " + y + ", " + z + "]";
    }
}
