/*
 * Holds one whale's whole motion and fight state as plain fields, turns it into a pose for any
 * time, and copies it through a fixed binary layout. write and read walk the same fields in the
 * same order, and copy chains them through a scratch buffer. pose starts from a base pose picked
 * by motion (ROUND, TRANSIT, RIDDEN, or HOLD as the fallback). It then adds the cued roll from
 * forcedRoll and the cued dive on top. Start times set to NEVER keep a cue window shut, because
 * the elapsed time they give is hugely positive.
 */
package lorlatra.whale;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Serialisable state of one Sky Whale. Its pose is a pure function of this
 * record and the time, so the server and the client compute the same pose
 * from the same record.
 */
public final class WhaleState {

    // ----- motion modes ------------------------------------------------

    /** Travelling along the round path. */
    public static final byte ROUND = 0;
    /** Easing from the start pose (fx..fyaw) to the target pose (tx..tyaw). */
    public static final byte TRANSIT = 1;
    /** Hovering at the target pose with a slow bob. */
    public static final byte HOLD = 2;
    /** Following the rider's reported pose. */
    public static final byte RIDDEN = 3;

    // ----- the ring's story --------------------------------------------

    public static final byte STORY_RULED = 0;
    public static final byte STORY_FIGHT = 1;
    public static final byte STORY_FREED = 2;

    /**
     * At about minus two to the 61st, time minus NEVER divided by any duration of 1 or more is far
     * above 1. The roll and dive checks in pose, forcedRoll, rolling and diving all need u below
     * 1, so an unset cue stays off.
     */
    public static final long NEVER = -1L << 61;

    /** Default speed along the round. */
    public static final float CRUISE = 0.28F;
    public static final float FIGHT_SPEED = 0.36F;

    // ----- trajectory & timeline ---------------------------------------

    public byte motion = ROUND;

    /** Start time of the current motion. */
    public long t0;
    /** Distance along the round at {@link #t0}. */
    public double dist0;
    /**
     * Distance travelled along the round per unit of time in ROUND. For example, dist0 100 at 0.28
     * gives distance 114 fifty units after t0.
     */
    public float speed = CRUISE;

    /** TRANSIT: the start position. */
    public double fx, fy, fz;
    /** TRANSIT: the target position; HOLD: the hover position. */
    public double tx, ty, tz;
    /**
     * Yaws are in radians, since pose feeds them to cos, sin and atan2.
     */
    public float fyaw, tyaw;
    /** TRANSIT: length of the transit. */
    public int duration = 1;
    public byte next = HOLD;

    // ----- cued manoeuvres ---------------------------------------------

    public long rollT0 = NEVER, diveT0 = NEVER;
    /**
     * These are the divisors for the roll and dive progress u, so their lengths are in the same
     * units as time.
     */
    public int rollDur = 1, diveDur = 1;
    /**
     * rollAmp is the peak roll that forcedRoll adds, and diveDepth is the deepest drop taken off y
     * during a dive.
     */
    public float rollAmp, diveDepth;

    // ----- the fight ----------------------------------------------------

    public byte story = STORY_RULED;
    public long storyT0 = NEVER;
    public float finFold;

    public byte phase;
    public float health = 1f;
    public byte attack;
    public long attackT0 = NEVER;
    public int attackDur = 1;
    public float ax, az;

    public int eyes;

    public byte line;
    public long lineT0 = NEVER;

    // ----- riding & presence -------------------------------------------

    public byte arm;
    public float aPhi, aKappa;
    public float hy0, hy1;
    public long hyT0 = NEVER;
    public long hurtT0 = NEVER;
    public boolean berthed;
    /**
     * rx through rspeed hold the rider's pose reported at time rT; pose blends to it from the
     * previous pose held in prx through prroll.
     */
    public double rx, ry, rz;
    public float ryaw, rpitch, rroll, rspeed;
    public double prx, pry, prz;
    public float pryaw, prpitch, prroll;
    public long rT;

    // ----- wire form ----------------------------------------------------

