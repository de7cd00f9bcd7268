/*
 * Runs a deck mob whose real position lives in whale-local coordinates (lx, ly, lz), which the
 * server advances each tick in think and then turns into a world position with put. The local
 * position, heading and mode are synced, so clients ease toward the synced local point and convert
 * it themselves rather than relying on entity movement. think runs a three-mode cycle: crawl
 * toward the nearest eligible player, crouch for a countdown, then leap under hand-rolled gravity
 * until it lands back on the deck. Knockback is stored in local axes and decays each tick. When
 * there is no whale view, or the server sees a story stage other than the fight, the mite pops and
 * is discarded.
 */
package lorlatra.entity;

import lorlatra.net.FxPayload;
import lorlatra.registry.ESounds;
import lorlatra.whale.DeckBound;
import lorlatra.whale.QuellRig;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleShape;
import lorlatra.whale.WhaleState;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A small deck-bound mob that crawls over the whale in whale-local coordinates,
 * crouches when close to a player and then leaps at them.
 *
 * <p>The server owns the whale-local position and syncs it; the client smooths
 * it and drives "scuttle" from the measured change and "crouch" from the synced
 * mode. Animation keeps {@code scuttleO/crouchO} so partial ticks blend.
 */
public class ClingmiteEntity extends Monster implements DeckBound {

    /**
     * Values of the synced MODE byte; think moves CRAWL to CROUCH to LEAP and back to CRAWL on
     * landing.
     */
    public static final byte CRAWL = 0, CROUCH = 1, LEAP = 2;

