package lorlatra.entity;

import lorlatra.whale.DeckBound;
import lorlatra.whale.QuellRig;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhaleDirector;
import lorlatra.whale.WhaleState;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A hit target for one of Quell's eyes. While the eye is open it can be picked
 * and hit by projectiles, and player hits are forwarded to the fight.
 *
 * <p>It is not saved or pushed. Its position is set each tick from
 * {@code QuellRig.eye}, and it removes itself when the whale is not in story
 * stage 1.
 */
public class QuellEyeEntity extends Entity implements DeckBound {

    private static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.defineId(QuellEyeEntity.class, EntityDataSerializers.INT);

    private static final EntityDimensions ARM = EntityDimensions.fixed(2.0f, 2.0f);
    /** The face eye (index 4 and up) is larger than the arm eyes. */
    private static final EntityDimensions FACE = EntityDimensions.fixed(4.2f, 3.8f);

    public QuellEyeEntity(EntityType<? extends QuellEyeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(INDEX, 0); }

    /**
     * The size depends on the index, so the hitbox is rebuilt on set. Clients rebuild it in
     * onSyncedDataUpdated.
     */
    public void setIndex(int index) { this.entityData.set(INDEX, index); this.refreshDimensions(); }
    public int index() { return this.entityData.get(INDEX); }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (INDEX.equals(key)) this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Indices 0–3 are the 2×2 arm eyes. Any higher index is the face.
        return this.index() < QuellRig.ARMS ? ARM : FACE;
    }

    @Override
    public void tick() {
        WhaleDeck.View v = WhaleDeck.view(this.level());
        // Both sides run this. Only the server discards the entity.
        if (v == null || v.state().story != WhaleState.STORY_FIGHT) {
            if (!this.level().isClientSide()) this.discard();
            return;
        }
        double[] local = QuellRig.eye(v.state(), v.time(), index(), new double[3]);
        double[] w = v.now().toWorld(local[0], local[1], local[2], new double[3]);
        // setPos takes the hitbox bottom; the eye is drawn at its centre.
        this.setPos(w[0], w[1] - this.getBbHeight() * 0.5, w[2]);
    }

    /** Whether this eye's bit is set in the whale state's open-eye mask. */
    public boolean open() {
        WhaleDeck.View v = WhaleDeck.view(this.level());
        if (v == null || v.state().story != WhaleState.STORY_FIGHT) return false;
        int i = index();
        // Each arm eye owns bit i. The face eye opens if either bit 4 or bit 5 is set.
        int bit = i < QuellRig.ARMS ? (1 << i) : 0b110000;
        return (v.state().eyes & bit) != 0;
    }

    /**
     * A closed eye cannot be targeted or hit by projectiles, so attacks pass through it.
     */
    @Override public boolean isPickable() { return open(); }
    @Override public boolean canBeHitByProjectile() { return open(); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only player hits on an open eye are forwarded. Returning true makes the hit register,
        // but this entity keeps no health of its own.
        if (source.getEntity() instanceof Player p && open()) {
            WhaleDirector.get(level).fight.hitEye(level, this.index(), p, amount);
            return true;
        }
        return false;
    }

    @Override public boolean shouldBeSaved() { return false; }
    @Override public PushReaction getPistonPushReaction() { return PushReaction.IGNORE_ENTITY; }
    @Override public boolean isPushable() { return false; }
    /**
     * Nothing is stored, because the entity is never saved.
     */
    @Override protected void readAdditionalSaveData(ValueInput in) { }
    @Override protected void addAdditionalSaveData(ValueOutput out) { }
}
