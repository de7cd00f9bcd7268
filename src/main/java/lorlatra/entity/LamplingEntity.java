/*
 * A mob with vanilla goals for floating, strolling and looking, plus one behaviour of its own in
 * aiStep: a chirp when a player is near, throttled by happyCooldown. The cooldown counts down once
 * per server tick. The nearest-player search runs only on every tenth tick while the cooldown is
 * zero. Other sounds come from ESounds through the standard sound hooks, and happyCooldown is not
 * saved, so it is 0 after loading.
 */
package lorlatra.entity;

import lorlatra.registry.ESounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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
 * A small glowing creature of the island surfaces. It wanders and looks about, and
 * chirps happily when a player comes close.
 */
public class LamplingEntity extends PathfinderMob {
    /** Ticks until it may chirp happily again. */
    private int happyCooldown;

    public LamplingEntity(EntityType<? extends LamplingEntity> type, Level level) {
        super(type, level);
        // Killing it gives 1 experience.
        this.xpReward = 1;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals conflict: floating comes first, then strolling,
        // then the two looking goals.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The chirp logic runs only on the server, and a dying lampling stops counting and
        // chirping.
        if (level().isClientSide() || isDeadOrDying()) return;
        if (happyCooldown > 0) happyCooldown--;
        // A player within 3 blocks gets a happy chirp, at most once every 200 ticks.
        if (happyCooldown <= 0 && tickCount % 10 == 0) {
            Player near = level().getNearestPlayer(this, 3.0);
            if (near != null && !near.isSpectator()) {
                // The pitch varies randomly between 0.9 and 1.1.
                playSound(ESounds.LAMPLING_HAPPY, 1.0f, 1.0f + (random.nextFloat() - 0.5f) * 0.2f);
                happyCooldown = 200;
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ESounds.LAMPLING_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ESounds.LAMPLING_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ESounds.LAMPLING_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps are quiet, at 0.3 volume, and ignore the block being walked on.
        playSound(ESounds.LAMPLING_STEP, 0.3f, 1.0f);
    }
}
