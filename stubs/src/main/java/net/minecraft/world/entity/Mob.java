// Stand-in for the game's Mob: goals and navigation run on the server each tick, ambient sounds, spawn finishing.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    protected final PathNavigation navigation;
    public int xpReward;
    public int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }

    @Override
    protected void serverAiStep() {
        // Only goals and navigation run here. The game's mob also ticks its target selector,
        // sensing, and move, look and jump controls, and runs its goal selector fully only every
        // other tick.
        goalSelector.tick();
        navigation.tick();
        customServerAiStep((ServerLevel) level());
    }

    protected void customServerAiStep(ServerLevel level) {}

    /** Mobs walk by their speed: setting it also sets the forward input. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        // Forward input here is 1 for any positive speed, whereas the game's mob sets it to the
        // speed itself.
        setZza(speed > 0 ? 1 : 0);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && !level().isClientSide() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    protected SoundEvent getAmbientSound() { return null; }

    public int getAmbientSoundInterval() { return 80; }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, 1.0f, 1.0f);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        SpawnGroupData groupData) {
        // The group data is returned untouched here. The game's mob also adds a random
        // follow-range bonus and may make the mob left-handed.
        return groupData;
    }

    public boolean removeWhenFarAway(double distanceSqr) { return true; }
}
