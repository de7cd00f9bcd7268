// Stand-in for the game's LivingEntity: health and attributes, walking with gravity, fall damage, hurt, knockback and death.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Attribute, Double> attributes = new HashMap<>();
    public float yBodyRot, yHeadRot, yBodyRotO, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, deathTime, invulnerableTime;
    protected boolean jumping;
    protected boolean dead;
    private float speed;
    private float lastHurt;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier base = FabricDefaultAttributeRegistry.get(type);
        if (base == null) base = createLivingAttributes().build();
        for (Attribute a : new Attribute[] {Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_DAMAGE,
                Attributes.FOLLOW_RANGE, Attributes.ARMOR, Attributes.KNOCKBACK_RESISTANCE}) {
            if (base.hasAttribute(a)) attributes.put(a, base.getBaseValue(a));
        }
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH, 1.0f);
    }

    public double getAttributeValue(Attribute attribute) {
        Double v = attributes.get(attribute);
        if (v == null) throw new IllegalArgumentException("no attribute " + attribute + " on " + getType());
        return v;
    }

    public void setAttributeBaseValue(Attribute attribute, double value) { attributes.put(attribute, value); }

    /* ---------------- health ---------------- */

    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.max(0, Math.min(health, getMaxHealth()))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
    /**
     * Always false in this stub, whereas the game's living entity reports elytra gliding from its
     * shared flags.
     */
    public boolean isFallFlying() { return false; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    /* ---------------- ticking and walking ---------------- */

    @Override
    public void tick() {
        super.tick();
        aiStep();
        float d = yHeadRot - yBodyRot;
        if (Math.abs(d) > 75) yBodyRot = yHeadRot - Math.signum(d) * 75;
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
    }

    /** Twenty ticks after dying the body is removed (players stay, for the host to respawn). */
    protected void tickDeath() {
        if (++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    /** One step of the living: the server's thinking, then walking by the inputs, then pushing others. */
    public void aiStep() {
        Vec3 d = getDeltaMovement();
        setDeltaMovement(Math.abs(d.x) < 0.003 ? 0 : d.x, Math.abs(d.y) < 0.003 ? 0 : d.y, Math.abs(d.z) < 0.003 ? 0 : d.z);
        if (isDeadOrDying()) {
            jumping = false;
            xxa = zza = 0;
        } else if (level() instanceof ServerLevel) {
            serverAiStep();
        }
        if (jumping && onGround()) jumpFromGround();
        if (canSimulateMovement()) travel(new Vec3(xxa, yya, zza));
        if (level() instanceof ServerLevel) pushEntities();
    }

    protected void serverAiStep() {}

    protected void jumpFromGround() {
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x, 0.42, d.z);
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setZza(float zza) { this.zza = zza; }
    public void setXxa(float xxa) { this.xxa = xxa; }

    /** Input (sideways, up, forward) turned by the yaw; speed is blocks per tick on the ground. */
    public void travel(Vec3 input) {
        float push = onGround() ? getSpeed() * 0.5f : getSpeed() * 0.1f;
        double len = Math.sqrt(input.x * input.x + input.z * input.z);
        if (len > 1.0E-7) {
            double sx = input.x / Math.max(1, len) * push, sz = input.z / Math.max(1, len) * push;
            double s = Math.sin(getYRot() * Math.PI / 180), c = Math.cos(getYRot() * Math.PI / 180);
            addDeltaMovement(new Vec3(sx * c - sz * s, 0, sz * c + sx * s));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 d = getDeltaMovement();
        double dy = isNoGravity() ? d.y : d.y - 0.08;
        // Ground friction here is a flat 0.5 and air friction 0.91. The game takes ground friction
        // from the block underfoot, scales the input push by it, and has separate water, lava and
        // gliding movement, none of which this stub has.
        double friction = onGround() ? 0.5 : 0.91;
        setDeltaMovement(d.x * friction, dy * 0.98, d.z * friction);
    }

    /** Nudges apart the pushable entities this one overlaps. */
    protected void pushEntities() {
        if (!isPushable()) return;
        for (Entity e : level().getEntities(this, getBoundingBox())) {
            if (e.isPushable() && !e.isPassenger()) {
                e.push(this);
                push(e);
            }
        }
    }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    @Override
    public float maxUpStep() { return 0.6f; }

    /* ---------------- damage ---------------- */

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * damageModifier);
        if (damage <= 0 || !(level() instanceof ServerLevel level)) return false;
        return hurtServer(level, damageSource, damage);
    }

    /**
     * Armour takes its share, a recent bigger hit shields from a smaller one, the attacker's hit knocks back,
     * and at no health the death is asked of the loader's event first.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0) return false;
        // Armour here cuts damage by a flat armor/25, with armour capped at 20 points. The game's
        // formula also weighs the size of the hit and armour toughness, so big hits are reduced
        // less there.
        float armor = (float) Math.min(20, attributes.getOrDefault(Attributes.ARMOR, 0.0));
        amount *= 1 - armor / 25f;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float more = amount - lastHurt;
            lastHurt = amount;
            amount = more;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        hurtTime = 10;
        setHealth(getHealth() - amount);
        Entity by = source.getEntity();
        if (by instanceof LivingEntity le) lastHurtByMob = le;
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != this) {
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ(), source, amount);
        }
        if (isDeadOrDying()) {
            // Fabric's ALLOW_DAMAGE event is never fired in this stub. No totem is checked before
            // the death event either, unlike the game.
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                playSound(getDeathSound(), 1.0f, 1.0f);
                die(source);
            }
        } else {
            playSound(getHurtSound(source), 1.0f, 1.0f);
        }
        return true;
    }

    /** Pushed away from (x, z), the direction towards the hitter; resistance lowers it. */
    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        strength *= 1 - attributes.getOrDefault(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len < 1.0E-5) return;
        syncVelocity = true;
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x / 2 - x / len * strength, onGround() ? Math.min(0.4, d.y / 2 + strength) : d.y,
                d.z / 2 - z / len * strength);
    }

    public void die(DamageSource source) {
        // This only marks the entity dead. The game's die also drops loot, credits the killer and
        // broadcasts the death, and this stub's die never calls shouldDropLoot.
        if (dead) return;
        dead = true;
    }

    protected boolean shouldDropLoot(ServerLevel level) { return true; }

    /**
     * Null here, while the game's living entity falls back to generic hurt and death sounds.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    /* ---------------- save ---------------- */

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Only health is saved here. The game also saves attributes, effects, and hurt and death
        // timers.
        out.putDouble("Health", getHealth());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setHealth((float) in.getDoubleOr("Health", getMaxHealth()));
    }
}