    /**
     * Clients read this local point and convert it with their own whale pose, so the mite rides
     * the moving whale without world-position drift.
     */
    private static final EntityDataAccessor<Vector3fc> LOCAL =
            SynchedEntityData.defineId(ClingmiteEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Byte> MODE =
            SynchedEntityData.defineId(ClingmiteEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> HEADING =
            SynchedEntityData.defineId(ClingmiteEntity.class, EntityDataSerializers.FLOAT);

    /* server-authoritative whale-LOCAL state */
    private double lx, ly, lz;        // position relative to the whale
    /**
     * Local leap velocity; vy loses 0.085 each leap tick.
     */
    private double vx, vy, vz;        // leap velocity (local axes)
    /**
     * Local axes; added every think, then scaled by 0.72, so about 0.19 of a push remains after
     * five ticks.
     */
    private double kx, kz;            // external knockback, decays
    private float heading;
    private int timer;
    /**
     * Ticks before a crawl may coil again; starting at 20, a new mite crawls at least 20 server
     * ticks first.
     */
    private int cooldown = 20;
    /**
     * Set before the damage call, so one leap tries at most one bite even if the hurt is refused.
     */
    private boolean bit;              // landed a hit this leap
    /**
     * Until place runs, aiStep takes the local position from the current world position.
     */
    private boolean placed;

    /* client render smoothing */
    private double cx, cy, cz;
    /**
     * False until the first synced point is adopted, so the first frame snaps instead of easing
     * from the origin.
     */
    private boolean seen;

    /**
     * The O copies hold last tick's values so the renderer can blend with the partial tick.
     */
    public float scuttle, crouch, scuttleO, crouchO;

    public ClingmiteEntity(EntityType<? extends ClingmiteEntity> type, Level level) {
        super(type, level);
        this.xpReward = 3;
        this.noPhysics = true;          // we walk the deck ourselves
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(LOCAL, new Vector3f());
        b.define(MODE, CRAWL);
        b.define(HEADING, 0f);
    }

    /** Server: sets the whale-local position and heading. */
    public void place(double x, double y, double z, float heading) {
        lx = x; ly = y; lz = z; this.heading = heading; placed = true;
        // Sync at once so clients get the new point this tick.
        this.entityData.set(LOCAL, new Vector3f((float) x, (float) y, (float) z));
        this.entityData.set(HEADING, heading);
    }

    public byte mode() { return entityData.get(MODE); }

    @Override
    public void aiStep() {
        // Saved before any early return, so the blend pair is always last tick and this tick.
        scuttleO = scuttle;
        crouchO = crouch;

        WhaleDeck.View v = WhaleDeck.view(this.level());
        // The story stage is checked only on the server; a client keeps animating until the
        // server's removal arrives.
        if (v == null || (v.state().story != WhaleState.STORY_FIGHT && !this.level().isClientSide())) {
            if (!this.level().isClientSide()) pop();
            return;
        }

        if (this.level().isClientSide()) {
            Vector3fc t = entityData.get(LOCAL);
            // Snap on first sight or when the target jumps more than 6 blocks in |dx|+|dz|, e.g. a
            // fresh placement; otherwise ease.
            if (!seen || Math.abs(t.x() - cx) + Math.abs(t.z() - cz) > 6) {
                cx = t.x(); cy = t.y(); cz = t.z(); seen = true;
            }
            // Gap before easing; scuttle aims at min(1, mv*9), so a gap of about 0.11 blocks
            // already gives full scuttle.
            double mv = Math.hypot(t.x() - cx, t.z() - cz);
            // Closes 60% of the gap per tick: a 1-block gap becomes 0.4, then 0.16.
            cx += (t.x() - cx) * 0.6;
            cy += (t.y() - cy) * 0.6;
            cz += (t.z() - cz) * 0.6;
            heading = entityData.get(HEADING);

            byte mode = mode();
            scuttle += ((mode == CRAWL ? (float) Math.min(1, mv * 9.0) : 0f) - scuttle) * 0.4f;
            crouch += ((mode == CROUCH ? 1f : 0f) - crouch) * 0.45f;
            put(v, cx, cy, cz);
            return;
        }

        if (!placed) {
            // First server tick: convert the spawn world position into deck coordinates.
            double[] local = v.now().toLocal(this.getX(), this.getY(), this.getZ(), new double[3]);
            place(local[0], local[1], local[2], 0f);
        }
        // A dying mite skips the brain but still syncs and follows the whale.
        if (!this.isDeadOrDying()) think((ServerLevel) this.level(), v);

        // No entity-movement tick does anything here: we move ourselves. Push the
        // whale-local state to the clients and refresh world position.
        this.entityData.set(LOCAL, new Vector3f((float) lx, (float) ly, (float) lz));
        this.entityData.set(HEADING, heading);
        put(v, lx, ly, lz);
    }

    /**
     * Shared by both sides: the server passes its true local point, the client its smoothed one.
     */
    private void put(WhaleDeck.View v, double lx, double ly, double lz) {
        double[] w = v.now().toWorld(lx, ly, lz, new double[3]);
        this.setPos(w[0], w[1], w[2]);
        // heading is radians in the whale frame; adding the whale yaw gives a world angle from +x,
        // and -90 turns it into Minecraft yaw, where 0 faces +z.
        float yaw = (float) Math.toDegrees(heading + v.now().yaw) - 90f;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    /* ------------------------------------------------------------------ */
    /*  Brain (server)                                                     */
    /* ------------------------------------------------------------------ */

    private void think(ServerLevel level, WhaleDeck.View v) {
        WhaleShape shape = WhaleShape.get();
        WhalePose now = v.now();

        // nearest player on the whale within 48 blocks
        Player target = null;
        // Squared 48-block limit; only a strictly closer player replaces the current pick.
        double best = 48 * 48;
        double[] tl = new double[3];
        for (ServerPlayer p : level.players()) {
            if (!WhaleDeck.isOn(p) || p.isCreative() || p.isSpectator()) continue;
            double d = p.distanceToSqr(this);
            if (d < best) { best = d; target = p; }
        }
        // Counts down in every mode, including mid-leap.
        if (cooldown > 0) cooldown--;

        byte mode = mode();
        // With no target, tl stays all zeros and flat is 0, so a leap goes straight up.
        if (target != null) now.toLocal(target.getX(), target.getY(), target.getZ(), tl);
        // Target offset in whale-local axes.
        double dx = tl[0] - lx, dz = tl[2] - lz;
        double flat = target != null ? Math.hypot(dx, dz) : 0;

        switch (mode) {
            case CROUCH -> {
                // coil, facing the target
                if (target != null && flat > 0.01) heading = (float) Math.atan2(dz, dx);
                // Crawl sets timer to 10, so the coil lasts 10 server ticks.
                if (--timer <= 0) {
                    // time of flight is fixed, so solve horizontal speed for range
                    double reach = Math.min(flat + 0.6, 5.0);
                    double air = 9.0;
                    vx = flat > 0.01 ? dx / flat * reach / air : 0;
                    vz = flat > 0.01 ? dz / flat * reach / air : 0;
                    vy = 0.40;
                    bit = false;
                    entityData.set(MODE, LEAP);
                    playSound(ESounds.CLINGMITE_ATTACK, 1.0f, 0.9f + random.nextFloat() * 0.3f);
                }
            }
            case LEAP -> {
                // Move first, then apply gravity, so the first leap tick rises the full 0.40.
                lx += vx; lz += vz; ly += vy;
                vy -= 0.085;

                // Bite box: within 0.95 on local x and z, from 0.9 below to 1.9 above the target's
                // local feet height.
                if (target != null && !bit
                        && Math.abs(tl[0] - lx) < 0.95 && Math.abs(tl[2] - lz) < 0.95
                        && ly - tl[1] < 1.9 && ly - tl[1] > -0.9) {
                    bit = true;
                    if (target.hurtServer(level, damageSources().mobAttack(this),
                            (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE))) {
                        // push them along the leap
                        double[] dir = now.dirToWorld(vx * 1.2, 0, vz * 1.2, new double[3]);
                        target.setDeltaMovement(target.getDeltaMovement().add(dir[0], 0.18, dir[2]));
                        // Marks the player's new velocity to be sent to their client.
                        target.syncVelocity = true;
                    }
                }

                float deck = shape.deckAt(lx, lz);
                // Requiring vy < 0 keeps the takeoff tick, which starts at deck height, from
                // counting as a landing.
                if (deck != WhaleShape.NO_DECK && ly <= deck && vy < 0) {
                    ly = deck;
                    // Next coil waits 34 to 53 ticks.
                    cooldown = 34 + random.nextInt(20);
                    entityData.set(MODE, CRAWL);
                } else if (deck == WhaleShape.NO_DECK && ly < 1) {
                    // off any deck: pop instead of falling
                    pop();
                    return;
                }
            }
            default -> { // CRAWL: weave toward the target, then commit
                if (target != null && flat > 0.01) {
                    // weave side to side so it isn't a straight line
                    double nx = -dz / flat, nz = dx / flat;
                    // Phase mixes tick count and entity id so mites weave out of step; amplitude
                    // is 0.45 of the sideways unit vector.
                    double side = Math.sin(tickCount * 0.31 + this.getId() * 1.7) * 0.45;
                    double mxx = dx / flat + nx * side, mzz = dz / flat + nz * side;
                    double l = Math.hypot(mxx, mzz);
                    // Closes fast beyond 2.2 blocks, then creeps at 0.05 per tick.
                    double step = flat > 2.2 ? 0.17 : 0.05;
                    lx += mxx / l * step;
                    lz += mzz / l * step;
                    heading = WhalePose.lerpAngle(heading, (float) Math.atan2(mzz, mxx), 0.3f);

                    // Coils only within 4.2 blocks and after the cooldown ends.
                    if (flat < 4.2 && cooldown <= 0) {
                        timer = 10;
                        entityData.set(MODE, CROUCH);
                    }
                }
            }
        }

        // knockback (already rotated into the whale frame)
        lx += kx; lz += kz;
        kx *= 0.72; kz *= 0.72;

        // keep out of the 6-block circle around local (8, 0)
        double rx = lx - QuellRig.ROOT_X, rz = lz - QuellRig.ROOT_Z;
        double rr = Math.hypot(rx, rz);
        // The rr floor avoids dividing by zero; a mite exactly on the centre is left in place.
        if (rr < QuellRig.KEEP_OUT + 0.4 && rr > 1e-3) {
            // Projects the point onto the circle of radius KEEP_OUT + 0.4 along the line from the
            // centre.
            lx = QuellRig.ROOT_X + rx / rr * (QuellRig.KEEP_OUT + 0.4);
            lz = QuellRig.ROOT_Z + rz / rr * (QuellRig.KEEP_OUT + 0.4);
        }

        // a strong forced roll slides it sideways across the deck
        WhaleDeck.View deckView = WhaleDeck.view(this.level());
        float forced = deckView == null ? 0 : deckView.state().forcedRoll(deckView.time());
        // The slide always goes along local z, with sign and size set by sin of the roll.
        if (Math.abs(forced) > WhaleDeck.SLIDE_ROLL) lz += Math.sin(forced) * 0.42;

        // Re-reads the mode so a mite that just landed snaps to the deck while one that just took
        // off is left airborne.
        if (mode() != LEAP) {
            float deck = shape.deckAt(lx, lz);
            if (deck == WhaleShape.NO_DECK) { pop(); return; }
            ly = deck;
        }
    }

    /** Server: sends the pop effect to nearby players and removes the mite. */
    public void pop() {
        // The isRemoved guard stops a second call from repeating the burst and sound.
        if (this.level() instanceof ServerLevel sl && !this.isRemoved()) {
            for (ServerPlayer p : sl.players()) {
                // Only players within 96 blocks get the burst.
                if (p.distanceToSqr(this) < 96 * 96)
                    ServerPlayNetworking.send(p, new FxPayload(FxPayload.BURST,
                            (float) this.getX(), (float) this.getY() + 0.4f, (float) this.getZ(), "mite"));
            }
            playSound(ESounds.CLINGMITE_DEATH, 1f, 1.1f);
            this.discard();
        }
    }

    /** Rotates knockback into the whale frame and knocks it out of a crouch. */
    public void knockback(double power, double xd, double zd, DamageSource source, float damage) {
        WhaleDeck.View v = WhaleDeck.view(this.level());
        // A zero-length direction gives no push.
        double h = Math.hypot(xd, zd);
        if (v == null || h < 1e-4) return;
        // Negated and normalised, then scaled by power*1.6 and rotated by the whale yaw into local
        // axes; at yaw 0, kx = wx and kz = wz.
        double wx = -xd / h * power * 1.6, wz = -zd / h * power * 1.6;
        double yaw = v.now().yaw;
        double cs = Math.cos(yaw), sn = Math.sin(yaw);
        kx += wx * cs + wz * sn;
        kz += -wx * sn + wz * cs;
        // A crouch or crawl is forced back to crawl with at least 16 ticks before it may coil; a
        // leap continues.
        if (mode() != LEAP) {
            entityData.set(MODE, CRAWL);
            cooldown = Math.max(cooldown, 16);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ESounds.CLINGMITE_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ESounds.CLINGMITE_HURT; }
    @Override protected SoundEvent getDeathSound() { return ESounds.CLINGMITE_DEATH; }
    /**
     * With no loot, no saving and no distance despawn, the mite leaves the world only by death or
     * pop.
     */
    @Override protected boolean shouldDropLoot(ServerLevel level) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected void pushEntities() { }
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean removeWhenFarAway(double d) { return false; }
}
