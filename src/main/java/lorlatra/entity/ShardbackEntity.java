/*
 * Runs a passive armoured mob whose one synced CURLED flag drives both its behaviour and its curl
 * animation. A curl starts from hurtServer after a landed hit, or from aiStep when a sprinting
 * player comes within 3.2 blocks, and both paths go through curlUp, which sets the flag and
 * extends curlTicks. aiStep counts curlTicks down on the server and clears the flag, while the
 * stroll goal, the ambient sound and the damage scaling all read curled() each time they run.
 */
package lorlatra.entity;

import lorlatra.registry.ESounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A bulky, armoured beetle. When hurt, or when a sprinting player comes close, it
 * curls into a shell that takes far less damage; hitting it while curled hurts the
 * attacker. Left alone it is harmless.
 */
public class ShardbackEntity extends PathfinderMob {
    /**
     * Synced from server to clients so both sides see the same curled state; it is only written on
     * server paths, from curlUp and the server part of aiStep.
     */
    private static final EntityDataAccessor<Boolean> CURLED =
            SynchedEntityData.defineId(ShardbackEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side countdown in ticks; it keeps decreasing below zero while a nearby player holds
     * the shell shut, and that negative overshoot caps the wait.
     */
    private int curlTicks;
    /**
     * Animation value eased towards 1 when curled and towards 0 when open.
     */
    public float curl;
    /**
     * The previous tick's curl value, kept so the two can be interpolated between ticks.
     */
    public float curlO;

    public ShardbackEntity(EntityType<? extends ShardbackEntity> type, Level level) {
        super(type, level);
        this.xpReward = 4;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURLED, false);
    }

    public boolean curled() {
        return this.entityData.get(CURLED);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Strolls only while open; canContinueToUse checks as well, so curling ends a stroll
        // already in progress.
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return !curled() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !curled() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    private void curlUp(int ticks) {
        // The sound and the navigation stop happen only on the change from open to curled, so
        // repeated hits just extend the timer.
        if (!curled()) {
            this.entityData.set(CURLED, true);
            playSound(ESounds.SHARDBACK_CURL, 1.0f, 1.0f);
            this.getNavigation().stop();
        }
        // Takes the larger value so a new request never shortens a longer one: with 120 ticks
        // left, curlUp(80) leaves 120.
        this.curlTicks = Math.max(this.curlTicks, ticks);
    }

    @Override
    public void aiStep() {
        this.curlO = this.curl;
        float target = curled() ? 1.0f : 0.0f;
        // Moves 30% of the remaining gap each tick, so from 0 it goes 0.3, 0.51, 0.657 and
        // approaches 1 without a fixed end. This runs before the client-side return, so both sides
        // animate.
        this.curl += (target - this.curl) * 0.3f;
        super.aiStep();
        if (level().isClientSide() || isDeadOrDying()) return;
        if (curled()) {
            this.getNavigation().stop();
            // Keeps vertical velocity so a curled shardback still falls, but cancels horizontal
            // drift.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            if (--this.curlTicks <= 0) {
                Player near = level().getNearestPlayer(this, 4.0);
                // Once the timer runs out, it opens only if no player is within 4 blocks, the
                // nearest one is in creative, or the count has passed -160. A player standing
                // close therefore holds it shut for at most 161 more ticks.
                if (near == null || near.isCreative() || this.curlTicks < -160) {
                    this.entityData.set(CURLED, false);
                }
            }
        } else if (tickCount % 5 == 0) {
            // Checked every fifth tick, which keeps player searches down.
            Player near = level().getNearestPlayer(this, 3.2);
            if (near != null && !near.isCreative() && !near.isSpectator() && near.isSprinting()) {
                curlUp(80);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean was = curled();
        // Uses the state from before this hit, so the hit that starts a curl lands at full
        // strength; when already curled, 10 damage becomes 1.5 before the base damage handling.
        float taken = was ? damage * 0.15f : damage;
        boolean hurt = super.hurtServer(level, source, taken);
        // Only a living direct attacker other than itself takes the 2 points of thorns damage, so
        // a hit whose direct entity is not living triggers nothing.
        if (was && source.getDirectEntity() instanceof LivingEntity striker && striker != this) {
            striker.hurtServer(level, damageSources().thorns(this), 2.0f);
            playSound(ESounds.CRYSTAL_CHIME, 1.0f, 1.3f);
        }
        if (hurt && isAlive()) {
            // The curl lasts 100 to 159 ticks.
            curlUp(100 + this.random.nextInt(60));
        }
        return hurt;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while curled.
        return curled() ? null : ESounds.SHARDBACK_AMBIENT;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ESounds.SHARDBACK_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ESounds.SHARDBACK_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ESounds.SHARDBACK_STEP, 0.4f, 1.0f);
    }
}