    public void write(FriendlyByteBuf b) {
        // Field order here is the wire layout and must match read exactly; a field added to one
        // method but not the other shifts every later value.
        b.writeByte(motion);
        b.writeLong(t0);
        b.writeDouble(dist0);
        b.writeFloat(speed);
        b.writeDouble(fx).writeDouble(fy).writeDouble(fz);
        b.writeDouble(tx).writeDouble(ty).writeDouble(tz);
        b.writeFloat(fyaw).writeFloat(tyaw);
        b.writeVarInt(duration);
        b.writeByte(next);
        b.writeLong(rollT0).writeLong(diveT0);
        b.writeVarInt(rollDur).writeVarInt(diveDur);
        b.writeFloat(rollAmp).writeFloat(diveDepth);
        b.writeByte(story);
        b.writeLong(storyT0);
        b.writeFloat(finFold);
        b.writeByte(phase);
        b.writeFloat(health);
        b.writeByte(attack);
        b.writeLong(attackT0);
        b.writeVarInt(attackDur);
        b.writeFloat(ax).writeFloat(az);
        b.writeVarInt(eyes);
        b.writeByte(line);
        b.writeLong(lineT0);
        b.writeByte(arm);
        b.writeFloat(aPhi).writeFloat(aKappa);
        b.writeFloat(hy0).writeFloat(hy1);
        b.writeLong(hyT0);
        b.writeLong(hurtT0);
        b.writeBoolean(berthed);
        b.writeDouble(rx).writeDouble(ry).writeDouble(rz);
        b.writeFloat(ryaw).writeFloat(rpitch).writeFloat(rroll).writeFloat(rspeed);
        b.writeDouble(prx).writeDouble(pry).writeDouble(prz);
        b.writeFloat(pryaw).writeFloat(prpitch).writeFloat(prroll);
        b.writeLong(rT);
    }

    public static WhaleState read(FriendlyByteBuf b) {
        WhaleState s = new WhaleState();
        s.motion = b.readByte();
        s.t0 = b.readLong();
        s.dist0 = b.readDouble();
        s.speed = b.readFloat();
        s.fx = b.readDouble();
        s.fy = b.readDouble();
        s.fz = b.readDouble();
        s.tx = b.readDouble();
        s.ty = b.readDouble();
        s.tz = b.readDouble();
        s.fyaw = b.readFloat();
        s.tyaw = b.readFloat();
        s.duration = b.readVarInt();
        s.next = b.readByte();
        s.rollT0 = b.readLong();
        s.diveT0 = b.readLong();
        s.rollDur = b.readVarInt();
        s.diveDur = b.readVarInt();
        s.rollAmp = b.readFloat();
        s.diveDepth = b.readFloat();
        s.story = b.readByte();
        s.storyT0 = b.readLong();
        s.finFold = b.readFloat();
        s.phase = b.readByte();
        s.health = b.readFloat();
        s.attack = b.readByte();
        s.attackT0 = b.readLong();
        s.attackDur = b.readVarInt();
        s.ax = b.readFloat();
        s.az = b.readFloat();
        s.eyes = b.readVarInt();
        s.line = b.readByte();
        s.lineT0 = b.readLong();
        s.arm = b.readByte();
        s.aPhi = b.readFloat();
        s.aKappa = b.readFloat();
        s.hy0 = b.readFloat();
        s.hy1 = b.readFloat();
        s.hyT0 = b.readLong();
        s.hurtT0 = b.readLong();
        s.berthed = b.readBoolean();
        s.rx = b.readDouble();
        s.ry = b.readDouble();
        s.rz = b.readDouble();
        s.ryaw = b.readFloat();
        s.rpitch = b.readFloat();
        s.rroll = b.readFloat();
        s.rspeed = b.readFloat();
        s.prx = b.readDouble();
        s.pry = b.readDouble();
        s.prz = b.readDouble();
        s.pryaw = b.readFloat();
        s.prpitch = b.readFloat();
        s.prroll = b.readFloat();
        s.rT = b.readLong();
        return s;
    }

