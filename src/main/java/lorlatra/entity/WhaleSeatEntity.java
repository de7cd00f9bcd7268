/*
 * Keeps a rideable seat pinned to a point on the whale by reading WhaleDeck.view each tick and
 * mapping fixed deck coordinates to world space through its now() transform. The seat discards
 * itself on the server as soon as there is no view or the story is not STORY_FREED. It is never
 * saved, so it exists only while something spawns it in that state. Riding goes through interact,
 * canAddPassenger and getDismountLocationForPassenger, and the last of these uses the same
 * transform for the exit point.
 */
package lorlatra.entity;

import lorlatra.whale.DeckBound;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhaleFight;
import lorlatra.whale.WhaleState;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A seat on the whale's back, kept in place while the story is at stage 2 and
 * removed otherwise. A dismount puts the rider back on the deck.
 */
public class WhaleSeatEntity extends Entity implements DeckBound {

    public WhaleSeatEntity(EntityType<? extends WhaleSeatEntity> type, Level level) {
        super(type, level);
        // No physics or gravity, so the position set in tick is the only thing that moves it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        WhaleDeck.View v = WhaleDeck.view(level());
        if (v == null || v.state().story != WhaleState.STORY_FREED) {
            if (!level().isClientSide()) {
                // Only the server removes it; the client just skips positioning and waits for the
                // removal to arrive.
                discard();
            }
            return;
        }
        double[] w = v.now().toWorld(WhaleFight.SEAT_X, WhaleFight.SEAT_Y, WhaleFight.SEAT_Z, new double[3]);
        setPos(w[0], w[1], w[2]);
        // The whale's yaw is in radians; it is converted to degrees and given a 90 degree offset.
        setYRot((float) Math.toDegrees(v.now().yaw) - 90.0f);
    }

    @Override
    public boolean isPickable() {
        // Pickable only while empty, so an occupied seat cannot be targeted.
        return !isVehicle();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (isVehicle()) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide()) {
            // Riding starts on the server only, yet SUCCESS is returned on both sides so the
            // client also treats the click as handled.
            player.startRiding(this);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, 0.32, 0.0);
    }

    // One rider at a time, and only players.
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    // While the whale exists, put the rider back on the dorsal deck.
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        WhaleDeck.View v = WhaleDeck.view(level());
        if (v == null) {
            return super.getDismountLocationForPassenger(passenger);
        }
        // A fixed deck-local point, mapped to world space with the whale's current pose.
        double[] w = v.now().toWorld(29.5, 14.05, 2.5, new double[3]);
        return new Vec3(w[0], w[1], w[2]);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Refuses all damage, so the seat cannot be broken.
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE_ENTITY;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not written to saves, so a reload leaves no stray seat, and the empty save methods below
        // have nothing to store.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
