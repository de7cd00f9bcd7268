/*
 * Runs the whale boss encounter through three story stages kept in the shared WhaleState: ruled,
 * where the horn calls her to a berth and boarding players start the fight; the fight, where
 * attacks are picked and played, eye weak points open and close, and damage is counted; and freed,
 * where a seat spawns and a rider steers her. tick is the per-tick entry point. It first settles a
 * transit that has finished, then dispatches on s.story. horn, hitEye and rideUpdate are called
 * from outside and change the same state, and director.touch() follows the changes clients need to
 * see. All timers are game ticks compared against level.getGameTime().
 */
package lorlatra.whale;

import lorlatra.Lorlatra;
import lorlatra.entity.ClingmiteEntity;
import lorlatra.entity.QuellEyeEntity;
import lorlatra.entity.WhaleSeatEntity;
import lorlatra.net.FxPayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.quest.Quest;
import lorlatra.registry.EEntities;
import lorlatra.registry.ESounds;
import lorlatra.world.LorlatraLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The Quell encounter: the fight on the whale's back, its phases and attacks, her
 * death, and riding her once she is freed. Works on the same director and state the
 * cruise uses and moves her only through {@link WhaleDirector#transit} and the holds.
 */
public final class WhaleFight {

    /**
     * Health is stored in WhaleState as a fraction running from 1 down to 0. MAX_HP only turns hit
     * damage into that fraction, so a 14-point hit, the largest allowed, removes 14/300, about
     * 0.047.
     */
    public static final float MAX_HP = 300f;
    /**
     * Every hurt this class deals uses this damage type. damage(level) resolves it from the
     * registry on each call, and lookupOrThrow and getOrThrow throw if it is not registered.
     */
    public static final ResourceKey<DamageType> QUELL_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, Lorlatra.id("quell"));

    /** Where she rests in the bay when she is called to the dais. */
    public static final double BERTH_X = -376, BERTH_Y = 216.6, BERTH_Z = -148;
    /**
     * This is minus a quarter turn in radians, the yaw she settles to at the berth.
     */
    public static final float BERTH_YAW = -1.5707964f;

    /** The rider's seat, in the whale's local frame. */
    public static final double SEAT_X = 30, SEAT_Y = 14, SEAT_Z = 0;

    // ---- dialogue lines ----
    public static final byte L_STOWAWAY = 1, L_HELM = 2, L_MIND = 3, L_EYE = 4, L_HOLD = 5,
            L_CREW = 6, L_CLING = 7, L_ENOUGH = 8, L_LOOK = 9, L_DOWN = 10,
            L_OVERBOARD = 11, L_BACK = 12, L_MINE = 13, L_DEATH = 14, L_LAUGH = 15;

    /**
     * The director owns transit, hold and round movement. This class reads director.state through
     * s(), and director.pose for where she is in the world right now.
     */
    private final WhaleDirector director;

    // ---- stage-1 state (transient) ----
    private int boardTicks;
    /**
     * It starts far below any game time, so on the first arrival the Math.max in tick takes the
     * fresh four-minute deadline. The reset debug command restores this value.
     */
    private long berthUntil = Long.MIN_VALUE / 4;
    /**
     * True from callToBerth until that transit ends, when tick turns the hold into a berth. comeTo
     * clears it, so an off-dais call only holds her and does not berth her.
     */
    private boolean toBerth;

    // ---- stage-2 clocks & tracking ----
    private long nextAt, rollAt, diveAt, summonAt, lookAt, emptySince = -1;
    /**
     * hitEye compares this against the per-eye limit. begin zeroes it, so damage from one attack's
     * window never counts toward the next.
     */
    private float window;        // damage dealt to the eyes this open window
    /**
     * begin resets this, so the effect of SLAM, BITE and SUMMON fires once per attack even though
     * progress runs every tick.
     */
    private boolean struck;      // the attack's one instant has fired
    /**
     * The recovery checks in progress close an eye only after the attack has set this, so an eye
     * closed early by hitEye is not touched again.
     */
    private boolean opened;
    /**
     * Counts up on each patterned attack, and the phase pattern is indexed modulo its length.
     * toPhase sets it back to 0, and startSlam reads turn > 2 to gate a line.
     */
    private int turn;            // pattern index
    /**
     * Holds the health at which the current phase began: 1, then 2/3, then 1/3. startFight on a
     * retry and retreat both restore s.health to it.
     */
    private float phaseFloor = 1;
    private boolean met;         // she has fought once; a retry reopens at the floor reached
    /**
     * A value of -1 means she is not dying. die sets it to 0, and dying counts it up each tick
     * until the hand-off at 120.
     */
    private int deathTicks = -1;
    /**
     * Counts ticks with the same rider in the seat and restarts when a different rider sits down.
     */
    private int rideTicks;
    /**
     * Bit n marks dialogue id n as already said. Ids 1 to 15 fit in the int. Only the reset debug
     * command clears it, so a retried fight does not repeat these lines.
     */
    private int saidMask;        // once-per-encounter lines
    private float lastSweepYaw;
    private boolean quiet;       // debug: she picks no new attacks
    /**
     * Sweep skips any player already in this map, giving one hit per sweep. Beam reads the stored
     * tick to space hits at least 16 ticks apart. begin clears it for each attack.
     */
    private final Map<UUID, Long> hitAt = new HashMap<>();
    /**
     * Holds players flung off the deck during a dive. An entry is removed, and the player is hurt,
     * on the first tick they count as landed.
     */
    private final Map<UUID, Boolean> thrown = new HashMap<>();
    /**
     * ensureEyes keeps this at five live eye entities with indices 0 to 4. clearCrew discards
     * them.
     */
    private final List<QuellEyeEntity> eyes = new ArrayList<>();
    /**
     * Spawned by freed once the whale is free. Its first passenger is the rider that rideUpdate
     * accepts.
     */
    private WhaleSeatEntity seat;
    /**
     * freed compares the current rider's UUID against this to tell when the rider changes and
     * rideTicks must restart.
     */
    private UUID lastRider;

    WhaleFight(WhaleDirector director) {
        this.director = director;
    }

    private WhaleState s() {
        return director.state;
    }

    /**
     * Collects the players that count as on the whale: alive, not spectating, and either on the
     * deck by WhaleDeck.isOn or sitting in a whale seat. It feeds boarding, targeting and every
     * hit test.
     */
    private static List<ServerPlayer> aboard(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p.isAlive() && !p.isSpectator()
                    && (WhaleDeck.isOn(p) || p.getVehicle() instanceof WhaleSeatEntity)) {
                out.add(p);
            }
        }
        return out;
    }

    /** An fx event to every player near the whale. */
    private void fx(ServerLevel level, FxPayload payload) {
        WhalePose at = director.pose;
        for (ServerPlayer p : level.players()) {
            // Compares squared distance with 260 squared to avoid a square root. Players more than
            // 260 blocks from her pose get no payload.
            if (p.distanceToSqr(at.x, at.y, at.z) < 260 * 260) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    private void sound(ServerLevel level, double[] local, SoundEvent sound, float volume, float pitch) {
        // Takes a point in the whale's local frame and converts it with the current pose, so a
        // sound placed on her body follows her as she moves.
        double[] w = director.pose.toWorld(local[0], local[1], local[2], new double[3]);
        level.playSound(null, w[0], w[1], w[2], sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void say(long now, byte line) {
        WhaleState s = s();
        // The time can be in the future (callers pass now + 20 or now + 40), which queues a line
        // to show later. A later say overwrites s.line, so at most one line is pending.
        s.line = line;
        s.lineT0 = now;
        director.touch();
    }

    private void sayOnce(long now, byte line) {
        // 1 << line sets the bit for that id. Example: L_EYE (4) sets bit 0x10, and any later
        // sayOnce(now, L_EYE) does nothing.
        if ((saidMask & (1 << line)) == 0) {
            saidMask |= (1 << line);
            say(now, line);
        }
    }

    private DamageSource damage(ServerLevel level) {
        // Builds a fresh DamageSource with no attacker, so hurts from her carry only the damage
        // type.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(QUELL_DAMAGE));
    }

    private double[] local(Entity e) {
        return director.pose.toLocal(e.getX(), e.getY(), e.getZ(), new double[3]);
    }

    /** A knockback given in the whale's local frame. */
    private void knock(ServerPlayer p, double lx, double ly, double lz) {
        // Shorten the push until its landing point is still deck, down to 30%.
        double[] l = local(p);
        WhaleShape shape = WhaleShape.get();
        double k = 1.0;
        // -999f is the deck lookup's value for no deck. The landing point is probed 6.5 times the
        // push out, and the push shrinks by 0.1 steps while that probe misses, stopping once k is
        // no longer above 0.3 (1e-9 absorbs the steps' rounding). Only the horizontal part is
        // scaled; ly is kept.
        while (k > 0.3 + 1e-9 && shape.deckAt(l[0] + lx * k * 6.5, l[2] + lz * k * 6.5) == WhaleShape.NO_DECK) {
            k -= 0.1;
        }
        // Only the horizontal axes go through dirToWorld. ly is added straight to world Y, so the
        // upward part of the push ignores her pitch and roll.
        double[] w = director.pose.dirToWorld(lx * k, 0, lz * k, new double[3]);
        p.setDeltaMovement(p.getDeltaMovement().add(w[0], ly, w[2]));
        p.syncVelocity = true;
    }

    /** Per-tick update. */
    void tick(ServerLevel level, long now) {
        WhaleState s = s();

        // ---- the end of a transit: rejoin the round, or hold and maybe berth ----
        if (s.motion == WhaleState.TRANSIT && now >= s.t0 + s.duration) {
            if (s.next == WhaleState.ROUND) {
                // During the fight a finished transit rejoins the round at FIGHT_SPEED; otherwise
                // it uses the cruise speed.
                director.joinRound(now, s.story == WhaleState.STORY_FIGHT ? WhaleState.FIGHT_SPEED : WhaleState.CRUISE);
            } else {
                director.hold(now);
                if (toBerth) {
                    toBerth = false;
                    s.berthed = true;
                    berthUntil = Math.max(berthUntil, now + 240 * 20);     // four minutes, or the longer wait a retreat set
                    director.touch();
                }
            }
        }

        // Any story value other than RULED or FIGHT, the freed stage included, falls through to
        // freed.
        switch (s.story) {
            case WhaleState.STORY_RULED -> ruled(level, now);
            case WhaleState.STORY_FIGHT -> fight(level, now);
            default -> freed(level, now);
        }
    }

    // ===================================================================
    // the horn
    // ===================================================================

    /** The horn was sounded, at the dais or elsewhere. */
    public void horn(ServerLevel level, ServerPlayer player) {
        long now = level.getGameTime();
        WhaleState s = s();
        BlockPos dais = LorlatraLayout.dais();
        // The player must be within 12 blocks of the point one block above the centre of the dais
        // block.
        boolean atDais = player.distanceToSqr(dais.getX() + 0.5, dais.getY() + 1, dais.getZ() + 0.5) < 12 * 12;

        if (s.story == WhaleState.STORY_FIGHT) {
            return; // the horn does nothing during the fight
        }
        // Before the fight, a call away from the dais only sends a hint. At the dais,
        // Quest.onCalled runs every time, even when she is already berthed or already on her way.
        if (s.story == WhaleState.STORY_RULED) {
            // before the fight she only answers at the dais
            if (!atDais) {
                ServerPlayNetworking.send(player, new FxPayload(FxPayload.HINT, "hint.lorlatra.horn_needs_dais"));
                return;
            }
            level.playSound(null, dais, ESounds.DAIS_SING, SoundSource.BLOCKS, 3f, 1f);
            Quest.onCalled(player);
            // If she is already berthed, the call only pushes the departure deadline to four
            // minutes from now. She does not move.
            if (s.berthed) {
                berthUntil = now + 240 * 20;
                return;
            }
            // A repeat call while she is already heading to the berth does not restart the
            // transit, but the hint is still sent.
            if (!toBerth) callToBerth(level, now);
            ServerPlayNetworking.send(player, new FxPayload(FxPayload.HINT, "hint.lorlatra.whale_coming"));
            return;
        }

        // This point is reached only after the fight, once she is freed. A call then does nothing
        // while someone sits in the seat.
        if (seat != null && seat.isVehicle()) return; // no call while she is ridden
        if (atDais) {
            callToBerth(level, now);
        } else {
            comeTo(level, player, now);
        }
        ServerPlayNetworking.send(player, new FxPayload(FxPayload.HINT, "hint.lorlatra.whale_coming"));
    }

    private void callToBerth(ServerLevel level, long now) {
        WhaleState s = s();
        WhalePose from = s.pose(now, new WhalePose());
        double dist = Math.sqrt(sq(from.x - BERTH_X) + sq(from.y - BERTH_Y) + sq(from.z - BERTH_Z));
        // The duration is the straight-line distance over 0.75 blocks per tick, clamped to 120 to
        // 700 ticks. For example, 300 blocks gives 400 ticks, 30 blocks is raised to 120, and 900
        // blocks is capped at 700.
        int duration = (int) Math.max(120, Math.min(700, dist / 0.75));
        s.berthed = false;
        director.transit(now, BERTH_X, BERTH_Y, BERTH_Z, BERTH_YAW, duration, WhaleState.HOLD);
        // leaveBerth and beginRide set this back to 0.
        s.finFold = 1;
        toBerth = true;
        level.playSound(null, from.x, from.y, from.z, ESounds.WHALE_SONG, SoundSource.NEUTRAL, 12f, 1f);
        director.touch();
    }

    /** Standing anywhere off the dais, she comes to you. */
    private void comeTo(ServerLevel level, ServerPlayer player, long now) {
        WhaleState s = s();
        double[] c = islandCentre(player.getX(), player.getZ());
        double nx, nz;
        // She stands off outward only when the caller is more than 4 blocks from the island
        // centre. Nearer the centre the outward direction is unreliable, so she falls back to the
        // facing direction.
        if (c != null && Math.hypot(player.getX() - c[0], player.getZ() - c[1]) > 4) {
            // on an island: stand her off outward from its centre
            double len = Math.hypot(player.getX() - c[0], player.getZ() - c[1]);
            nx = (player.getX() - c[0]) / len;
            nz = (player.getZ() - c[1]) / len;
        } else {
            // otherwise, in the direction the caller faces
            float yaw = player.getYRot() * Mth.DEG_TO_RAD;
            // Under Minecraft's yaw convention, a player facing yaw θ looks along (-sin θ, cos θ)
            // in x and z.
            nx = -Math.sin(yaw);
            nz = Math.cos(yaw);
        }
        // Example: a caller at (0, 64, 0) facing yaw 0 gives n = (0, 1) and her yaw = atan2(0, -1)
        // = π. The point 17 ahead is (0, 17) at y 53.6. Subtracting cos(π)·12 and sin(π)·12 moves
        // it to about (12, 53.6, 17).
        float yaw = (float) Math.atan2(nx, -nz);
        double x = player.getX() + nx * 17, z = player.getZ() + nz * 17, y = player.getY() - 10.4;
        x -= Math.cos(yaw) * 12;
        z -= Math.sin(yaw) * 12;
        WhalePose from = s.pose(now, new WhalePose());
        double dist = Math.sqrt(sq(from.x - x) + sq(from.y - y) + sq(from.z - z));
        // This uses 0.8 blocks per tick against the berth's 0.75, with the same 120 to 700 tick
        // clamp.
        int duration = (int) Math.max(120, Math.min(700, dist / 0.8));
        s.berthed = false;
        director.transit(now, x, y, z, yaw, duration, WhaleState.HOLD);
        s.finFold = 1;
        toBerth = false;
        level.playSound(null, from.x, from.y, from.z, ESounds.WHALE_SONG, SoundSource.NEUTRAL, 12f, 1.1f);
        director.touch();
    }

    /** The footprint centre of an island by name. */
    private static double[] islandCentre(double x, double z) {
        String name = LorlatraLayout.islandAt(x, z);
        if (name == null) return null;
        // Any island name not matched above, including one added later, gets the last centre.
        return switch (name) {
            case "landing" -> new double[]{0, 0};
            case "meadow" -> new double[]{-78, 14};
            case "terraces" -> new double[]{-176, -18};
            case "hollow" -> new double[]{-262, 44};
            case "tallwater" -> new double[]{-334, -44};
            default -> new double[]{-322, -160};
        };
    }

    private static double sq(double v) {
        return v * v;
    }

    // ===================================================================
    // stage 1 — ruled
    // ===================================================================

    private void ruled(ServerLevel level, long now) {
        WhaleState s = s();
        // Boarding counts only while she is berthed. Leaving the berth resets the count, so
        // players on her mid-transit never start the fight.
        if (!s.berthed) {
            boardTicks = 0;
            return;
        }
        List<ServerPlayer> on = aboard(level);
        if (!on.isEmpty()) {
            // The pre-increment means the fight starts on the 31st consecutive tick with someone
            // aboard. Any empty tick starts the count over.
            if (++boardTicks > 30) {
                startFight(level, now, on);
            }
        } else {
            boardTicks = 0;
            if (now > berthUntil) leaveBerth(now, WhaleState.CRUISE); // nobody boarded in time
        }
    }

    private void leaveBerth(long now, float speed) {
        WhaleState s = s();
        WhalePose from = s.pose(now, new WhalePose());
        // Takes the value WhalePath.nearestDist gives for her position, adds 60, and turns it into
        // a pose with roundPose. She therefore rejoins the round some way beyond the nearest spot.
        double dist = WhalePath.nearestDist(from.x, from.z) + 60;
        WhalePose to = WhaleState.roundPose(dist, new WhalePose());
        double gap = Math.sqrt(sq(from.x - to.x) + sq(from.y - to.y) + sq(from.z - to.z));
        s.berthed = false;
        s.finFold = 0;
        director.transit(now, to.x, to.y, to.z, to.yaw,
                (int) Math.max(100, gap / Math.max(0.3f, speed)), WhaleState.ROUND);
    }

    // ===================================================================
    // stage 2 — the confrontation
    // ===================================================================

    private void startFight(ServerLevel level, long now, List<ServerPlayer> on) {
        WhaleState s = s();
        s.story = WhaleState.STORY_FIGHT;
        s.storyT0 = now;
        // The phase thresholds sit a hair above 2/3 and 1/3. A retry reopening at a phaseFloor of
        // exactly 2f/3f (about 0.66667) then falls into phase 2, not back into phase 1.
        s.health = met ? phaseFloor : 1f;       // a retry reopens at the best ground taken
        s.phase = (byte) (s.health > 0.6676667f ? 1 : s.health > 0.33433333f ? 2 : 3);
        phaseFloor = s.health;
        s.eyes = 0;
        s.hy0 = s.hy1 = 0;
        s.hyT0 = now;
        // She leaves the berth at fight speed while the WAKE attack plays. choose waits for it,
        // because it only starts attacks when no transit is running.
        leaveBerth(now, WhaleState.FIGHT_SPEED);
        s.attack = QuellRig.WAKE;
        s.attackT0 = now;
        s.attackDur = met ? 60 : 130;
        // The first attack comes 30 ticks after WAKE ends. The first summon is allowed after 160
        // ticks, the first dive after 480 and the first roll after 520, though choose also checks
        // the phase.
        nextAt = now + s.attackDur + 30;
        rollAt = now + 520;
        diveAt = now + 480;
        summonAt = now + 160;
        deathTicks = -1;
        emptySince = -1;
        turn = 0;
        boardTicks = 0;
        if (met) {
            say(now + 20, L_BACK);
        } else {
            fx(level, new FxPayload(FxPayload.CUTSCENE, 1f));
            say(now + 40, L_STOWAWAY);
        }
        fx(level, new FxPayload(FxPayload.MUSIC, s.phase >= 3 ? 2f : 1f));
        double[] root = {8.0, 23.0, 0.0};
        sound(level, root, ESounds.QUELL_ROAR, 8f, 1f);
        for (ServerPlayer p : on) {
            Progress.update(p, pr -> pr.withFlag(PlayerProgress.FLAG_SEEN_WHALE));
            // Every boarding player gets the seen-whale flag and a fixed safe position.
            Progress.update(p, pr -> pr.withSafe(new BlockPos(-357, 227, -160)));
        }
        // Set only after the branches above read it, so the first fight gets the 130-tick WAKE and
        // the cutscene, and every later start gets the 60-tick WAKE and the L_BACK line.
        met = true;
        director.touch();
    }

    private void ensureEyes(ServerLevel level) {
        // If any eye entity has been removed, the survivors are discarded as well and all five are
        // spawned fresh 20 blocks above her pose, so the indices stay 0 to 4.
        eyes.removeIf(Entity::isRemoved);
        if (eyes.size() == 5) return;
        for (QuellEyeEntity e : eyes) e.discard();
        eyes.clear();
        WhalePose at = director.pose;
        for (int i = 0; i < 5; i++) {
            QuellEyeEntity eye = new QuellEyeEntity(EEntities.QUELL_EYE, level);
            eye.setIndex(i);
            eye.setPos(at.x, at.y + 20, at.z);
            level.addFreshEntity(eye);
            eyes.add(eye);
        }
    }

    private void clearCrew(ServerLevel level) {
        for (QuellEyeEntity e : eyes) e.discard();
        eyes.clear();
        WhalePose at = director.pose;
        // Mites are popped in a box reaching 120 blocks sideways, 80 below and 120 above her pose.
        // This is larger than the box countMites uses.
        for (ClingmiteEntity m : level.getEntitiesOfClass(ClingmiteEntity.class,
                new AABB(at.x - 120, at.y - 80, at.z - 120, at.x + 120, at.y + 120, at.z + 120))) {
            m.pop();
        }
    }

    private void fight(ServerLevel level, long now) {
        WhaleState s = s();
        List<ServerPlayer> on = aboard(level);

        // After die, each fight tick goes only to dying. Attacks, the retreat check and dive
        // landings are skipped.
        if (deathTicks >= 0) {
            dying(level, now, on);
            return;
        }

        // A deck left empty for a few seconds and she retreats to the berth.
        if (on.isEmpty()) {
            if (emptySince < 0) emptySince = now;
            // After more than 70 empty ticks she retreats, but not while a transit is still moving
            // her.
            if (now - emptySince > 70 && s.motion != WhaleState.TRANSIT) {
                retreat(level, now);
                return;
            }
        } else {
            emptySince = -1;
        }
        ensureEyes(level);

        // ---- read the target, turn the head ----
        ServerPlayer target = on.isEmpty() ? null : on.get((int) ((now / 160) % on.size()));
        // The head re-aims at most every 8 ticks, and only between attacks or during SLAM and
        // SWEEP. The other attacks keep the yaw they started with.
        if (target != null && now >= lookAt && (s.attack == QuellRig.NONE
                || s.attack == QuellRig.SLAM || s.attack == QuellRig.SWEEP)) {
            lookAt = now + 8;
            double[] l = local(target);
            float yaw = (float) Math.atan2(l[2] - QuellRig.ROOT_Z, l[0] - QuellRig.ROOT_X);
            // She turns only when the new yaw differs from the current goal by more than 0.12
            // radians. hy0 takes the current eased yaw, so the turn starts from where the head is.
            if (Math.abs(WhalePose.wrap(yaw - s.hy1)) > 0.12f) {
                s.hy0 = QuellRig.headYaw(s, now);
                s.hy1 = yaw;
                s.hyT0 = now;
                director.touch();
            }
        }

        // ---- the attack ----
        if (s.attack != QuellRig.NONE) {
            progress(level, now, on);
            if (now >= s.attackT0 + s.attackDur) {
                endAttack(now);
            }
        } else if (!quiet && now >= nextAt && target != null && s.motion != WhaleState.TRANSIT) {
            choose(level, now, target);
        }

        // ---- thrown by the dive: hurt when they land again ----
        boolean diving = now >= s.diveT0 && now <= s.diveT0 + s.diveDur;
        for (ServerPlayer p : on) {
            double[] l = local(p);
            float deck = WhaleShape.get().deckAt(l[0], l[2]);
            // A player is airborne when higher than 1.6 blocks above the deck beneath them. Over a
            // spot with no deck they count as not airborne, so a thrown player there is treated as
            // landed.
            boolean airborne = deck != WhaleShape.NO_DECK && l[1] - deck > 1.6;
            if (diving && airborne && !WhaleDeck.gripping(p)) {
                thrown.put(p.getUUID(), Boolean.TRUE);
            } else if (!airborne && thrown.remove(p.getUUID()) != null) {
                p.hurtServer(level, damage(level), 6f);
                ServerPlayNetworking.send(p, new FxPayload(FxPayload.SHAKE, 1f));
                level.playSound(null, p.getX(), p.getY(), p.getZ(), ESounds.LAND_HEAVY, SoundSource.PLAYERS, 1.5f, 1f);
            }
        }

        // ---- a word when she is nearly beaten ----
        if (s.health < 0.16f) sayOnce(now, L_MINE);
    }

    private void endAttack(long now) {
        WhaleState s = s();
        // The pause before the next attack is 44 ticks in phase 1, 34 in phase 2 and 26 in phase
        // 3.
        int rest = s.phase >= 3 ? 26 : s.phase == 2 ? 34 : 44;
        // Clears the six low bits of s.eyes, closing any eye the attack left open.
        s.eyes &= ~0x3f;
        s.attack = QuellRig.NONE;
        nextAt = now + rest;
        director.touch();
    }

    private void choose(ServerLevel level, long now, ServerPlayer target) {
        WhaleState s = s();
        int phase = s.phase;
        // Rolls happen only in phase 2. The checks run in order, so a due roll or dive pre-empts a
        // summon, and both pre-empt the pattern.
        if (phase == 2 && now >= rollAt) {
            rollAt = now + 680;
            startThrow(level, now, target, true);
            return;
        }
        if (phase >= 3 && now >= diveAt) {
            diveAt = now + 600;
            startThrow(level, now, target, false);
            return;
        }
        // A summon also needs fewer than three mites within the countMites box.
        if (phase >= 2 && now >= summonAt && countMites(level) < 3) {
            summonAt = now + 440;
            startSummon(level, now);
            return;
        }
        // The codes are 1 for slam, 2 for sweep, 3 for bite and anything else for beam. For
        // example, phase 1 cycles slam, slam, sweep.
        int[] pattern = phase == 1 ? new int[]{1, 1, 2}
                : phase == 2 ? new int[]{1, 3, 2, 3}
                : new int[]{4, 1, 3, 4, 2};
        int pick = pattern[(turn++) % pattern.length];
        switch (pick) {
            case 1 -> startSlam(level, now, target);
            case 2 -> startSweep(level, now, target);
            case 3 -> startBite(level, now, target);
            default -> startBeam(level, now, target);
        }
    }

    private void begin(long now, byte attack, int duration) {
        WhaleState s = s();
        s.attack = attack;
        s.attackT0 = now;
        s.attackDur = duration;
        // Each attack starts with its one-shot flags, eye window and hit record cleared.
        struck = false;
        opened = false;
        window = 0;
        hitAt.clear();
        director.touch();
    }

    /** The arm whose reach band best fits this point. */
    private int nearestArm(double lx, double lz, double lo, double hi) {
        int best = 0;
        double bestScore = Double.MAX_VALUE;
        double[] root = new double[3];
        for (int i = 0; i < QuellRig.ARMS; i++) {
            QuellRig.armRoot(i, root);
            double d = Math.hypot(lx - root[0], lz - root[2]);
            // An arm whose root lies inside the reach band scores at most a tenth of its distance
            // from the band's middle. An arm outside it scores its overshoot plus 4, so any
            // in-band arm wins. Example with the band 7 to 16.5: d = 12 scores 0.025, and d = 20
            // scores 7.5.
            double score = d < lo ? lo - d + 4 : d > hi ? d - hi + 4 : Math.abs(d - (lo + hi) * 0.5) * 0.1;
            if (score < bestScore) {
                bestScore = score;
                best = i;
            }
        }
        return best;
    }

    private void startSlam(ServerLevel level, long now, ServerPlayer target) {
        WhaleState s = s();
        double[] l = local(target);
        // aim between where the target is and where it is heading
        double[] v = director.pose.toLocal(target.getX() + target.getDeltaMovement().x * 8,
                target.getY(), target.getZ() + target.getDeltaMovement().z * 8, new double[3]);
        // The aim is the midpoint between the target now and where it would be after 8 ticks at
        // its current horizontal motion.
        double tx = (l[0] + v[0]) * 0.5, tz = (l[2] + v[2]) * 0.5;
        int arm = nearestArm(tx, tz, 7, 16.5);
        double[] root = new double[3];
        QuellRig.armRoot(arm, root);
        double dx = tx - root[0], dz = tz - root[2];
        double d = Math.hypot(dx, dz);
        double want = Math.max(7, Math.min(16.5, d));
        // A target directly on the arm root has no direction, so the slam is sent along local +x.
        if (d < 0.01) {
            dx = 1;
            dz = 0;
            d = 1;
        }
        // clamp the landing to the arm's reach
        tx = root[0] + dx / d * want;
        tz = root[2] + dz / d * want;
        float deck = WhaleShape.get().deckAt(tx, tz);
        // Over empty space, a deck height of 12 is assumed so the arm still has a height to reach.
        if (deck == WhaleShape.NO_DECK) deck = 12f;
        float[] q = new float[2];
        // Solves the arm pose for a reach of want + 1.6 and a height of deck - 15. The two angles
        // go to the clients through aPhi and aKappa.
        QuellRig.solve(QuellRig.ARM_LEN, QuellRig.ARM_SPLIT, QuellRig.ARM_CURL, (float) want + 1.6f, deck - 15.5f + 0.5f, q);
        s.arm = (byte) arm;
        s.ax = (float) tx;
        s.az = (float) tz;
        s.aPhi = q[0];
        s.aKappa = q[1];
        begin(now, QuellRig.SLAM, 132);
        // Odd-numbered arms warn 0.15 higher in pitch.
        sound(level, new double[]{root[0], root[1] + 6, root[2]}, ESounds.QUELL_SLAM_WARN, 4f, 0.9f + (arm & 1) * 0.15f);
        // The line is held back until after the first few patterned attacks.
        if (turn > 2) sayOnce(now, L_MIND);
    }

    private void startSweep(ServerLevel level, long now, ServerPlayer target) {
        WhaleState s = s();
        double[] l = local(target);
        int arm = nearestArm(l[0], l[2], 3, 18);
        double[] root = new double[3];
        QuellRig.armRoot(arm, root);
        float ang = (float) Math.atan2(l[2] - root[2], l[0] - root[0]);
        // The swing direction comes from whether the tick is even or odd.
        float dir = (now & 1L) == 0 ? 1f : -1f;
        s.arm = (byte) arm;
        // The sweep spans 1.25 radians either side of the target's bearing from the arm root, 2.5
        // radians in all, starting on the far side from the swing direction.
        s.ax = ang - dir * 1.25f;
        s.az = ang + dir * 1.25f;
        // Seeds the previous yaw for progress, so the first swing step is measured from the start
        // of the arc.
        lastSweepYaw = s.ax;
        begin(now, QuellRig.SWEEP, 64);
        sound(level, new double[]{root[0], root[1] + 2, root[2]}, ESounds.QUELL_SLAM_WARN, 4f, 1.3f);
    }

    private void startBite(ServerLevel level, long now, ServerPlayer target) {
        WhaleState s = s();
        double[] l = local(target);
        double dx = l[0] - QuellRig.ROOT_X, dz = l[2] - QuellRig.ROOT_Z;
        double d = Math.hypot(dx, dz);
        // The bite lands 6.6 to 10.2 blocks from the neck root, along the target's bearing.
        double want = Math.max(6.6, Math.min(10.2, d));
        if (d < 0.01) {
            dx = 1;
            dz = 0;
            d = 1;
        }
        double tx = QuellRig.ROOT_X + dx / d * want;
        double tz = QuellRig.ROOT_Z + dz / d * want;
        float deck = WhaleShape.get().deckAt(tx, tz);
        if (deck == WhaleShape.NO_DECK) deck = 13f;
        float[] q = new float[2];
        // The neck is solved with both ratios 1, a reach of want and a height of deck - 18. With
        // no deck it assumes 13.
        QuellRig.solve(QuellRig.NECK_LEN, 1f, 1f, (float) want, deck - 17f - 1f, q);
        s.ax = (float) tx;
        s.az = (float) tz;
        s.aPhi = q[0];
        s.aKappa = q[1];
        begin(now, QuellRig.BITE, 147);
        sound(level, new double[]{8.0, 27.0, 0.0}, ESounds.QUELL_LAUGH, 5f, 1f);
    }

    private void startBeam(ServerLevel level, long now, ServerPlayer target) {
        WhaleState s = s();
        double[] l = local(target);
        float ang = (float) Math.atan2(l[2] - QuellRig.ROOT_Z, l[0] - QuellRig.ROOT_X);
        float dir = (now & 1L) == 0 ? 1f : -1f;
        // The beam sweeps 1.15 radians either side of the target's bearing. The side it starts on
        // follows the parity of the tick.
        s.ax = ang - dir * 1.15f;
        s.az = ang + dir * 1.15f;
        float[] q = new float[2];
        // A fixed neck pose is used for the beam, whatever the target's distance.
        QuellRig.solve(QuellRig.NECK_LEN, 1f, 1f, 5f, -3.2f, q);
        s.aPhi = q[0];
        s.aKappa = q[1];
        begin(now, QuellRig.BEAM, 226);
        sayOnce(now, L_LOOK);
    }

    private void startThrow(ServerLevel level, long now, ServerPlayer target, boolean roll) {
        WhaleState s = s();
        double[] l = local(target);
        if (roll) {
            // The roll starts 44 ticks after the brace and lasts 130, ending at 174. The 184-tick
            // attack covers it with 10 ticks to spare.
            s.rollT0 = now + 44;
            s.rollDur = 130;
            // The roll tilts toward the side of her local z axis the target stands on.
            s.rollAmp = l[2] >= 0 ? 0.80f : -0.80f; // toward the player's side
            begin(now, QuellRig.BRACE, 184);
            sayOnce(now, L_CLING);
        } else {
            // The dive likewise runs from tick 44 to 194 inside the 204-tick attack, sinking 40
            // blocks.
            s.diveT0 = now + 44;
            s.diveDur = 150;
            s.diveDepth = 40f;
            begin(now, QuellRig.BRACE, 204); // the dive shares the roll's attack id
            sayOnce(now, L_DOWN);
        }
        fx(level, new FxPayload(FxPayload.HINT, "hint.lorlatra.hold_on"));
        WhalePose at = director.pose;
        level.playSound(null, at.x, at.y, at.z, ESounds.WHALE_GROAN, SoundSource.HOSTILE, 10f, 1f);
    }

    private int countMites(ServerLevel level) {
        WhalePose at = director.pose;
        // Counts mites in a box reaching 90 blocks sideways, 60 below and 90 above her pose.
        return level.getEntitiesOfClass(ClingmiteEntity.class,
                new AABB(at.x - 90, at.y - 60, at.z - 90, at.x + 90, at.y + 90, at.z + 90)).size();
    }

    private void startSummon(ServerLevel level, long now) {
        begin(now, QuellRig.SUMMON, 56);
        sound(level, new double[]{8.0, 25.0, 0.0}, ESounds.QUELL_SUMMON, 6f, 1f);
        sayOnce(now, L_CREW);
    }

    /** Each attack's effect at its own instant. */
    private void progress(ServerLevel level, long now, List<ServerPlayer> on) {
        WhaleState s = s();
        // u is the number of ticks since the attack began. The checks with == depend on progress
        // running every tick of the attack.
        int u = (int) (now - s.attackT0);
        WhaleShape shape = WhaleShape.get();

        switch (s.attack) {
            case QuellRig.WAKE -> {
                // The second opening line follows 86 ticks in, but only if the stowaway line is
                // still the current one. A retry says L_BACK instead, so it skips this.
                if (u == 86 && s.line == L_STOWAWAY) say(now, L_HELM);
            }
            case QuellRig.SLAM -> {
                int bit = 1 << s.arm;
                // Using >= with struck means the strike still fires if the tick at exactly 30 was
                // skipped.
                if (!struck && u >= 30) {
                    struck = true;
                    float deck = shape.deckAt(s.ax, s.az);
                    for (ServerPlayer p : on) {
                        double[] l = local(p);
                        double d = Math.hypot(l[0] - s.ax, l[2] - s.az);
                        // A player is hit within 3.3 blocks of the landing point horizontally and
                        // within 3.5 of its deck height vertically.
                        if (d < 3.3 && Math.abs(l[1] - deck) < 3.5) {
                            p.hurtServer(level, damage(level), 8f);
                            // Scaling the offset by 0.58 / max(1, d) gives a 0.58 horizontal push
                            // at any distance of 1 or more. Example: at d = 2 the offset is
                            // multiplied by 0.29. Inside 1 block the push shrinks with the offset.
                            double k = 0.58 / Math.max(1, d);
                            knock(p, (l[0] - s.ax) * k, 0.44, (l[2] - s.az) * k);
                        }
                    }
                    // impact effects where the arm came down
                    double[] w = director.pose.toWorld(s.ax, deck == WhaleShape.NO_DECK ? 15 : deck, s.az, new double[3]);
                    fx(level, new FxPayload(FxPayload.IMPACT, (float) w[0], (float) w[1], (float) w[2], "slam"));
                    fx(level, new FxPayload(FxPayload.SHAKE, 0.9f));
                    level.playSound(null, w[0], w[1], w[2], ESounds.QUELL_SLAM, SoundSource.HOSTILE, 6f, 0.9f + (s.arm & 1) * 0.12f);
                    // Opens the eye on the arm that struck. The same bit closes in the last
                    // SLAM_RECOVER ticks unless hitEye closed it first.
                    s.eyes |= bit;
                    opened = true;
                    director.touch();
                }
                if (opened && u >= s.attackDur - QuellRig.SLAM_RECOVER && (s.eyes & bit) != 0) {
                    s.eyes &= ~bit;
                    director.touch();
                }
            }
            case QuellRig.SWEEP -> {
                int swingStart = QuellRig.SWEEP_WINDUP, swingEnd = swingStart + QuellRig.SWEEP_SWING;
                if (u == swingStart) {
                    double[] root = new double[3];
                    QuellRig.armRoot(s.arm, root);
                    sound(level, root, ESounds.QUELL_SLAM, 4f, 1.5f);
                }
                if (u >= swingStart && u <= swingEnd) {
                    QuellRig.Arc arc = QuellRig.arm(s, now, s.arm, new QuellRig.Arc());
                    // Each tick measures the arc's yaw step since the last tick. A player counts
                    // as swept when their bearing from the arm root lies inside that step.
                    float yaw = arc.yaw, from = lastSweepYaw;
                    lastSweepYaw = yaw;
                    float step = WhalePose.wrap(yaw - from);
                    for (ServerPlayer p : on) {
                        if (hitAt.containsKey(p.getUUID())) continue;
                        double[] l = local(p);
                        double dx = l[0] - arc.rx, dz = l[2] - arc.rz;
                        double d = Math.hypot(dx, dz);
                        // The sweep reaches only players 2.5 to 19.5 blocks from the arm root.
                        if (d < 2.5 || d > 19.5) continue;
                        float ang = (float) Math.atan2(dz, dx);
                        float rel = WhalePose.wrap(ang - from);
                        // The angular margin widens the step by 1.3 blocks' worth of arc. At d =
                        // 10 it is 0.13 radians.
                        float margin = (float) (1.3 / d);
                        boolean swept = step >= 0 ? (rel >= -margin && rel <= step + margin)
                                : (rel <= margin && rel >= step - margin);
                        float deck = shape.deckAt(l[0], l[2]);
                        // Only players within 0.85 of the deck surface are hit, so a player who
                        // jumps over the arm avoids it.
                        if (swept && deck != WhaleShape.NO_DECK && l[1] - deck < 0.85) {
                            hitAt.put(p.getUUID(), now);
                            p.hurtServer(level, damage(level), 6f);
                            double side = step >= 0 ? 1 : -1;
                            // The push is at right angles to the line from the root, in the
                            // direction of the swing.
                            knock(p, -dz / d * side * 0.62, 0.42, dx / d * side * 0.62);
                            ServerPlayNetworking.send(p, new FxPayload(FxPayload.SHAKE, 0.7f));
                        }
                    }
                }
            }
            case QuellRig.BITE -> {
                if (!struck && u >= 29) {
                    struck = true;
                    float deck = shape.deckAt(s.ax, s.az);
                    for (ServerPlayer p : on) {
                        double[] l = local(p);
                        double d = Math.hypot(l[0] - s.ax, l[2] - s.az);
                        // The bite has no height test. Anyone within 4.4 blocks of the point
                        // horizontally is hit for 10.
                        if (d < 4.4) {
                            p.hurtServer(level, damage(level), 10f);
                            double k = 0.66 / Math.max(1, d);
                            knock(p, (l[0] - s.ax) * k, 0.44, (l[2] - s.az) * k);
                        }
                    }
                    double[] w = director.pose.toWorld(s.ax, deck == WhaleShape.NO_DECK ? 15 : deck, s.az, new double[3]);
                    fx(level, new FxPayload(FxPayload.IMPACT, (float) w[0], (float) w[1], (float) w[2], "bite"));
                    fx(level, new FxPayload(FxPayload.SHAKE, 1.1f));
                    level.playSound(null, w[0], w[1], w[2], ESounds.QUELL_SLAM, SoundSource.HOSTILE, 7f, 0.7f);
                    // Phase 3 opens EYE_GREAT instead of EYE_RING. The recovery check below clears
                    // the 0x30 bits for either.
                    s.eyes |= s.phase >= 3 ? QuellRig.EYE_GREAT : QuellRig.EYE_RING;
                    opened = true;
                    level.playSound(null, w[0], w[1] + 4, w[2], ESounds.QUELL_EYE_OPEN, SoundSource.HOSTILE, 4f, 1f);
                    director.touch();
                }
                if (opened && u >= s.attackDur - QuellRig.BITE_RECOVER && (s.eyes & 0x30) != 0) {
                    s.eyes &= ~0x30;
                    director.touch();
                }
            }
            case QuellRig.BEAM -> {
                // The beam's timeline runs lower, then charge, then fire. It fires from fire until
                // daze, and recovery takes the last BEAM_RECOVER ticks of the attack.
                int charge = QuellRig.BEAM_LOWER, fire = charge + QuellRig.BEAM_CHARGE, daze = fire + QuellRig.BEAM_FIRE;
                double[] eye = QuellRig.pupil(s, now, new double[3]);
                if (u == charge) {
                    s.eyes |= QuellRig.EYE_GREAT;
                    opened = true;
                    sound(level, eye, ESounds.QUELL_BEAM_CHARGE, 6f, 1f);
                    director.touch();
                }
                if (u == fire) {
                    sound(level, eye, ESounds.QUELL_BEAM, 8f, 1f);
                    fx(level, new FxPayload(FxPayload.SHAKE, 0.5f));
                }
                if (u >= fire && u < daze) {
                    float yaw = QuellRig.beamYaw(s, now);
                    for (ServerPlayer p : on) {
                        Long last = hitAt.get(p.getUUID());
                        if (last != null && now - last < 16) continue;
                        double[] l = local(p);
                        double dx = l[0] - QuellRig.ROOT_X, dz = l[2] - QuellRig.ROOT_Z;
                        double d = Math.hypot(dx, dz);
                        // Players within 10 blocks of the neck root are under the beam and are
                        // never hit.
                        if (d < 10) continue;
                        float ang = (float) Math.atan2(dz, dx);
                        float rel = WhalePose.wrap(ang - yaw);
                        // The cone's half-angle is asin(1.25 / d), covering about 1.25 blocks
                        // either side of the beam. At d = 10 that is about 0.125 radians.
                        if (Math.abs(rel) < Math.asin(Math.min(1, 1.25 / d))) {
                            hitAt.put(p.getUUID(), now);
                            p.hurtServer(level, damage(level), 7f);
                            knock(p, dx / d * 0.52, 0.36, dz / d * 0.52);
                            ServerPlayNetworking.send(p, new FxPayload(FxPayload.SHAKE, 0.8f));
                        }
                    }
                }
                if (opened && u >= s.attackDur - QuellRig.BEAM_RECOVER && (s.eyes & QuellRig.EYE_GREAT) != 0) {
                    s.eyes &= ~QuellRig.EYE_GREAT;
                    director.touch();
                }
            }
            case QuellRig.SUMMON -> {
                // Both the summon count and the spots are fixed once, 22 ticks in.
                if (!struck && u >= 22) {
                    struck = true;
                    // Phase 2 summons 3 mites and phase 3 summons 2. They sit on a 6.4-block
                    // circle around the neck root, 2.1 radians apart, starting at an angle that
                    // moves with the tick.
                    int n = s.phase >= 3 ? 2 : 3;
                    for (int i = 0; i < n; i++) {
                        double ang = ((now * 0.7) + i * 2.1) % (Math.PI * 2);
                        double lx = QuellRig.ROOT_X + Math.cos(ang) * 6.4f, lz = QuellRig.ROOT_Z + Math.sin(ang) * 6.4f;
                        float deck = shape.deckAt(lx, lz);
                        // A spot with no deck is skipped, so fewer mites than n can appear.
                        if (deck == WhaleShape.NO_DECK) continue;
                        ClingmiteEntity mite = new ClingmiteEntity(EEntities.CLINGMITE, level);
                        mite.place(lx, deck, lz, (float) ang);
                        double[] w = director.pose.toWorld(lx, deck, lz, new double[3]);
                        mite.setPos(w[0], w[1], w[2]);
                        mite.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(w[0], w[1], w[2])),
                                EntitySpawnReason.MOB_SUMMONED, null);
                        level.addFreshEntity(mite);
                        fx(level, new FxPayload(FxPayload.BURST, (float) w[0], (float) w[1] + 0.5f, (float) w[2], "spawn"));
                    }
                }
            }
            default -> {
            }
        }
    }

    /** A hit on one eye: health falls, and enough damage in one window closes it. */
    public void hitEye(ServerLevel level, int index, Player by, float amount) {
        WhaleState s = s();
        long now = level.getGameTime();
        // Hits count only during the fight and never once she is dying.
        if (s.story != WhaleState.STORY_FIGHT || deathTicks >= 0) return;
        // An index below ARMS maps to that arm's eye bit. Any higher index maps to the 0x30 pair.
        int bits = index < QuellRig.ARMS ? (1 << index) : 48;
        if ((s.eyes & bits) == 0) return; // only an open eye takes damage

        // Example: a 20-point hit counts as 14 and a 1-point hit as 3. From 0.70, a 14-point hit
        // leaves about 0.653, which is at or below 2/3, so phase 2 begins.
        float dealt = Math.max(3f, Math.min(14f, amount)); // clamped per hit
        s.health = Math.max(0, s.health - dealt / MAX_HP);
        s.hurtT0 = now;
        window += dealt;

        double[] at = QuellRig.eye(s, now, index, new double[3]);
        double[] w = director.pose.toWorld(at[0], at[1], at[2], new double[3]);
        level.playSound(null, w[0], w[1], w[2], ESounds.QUELL_HURT, SoundSource.HOSTILE, 5f,
                0.9f + level.getRandom().nextFloat() * 0.2f);
        level.playSound(null, w[0], w[1], w[2], ESounds.HIT_CRUNCH, SoundSource.PLAYERS, 2f, 1f);
        fx(level, new FxPayload(FxPayload.BURST, (float) w[0], (float) w[1], (float) w[2], "hit"));
        if (by instanceof ServerPlayer sp) ServerPlayNetworking.send(sp, new FxPayload(FxPayload.SHAKE, 0.35f));

        // An eye closes once this window's damage reaches 26 on an arm eye, or 46 on the great
        // eyes (64 in phase 3). Two 14-point hits, 28 in all, close an arm eye.
        float limit = index < QuellRig.ARMS ? 26f : s.phase >= 3 ? 64f : 46f;
        if (window >= limit) {
            s.eyes &= ~bits;
            int recover = index < QuellRig.ARMS ? QuellRig.SLAM_RECOVER
                    : s.attack == QuellRig.BEAM ? QuellRig.BEAM_RECOVER : QuellRig.BITE_RECOVER;
            // Cuts the attack short so its recovery starts now. Example: an attack started at tick
            // 100, with an eye closed at tick 150, now ends by 50 + recover ticks after its start
            // if that is sooner than before.
            s.attackDur = Math.min(s.attackDur, (int) (now - s.attackT0) + recover);
            level.playSound(null, w[0], w[1], w[2], ESounds.QUELL_EYE_POP, SoundSource.HOSTILE, 5f, 1f);
            fx(level, new FxPayload(FxPayload.BURST, (float) w[0], (float) w[1], (float) w[2], "pop"));
            sayOnce(now, L_EYE);
        }
        // Death is checked before the phase changes, so a lethal hit skips the stagger. Each hit
        // can move her at most one phase.
        if (s.health <= 0) {
            die(level, now);
        } else if (s.phase == 1 && s.health <= 2f / 3f) {
            toPhase(level, now, 2);
        } else if (s.phase == 2 && s.health <= 1f / 3f) {
            toPhase(level, now, 3);
        }
        director.touch();
    }

    private void toPhase(ServerLevel level, long now, int phase) {
        WhaleState s = s();
        s.phase = (byte) phase;
        // The new floor never raises health, because Math.min keeps a lower value that overshot
        // the threshold.
        phaseFloor = phase == 2 ? 2f / 3f : 1f / 3f;
        s.health = Math.min(s.health, phaseFloor);
        s.eyes = 0;
        // The stagger replaces whatever attack was running. Together with s.eyes = 0, this closes
        // all eyes at once.
        begin(now, QuellRig.STAGGER, 64);
        turn = 0;
        // The clocks restart short, so the new phase's roll, dive and summon come soon after the
        // 64-tick stagger.
        nextAt = now + 90;
        rollAt = now + 180;
        diveAt = now + 240;
        summonAt = now + 100;
        say(now + 6, phase == 2 ? L_HOLD : L_ENOUGH);
        fx(level, new FxPayload(FxPayload.SHAKE, 1.2f));
        fx(level, new FxPayload(FxPayload.TOAST, phase, 0, 0, "phase"));
        if (phase == 3) fx(level, new FxPayload(FxPayload.MUSIC, 2f));
        sound(level, new double[]{8.0, 25.0, 0.0},
                ESounds.QUELL_PHASE, 8f, 1f);
    }

    private void die(ServerLevel level, long now) {
        WhaleState s = s();
        s.health = 0;
        s.eyes = 0;
        // Cancels any roll or dive in progress so her body settles during the death.
        s.rollT0 = s.diveT0 = WhaleState.NEVER;
        begin(now, QuellRig.DEATH, 190);
        // The DEATH attack lasts 190 ticks, but dying hands her over at 120. freed then clears the
        // attack after its full length.
        deathTicks = 0;
        say(now + 10, L_DEATH);
        fx(level, new FxPayload(FxPayload.CUTSCENE, 2f));
        fx(level, new FxPayload(FxPayload.MUSIC, 0f));
        sound(level, new double[]{8.0, 25.0, 0.0},
                ESounds.QUELL_DEATH, 10f, 1f);
        clearCrew(level);
    }

    private void dying(ServerLevel level, long now, List<ServerPlayer> on) {
        WhaleState s = s();
        deathTicks++;
        // Shakes every 12 ticks from 12 to 108, nine in all.
        if (deathTicks % 12 == 0 && deathTicks < 120) {
            fx(level, new FxPayload(FxPayload.SHAKE, 0.5f));
        }
        if (deathTicks == 120) {
            // the death is over: she is freed and rejoins her round
            s.story = WhaleState.STORY_FREED;
            s.storyT0 = now;
            s.phase = 5;
            director.joinRound(now, WhaleState.CRUISE);
            WhalePose at = director.pose;
            level.playSound(null, at.x, at.y, at.z, ESounds.WHALE_FREED, SoundSource.NEUTRAL, 14f, 1f);
            // Only the players aboard at the hand-off tick are credited with the win.
            for (ServerPlayer p : on) Quest.onWon(p);
            director.touch();
        }
    }

    private void retreat(ServerLevel level, long now) {
        WhaleState s = s();
        s.story = WhaleState.STORY_RULED;
        s.attack = QuellRig.NONE;
        s.eyes = 0;
        s.rollT0 = s.diveT0 = WhaleState.NEVER;
        // Health goes back to the floor of the phase reached, and the next boarding reopens there
        // through met and phaseFloor.
        s.health = phaseFloor;
        clearCrew(level);
        say(now, L_OVERBOARD);
        fx(level, new FxPayload(FxPayload.MUSIC, 0f));
        callToBerth(level, now);
        // Ten minutes of ticks. The Math.max in tick keeps this longer wait when the berth is
        // reached.
        berthUntil = now + 600 * 20;
        director.touch();
    }

    // ===================================================================
    // stage 3 — freed
    // ===================================================================

    private void freed(ServerLevel level, long now) {
        WhaleState s = s();
        // Covers reaching freed by a debug command, where the eyes may still be out.
        if (!eyes.isEmpty()) clearCrew(level);
        if (s.attack != QuellRig.NONE && now >= s.attackT0 + s.attackDur) {
            s.attack = QuellRig.NONE;
            director.touch();
        }

        // the seat appears a while after she is freed, and again if it is lost
        if (now - s.storyT0 > 150 && (seat == null || seat.isRemoved())) {
            WhaleSeatEntity seat = new WhaleSeatEntity(EEntities.WHALE_SEAT, level);
            double[] w = director.pose.toWorld(SEAT_X, SEAT_Y, SEAT_Z, new double[3]);
            seat.setPos(w[0], w[1], w[2]);
            level.addFreshEntity(seat);
            this.seat = seat;
        }

        ServerPlayer rider = (seat != null && seat.getFirstPassenger() instanceof ServerPlayer sp) ? sp : null;
        if (rider != null) {
            // The first rider switches her into ridden motion from her current pose.
            if (s.motion != WhaleState.RIDDEN) beginRide(now);
            if (!rider.getUUID().equals(lastRider)) rideTicks = 0;
            lastRider = rider.getUUID();
            rideTicks++;
            PlayerProgress progress = Progress.get(rider);
            if (!progress.has(PlayerProgress.FLAG_RODE)) Quest.onRode(rider);
            // rideTicks counts ticks with a rider and starts again when the rider changes; 38 * 20
            // is 760 ticks.
            if (rideTicks == 38 * 20 && !progress.has(PlayerProgress.FLAG_ENDING_SEEN)) {
                Progress.update(rider, pr -> pr.withFlag(PlayerProgress.FLAG_ENDING_SEEN));
                ServerPlayNetworking.send(rider, new FxPayload(FxPayload.CUTSCENE, 3f));
            }
            // no fresh rider update for a few ticks: settle the previous pose onto the current one
            if (now - s.rT > 3) {
                s.prx = s.rx;
                s.pry = s.ry;
                s.prz = s.rz;
                s.pryaw = s.ryaw;
                s.prpitch = s.rpitch;
                s.prroll = s.rroll;
            }
            director.touch();
        } else if (s.motion == WhaleState.RIDDEN) {
            // nobody in the seat: let her coast to a stop, then hold
            WhaleFlight.step(s, now, 0, s.ryaw, 0, false, null);
            if (s.rspeed < 0.05f) director.hold(now);
            director.touch();
        }
    }

    private void beginRide(long now) {
        WhaleState s = s();
        WhalePose at = s.pose(now, new WhalePose());
        s.motion = WhaleState.RIDDEN;
        s.rx = at.x;
        s.ry = at.y;
        s.rz = at.z;
        s.ryaw = at.yaw;
        s.rpitch = at.pitch;
        s.rroll = at.roll;
        // The previous pose is set equal to the current one, so the first update does not blend in
        // from a stale pose.
        s.prx = at.x;
        s.pry = at.y;
        s.prz = at.z;
        s.pryaw = at.yaw;
        s.prpitch = at.pitch;
        s.prroll = at.roll;
        s.rspeed = 0.1f;
        s.rT = now;
        s.berthed = false;
        s.finFold = 0;
        director.touch();
    }

    /** Player-steered pose from the rider, checked against the last one. */
    public void rideUpdate(ServerLevel level, ServerPlayer from, double x, double y, double z,
                           float yaw, float pitch, float roll, float speed) {
        WhaleState s = s();
        // Only the passenger of this seat may steer, and only while she is in ridden motion.
        if (s.motion != WhaleState.RIDDEN || seat == null || seat.getFirstPassenger() != from) return;
        // reject jumps of more than six blocks from the last pose
        if (sq(x - s.rx) + sq(y - s.ry) + sq(z - s.rz) > 36) return;
        s.prx = s.rx;
        s.pry = s.ry;
        s.prz = s.rz;
        s.pryaw = s.ryaw;
        s.prpitch = s.rpitch;
        s.prroll = s.rroll;
        s.rx = x;
        s.ry = y;
        s.rz = z;
        s.ryaw = yaw;
        s.rpitch = pitch;
        s.rroll = roll;
        s.rspeed = speed;
        // The stamp is one tick ahead, which freed's more-than-3 check measures against.
        s.rT = level.getGameTime() + 1;
        WhaleDeck.invalidate();
    }

    public WhaleSeatEntity seat() {
        return seat;
    }

    // ===================================================================
    // debug
    // ===================================================================

    public void debug(ServerLevel level, String what) {
        long now = level.getGameTime();
        WhaleState s = s();
        switch (what) {
            case "berth" -> {
                s.berthed = false;
                callToBerth(level, now);
                // Overwrites the duration callToBerth just computed.
                s.duration = 40; // she reaches the bay in two seconds
            }
            case "fight" -> startFight(level, now, aboard(level));
            case "phase2" -> {
                s.health = 2f / 3f;
                toPhase(level, now, 2);
            }
            case "phase3" -> {
                s.health = 1f / 3f;
                toPhase(level, now, 3);
            }
            case "slam", "sweep", "bite", "beam", "roll", "dive", "summon" -> {
                List<ServerPlayer> on = aboard(level);
                // Attack commands need a fight in progress and someone aboard. The attack aims at
                // the first player aboard.
                if (on.isEmpty() || s.story != WhaleState.STORY_FIGHT) return;
                // Ending the current attack first also sets its rest delay. The forced attack
                // starts at once regardless.
                if (s.attack != QuellRig.NONE) endAttack(now);
                switch (what) {
                    case "slam" -> startSlam(level, now, on.get(0));
                    case "sweep" -> startSweep(level, now, on.get(0));
                    case "bite" -> startBite(level, now, on.get(0));
                    case "beam" -> startBeam(level, now, on.get(0));
                    case "roll" -> startThrow(level, now, on.get(0), true);
                    case "dive" -> startThrow(level, now, on.get(0), false);
                    default -> startSummon(level, now);
                }
            }
            case "quiet" -> quiet = true;
            case "loud" -> quiet = false;
            case "win" -> {
                if (s.story == WhaleState.STORY_FIGHT) die(level, now);
            }
            case "free" -> {
                s.story = WhaleState.STORY_FREED;
                // Backdating storyT0 past the 150-tick wait lets the seat spawn on the next tick.
                s.storyT0 = now - 400;
                s.phase = 5;
                s.attack = QuellRig.NONE;
                s.health = 0;
                clearCrew(level);
                director.touch();
            }
            case "reset" -> {
                s.story = WhaleState.STORY_RULED;
                s.attack = QuellRig.NONE;
                s.health = 1;
                // Phase 0 is used only by this reset. startFight sets the phase again from health.
                s.phase = 0;
                s.eyes = 0;
                s.berthed = false;
                met = false;
                quiet = false;
                phaseFloor = 1;
                saidMask = 0;
                deathTicks = -1;
                toBerth = false;
                berthUntil = Long.MIN_VALUE / 4;
                clearCrew(level);
                if (seat != null) {
                    seat.discard();
                    seat = null;
                }
                // The reset puts her straight back on the round at cruise speed, wherever she was.
                director.joinRound(now, WhaleState.CRUISE);
            }
            default -> {
            }
        }
    }
}