    /** Deep copy made by a round trip through the wire form. */
    public WhaleState copy() {
        // Writes and then reads back from a fresh unpooled buffer, so the copy shares no fields
        // with this record. The buffer is released once read has finished with it.
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf b = new FriendlyByteBuf(raw);
        write(b);
        WhaleState c = read(b);
        raw.release();
        return c;
    }

    // ================= POSES ===========================================

    private static double smooth(double x) {
        double u = x < 0 ? 0 : (x > 1 ? 1 : x);
        // Smoothstep, with input clamped to 0..1. For example, 0.25 gives 0.15625 and 0.5 gives
        // 0.5.
        return u * u * (3 - 2 * u);
    }

    /** A ROUND pose at a distance along the round path. */
    public static WhalePose roundPose(double dist, WhalePose out) {
        double[] c = new double[3], p0 = new double[3], p1 = new double[3];
        WhalePath.pointAt(dist, c);
        // Points 9 behind and 9 ahead give the heading. The bends between them and the centre
        // point give the bank.
        WhalePath.pointAt(dist - 9, p0);
        WhalePath.pointAt(dist + 9, p1);
        float yaw = (float) Math.atan2(p1[2] - p0[2], p1[0] - p0[0]);
        float pitch = (float) (Math.atan2(p1[1] - p0[1],
                Math.hypot(p1[0] - p0[0], p1[2] - p0[2])) * 0.85);
        float ent = (float) Math.atan2(c[2] - p0[2], c[0] - p0[0]);
        float ext = (float) Math.atan2(p1[2] - c[2], p1[0] - c[0]);
        // Bank is the turn between the incoming and outgoing chord, times 3.2 and clamped to
        // ±0.22. For example, a 0.05 turn gives 0.16, but a 0.1 turn gives 0.32 and is clamped to
        // 0.22.
        float bank = Math.max(-0.22f, Math.min(0.22f, WhalePose.wrap(ext - ent) * 3.2f));
        return out.set(c[0], c[1], c[2], yaw, pitch, bank);
    }

