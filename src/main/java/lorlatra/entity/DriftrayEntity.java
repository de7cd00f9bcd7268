package lorlatra.entity;

import lorlatra.registry.ESounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A flying mob that circles slowly around an anchor point. When hit it darts
 * away from the attacker and later settles onto a new anchor where its run ends.
 *
 * <p>Movement goes through real entity velocities, so it replicates smoothly to
 * the client. It takes no fall damage and cannot be pushed.
 */
public class DriftrayEntity extends Mob {

    private static final EntityDataAccessor<Float> BANK =
            SynchedEntityData.defineId(DriftrayEntity.class, EntityDataSerializers.FLOAT);

    /* server behaviour state */
    private double ax, ay, az;       // the anchor it circles around
    private float radius = 14f;
    private float angle;
    private float turn = 1f;
    private boolean anchored;
    private boolean bumped;          // was touching a block after the last tick's move
    private int bolt;                // >0 = darting away after a hit

    /* client render smoothing */
    public float bank, bankO;

    public DriftrayEntity(EntityType<? extends DriftrayEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(BANK, 0f);
    }

    /** Server: re-root the circling at a fresh anchor. */
    private void anchor(double x, double y, double z) {
        // The anchor height is clamped to 50–270. The radius is 10–22 with a random circling
        // direction.
        this.ax = x; this.ay = Math.max(50, Math.min(270, y)); this.az = z;
        this.radius = 10 + random.nextFloat() * 12;
        this.turn = random.nextBoolean() ? 1f : -1f;
        // The angle starts from the current position, so the orbit picks up where the mob is
        // instead of jumping.
        this.angle = (float) Math.atan2(this.getZ() - z, this.getX() - x);
        this.anchored = true;
    }

    @Override
    public void aiStep() {
        bankO = bank;

        if (this.level().isClientSide()) {
            // The client only eases toward the synced bank, 30% of the gap per tick. The vanilla
            // step still moves it.
            bank += (this.entityData.get(BANK) - bank) * 0.30f;
            super.aiStep();
            return;
        }

        if (!anchored) anchor(this.getX() + random.nextGaussian() * 6, this.getY(), this.getZ() + random.nextGaussian() * 6);

        if (!this.isDeadOrDying()) {
            // The speed is picked before the countdown, so the last bolt tick still runs fast.
            float speed = bolt > 0 ? 0.42f : 0.15f;
            if (bolt > 0 && --bolt == 0) {
                // it settles onto a NEW anchor where it finished its run
                anchor(this.getX(), this.getY() + 6, this.getZ());
            }

            // The arc length per tick equals the speed. At 0.15 and radius 14 that is about 0.011
            // rad, roughly 590 ticks per lap.
            angle += turn * speed / radius;
            double tx = ax + Math.cos(angle) * radius;
            double tz = az + Math.sin(angle) * radius;
            // It bobs ±5 blocks with a period of about 480 ticks. The id offsets the phase.
            double ty = ay + Math.sin(tickCount * 0.013 + this.getId()) * 5;

            Vec3 want = new Vec3(tx - this.getX(), ty - this.getY(), tz - this.getZ());
            double len = want.length();
            // The step is capped at speed and never overshoots a close target. Below 0.001 it
            // stops.
            if (len > 0.001) want = want.scale(Math.min(speed, len) / len); else want = Vec3.ZERO;

            // ease toward the target rather than snap to it
            Vec3 v = this.getDeltaMovement().lerp(want, 0.12);
            this.setDeltaMovement(v);
            this.move(MoverType.SELF, v);
            // On a bump it reverses the circling and lifts the anchor 2 blocks, up to the 270 cap;
            // staying in touch is not a new bump.
            if ((this.horizontalCollision || this.verticalCollision) && !bumped) {
                turn = -turn;
                ay = Math.min(270, ay + 2);
            }
            bumped = this.horizontalCollision || this.verticalCollision;

            // turn toward the way it is going, bank into the turn
            if (v.horizontalDistanceSqr() > 1.0e-5) {
                // Minecraft yaw from the velocity. Turning is capped at 6° per tick.
                float des = (float) Math.toDegrees(Math.atan2(-v.x, v.z));
                float d = Mth.wrapDegrees(des - this.getYRot());
                this.setYRot(this.getYRot() + Math.max(-6f, Math.min(6f, d)));
                this.yBodyRot = this.getYRot();
                this.yHeadRot = this.getYRot();
                // The bank follows the yaw error, clamped to ±0.6, plus a 0.12 lean toward the
                // circling side.
                entityData.set(BANK, Math.max(-0.6f, Math.min(0.6f, d * 0.09f)) + turn * 0.12f);
            }
            // The 0.02 floor keeps the pitch finite when moving straight up or down. The pitch is
            // damped to 60%.
            this.setXRot((float) Math.toDegrees(-Math.atan2(v.y, Math.max(0.02, v.horizontalDistance()))) * 0.6f);

            if (tickCount % 46 == 0) {
                playSound(ESounds.DRIFTRAY_FLAP, 0.5f, 0.9f + random.nextFloat() * 0.2f);
            }
        }

        // the movement tick does nothing: we move ourselves
        this.setZza(0); this.setXxa(0);
        // The server skips the vanilla step, so the mob's server AI is run directly here.
        if (this.level() instanceof ServerLevel sl) this.customServerAiStep(sl);
        playAmbient();
    }

    private void playAmbient() {
        if (!isAlive()) return;
        // The chance per tick is ambientSoundTime/1000. The reset to -260 gives at least 260
        // silent ticks.
        if (random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -260;
            playAmbientSound();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Damage with no causing entity doesn't trigger the dart.
        if (hurt && source.getEntity() != null) {
            // dart away from the attacker toward a far anchor
            Vec3 away = this.position().subtract(source.getEntity().position()).normalize();
            // The new anchor is 30 blocks directly away and 8 up. Bolt holds 0.42 speed for 70
            // ticks, then re-anchors 6 above wherever it ended.
            anchor(this.getX() + away.x * 30, this.getY() + 8, this.getZ() + away.z * 30);
            radius = 6;          // a tight scramble around it
            bolt = 70;
        }
        return hurt;
    }

    @Override public boolean causeFallDamage(double f, float m, DamageSource s) { return false; }
    @Override protected void checkFallDamage(double y, boolean g, BlockState s, BlockPos p) { }
    @Override public boolean isPushable() { return false; }

    @Override protected SoundEvent getAmbientSound() { return ESounds.DRIFTRAY_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ESounds.DRIFTRAY_HURT; }
    @Override protected SoundEvent getDeathSound() { return ESounds.DRIFTRAY_DEATH; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Radius, direction and angle are not stored. They are rebuilt on load or at the next
        // anchor.
        out.putDouble("AnchorX", ax);
        out.putDouble("AnchorY", ay);
        out.putDouble("AnchorZ", az);
        out.putBoolean("Anchored", anchored);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // Missing keys default to the current position. With Anchored false, the next tick picks a
        // random anchor nearby.
        ax = in.getDoubleOr("AnchorX", this.getX());
        ay = in.getDoubleOr("AnchorY", this.getY());
        az = in.getDoubleOr("AnchorZ", this.getZ());
        anchored = in.getBooleanOr("Anchored", false);
        angle = (float) Math.atan2(this.getZ() - az, this.getX() - ax);
    }
}