    /**
     * The whale's pose at {@code time}, computed purely from this record,
     * with the cued roll and dive applied on top.
     */
    public WhalePose pose(double time, WhalePose out) {
        switch (motion) {
            case ROUND -> roundPose(dist0 + speed * (time - t0), out);
            case TRANSIT -> {
                // Progress is clamped, so before t0 the pose stays at the start and after
                // t0+duration it stays at the target.
                double u = Math.max(0, Math.min(1, (time - t0) / duration));
                double s = smooth(u);
                double dx = tx - fx, dy = ty - fy, dz = tz - fz;
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Horizontal Hermite tangents are 0.9 times the straight distance, pointed along
                // the start and end yaws. This makes the path leave along fyaw and arrive along
                // tyaw, while height just eases linearly in s.
                double m = len * 0.9;
                double m0x = Math.cos(fyaw) * m, m0z = Math.sin(fyaw) * m;
                double m1x = Math.cos(tyaw) * m, m1z = Math.sin(tyaw) * m;
                double s2 = s * s, s3 = s2 * s;
                // cubic Hermite basis and its derivative
                double h1 = 2 * s3 - 3 * s2 + 1, h2 = s3 - 2 * s2 + s;
                double h3 = -2 * s3 + 3 * s2, h4 = s3 - s2;
                double x = h1 * fx + h2 * m0x + h3 * tx + h4 * m1x;
                double z = h1 * fz + h2 * m0z + h3 * tz + h4 * m1z;
                double y = fy + dy * s;
                double d1 = 6 * s2 - 6 * s, d2 = 3 * s2 - 4 * s + 1,
                        d3 = -6 * s2 + 6 * s, d4 = 3 * s2 - 2 * s;
                double vx = d1 * fx + d2 * m0x + d3 * tx + d4 * m1x;
                double vz = d1 * fz + d2 * m0z + d3 * tz + d4 * m1z;
                // Heading follows the curve's horizontal velocity. Near-zero velocity falls back
                // to tyaw, since atan2 of almost nothing is unstable.
                float yaw = Math.hypot(vx, vz) > 0.001 ? (float) Math.atan2(vz, vx) : tyaw;
                // Over the last 20% of u the heading blends into tyaw. The next line blends from
                // fyaw over the first 10%, so the ends match the held or round poses they join.
                yaw = WhalePose.lerpAngle(yaw, tyaw, (float) smooth((u - 0.8) / 0.2));
                yaw = WhalePose.lerpAngle(fyaw, yaw, (float) smooth(u / 0.1));
                // Pitch peaks at mid-transit through sin(πu) and is zero at both ends. A length
                // floor of 20 keeps short hops from pitching steeply.
                float pitch = (float) (Math.atan2(dy, Math.max(20.0, len)) * Math.sin(Math.PI * u) * 1.2);
                out.set(x, y, z, yaw, pitch, 0f);
            }
            case RIDDEN -> {
                // k reaches 1 at time rT and is 0 one unit earlier. For example, with rT 100 and
                // time 99.5, the pose is halfway between the previous and reported poses.
                float k = (float) Math.max(0, Math.min(1, time - rT + 1));
                out.set(prx + (rx - prx) * k, pry + (ry - pry) * k, prz + (rz - prz) * k,
                        WhalePose.lerpAngle(pryaw, ryaw, k), prpitch + (rpitch - prpitch) * k,
                        prroll + (rroll - prroll) * k);
            }
            // The bob is ±0.7 in height and ±0.012 in pitch, at two unrelated slow rates, so the
            // motion does not look looped.
            default -> // HOLD: hover at the target with a slow bob
                    out.set(tx, ty + Math.sin(time * 0.035) * 0.7, tz, tyaw,
                            (float) (Math.sin(time * 0.021) * 0.012), 0f);
        }
        out.roll += forcedRoll(time);
        // the cued dive: drop and nose down, then recover
        double du = (time - diveT0) / diveDur;
        if (du > 0 && du < 1) {
            // Over the first 30% of the dive the whale sinks to full depth, and over the remaining
            // 70% it rises back. For example, at du 0.15, q is 0.5, so it is half depth with the
            // nose fully down at -0.42.
            double q = du < 0.3 ? smooth(du / 0.3) : 1 - smooth((du - 0.3) / 0.7);
            out.y -= diveDepth * q;
            double nose = du < 0.3 ? -Math.sin(Math.PI * du / 0.3) * 0.42
                    : Math.sin(Math.PI * (du - 0.3) / 0.7) * 0.14;
            out.pitch += (float) nose;
        }
        return out;
    }

    /** 1 until the ring is freed, then easing down to 0. */
    public float rot(double time) {
        if (story != STORY_FREED) return 1f;
        // The value stays 1 for 20 after storyT0, then eases to 0 over the next 160. For example,
        // 100 after storyT0 gives 0.5.
        return (float) (1.0 - smooth((time - storyT0 - 20.0) / 160.0));
    }

    /** The cued roll curve, zero outside the roll window. */
    public float forcedRoll(double time) {
        double u = (time - rollT0) / rollDur;
        // Roll ramps up over the first quarter of the window and back down after 72%, holding
        // rollAmp in between. At u 0.5 the result is exactly rollAmp.
        return (u > 0 && u < 1)
                ? (float) (rollAmp * smooth(u / 0.25) * (1 - smooth((u - 0.72) / 0.28)))
                : 0f;
    }

    public boolean rolling(double time) {
        double u = (time - rollT0) / rollDur;
        // True only in the middle 80% of the roll window, which skips the ramps at each end.
        return u > 0.1 && u < 0.9;
    }

    public boolean diving(double time) {
        double u = (time - diveT0) / diveDur;
        // Covers the sinking part of the dive from pose (up to 0.3), minus a sliver at the start.
        return u > 0.02 && u < 0.3;
    }
}
