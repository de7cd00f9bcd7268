/*
 * Turns the synced whale state into fight presentation on the client. tick runs once per client
 * tick: it eases the boss bar values toward the state, spots new voice lines and hurts by
 * comparing their start ticks with the last ones handled, plays the voice sound, punches the
 * camera and spawns particles. frame runs per render frame and draws eye glows and attack
 * telegraphs in the whale's body space, using the scratch vectors V and W. burst spawns particle
 * sets for named events, and reset puts the bar and line state back to their starting values.
 */
package lorlatra.client.fx;

import lorlatra.client.render.Flecks;
import lorlatra.client.render.FxDraws;
import lorlatra.client.whale.ClientWhale;
import lorlatra.client.whale.WhaleRenderer;
import lorlatra.registry.ESounds;
import lorlatra.whale.QuellRig;
import lorlatra.whale.WhaleFight;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleShape;
import lorlatra.whale.WhaleState;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side presentation of the Quell fight: the boss bar state, voice lines,
 * particles and the attack telegraphs drawn on the whale's deck.
 */
public final class ClientFight {
    private ClientFight() {}

    /** The smooth reading of the bar, so it falls instead of stepping. */
    public static float barHealth = 1f, barGhost = 1f;
    /**
     * Visibility fade in [0,1]: it eases 20% toward its target each tick, and with no whale it
     * drops by 0.1 per tick down to 0.
     */
    public static float barShown;
    /**
     * Copied from the whale state on every tick that has a whale.
     */
    public static int phase;

    /** The current voice line and the tick it began. */
    public static int line;
    public static long lineStart;
    /**
     * Start ticks of the last voice line and hurt already handled; the sentinel matches no normal
     * start tick, so the first one seen counts as new.
     */
    private static long lastLineT0 = Long.MIN_VALUE / 4, lastHurt = Long.MIN_VALUE / 4;
    /**
     * Scratch vectors that glow and frame overwrite on each use, so their values never carry over
     * between calls.
     */
    private static final Vector3f V = new Vector3f(), W = new Vector3f();

    /**
     * True only while a whale is present and its story is the fight.
     */
    public static boolean fighting() {
        return ClientWhale.present() && ClientWhale.state().story == WhaleState.STORY_FIGHT;
    }

    /** Whether the brace attack's window is open. */
    public static boolean bracing() {
        if (!fighting()) return false;
        WhaleState s = ClientWhale.state();
        long now = ClientWhale.now();
        // The window closes 20 ticks before the attack ends: with attackT0 = 100 and attackDur =
        // 80 it is open for ticks 100 to 159.
        return s.attack == QuellRig.BRACE && now >= s.attackT0 && now < s.attackT0 + s.attackDur - 20;
    }

    /**
     * Runs each client tick and must see every tick to catch new lines and hurts by their start
     * ticks; with no whale it only fades the bar and clears the line.
     */
    public static void tick(Minecraft mc) {
        if (!ClientWhale.present()) {
            barShown = Math.max(0f, barShown - 0.1f);
            line = 0;
            return;
        }
        WhaleState s = ClientWhale.state();
        long now = ClientWhale.now();
        // The bar hides during the first 60 ticks of the wake attack and while the player is 110
        // or more blocks from the whale.
        boolean show = s.story == WhaleState.STORY_FIGHT
                && !(s.attack == QuellRig.WAKE && now - s.attackT0 < 60)
                && onOrNear(mc);
        // Eases 20% of the gap per tick: from 0 toward 1 it reads 0.2, 0.36, 0.488 and so on.
        barShown += ((show ? 1f : 0f) - barShown) * 0.2f;
        barHealth += (s.health - barHealth) * 0.35f;
        // The ghost holds back, then follows, so a hit reads as a wound that closes.
        barGhost = barGhost < barHealth ? barHealth : barGhost + (barHealth - barGhost) * 0.06f;
        phase = s.phase;
        // Outside the fight and ruled stories both bar readings are zeroed; in those two stories
        // they keep easing.
        if (s.story != WhaleState.STORY_FIGHT && s.story != WhaleState.STORY_RULED) {
            barGhost = barHealth = 0f;
        }

        // A line is new when its start tick differs from the last one handled, has been reached,
        // and the line is nonzero; the start tick is recorded even when the line is too old to
        // play, so it is never retried.
        if (s.lineT0 != lastLineT0 && now >= s.lineT0 && s.line != 0) {
            lastLineT0 = s.lineT0;
            // Only lines that began within the last 60 ticks play, so a late join does not replay
            // an old one.
            if (now - s.lineT0 < 60) {
                line = s.line;
                lineStart = now;
                double[] head = worldOf(QuellRig.face(s, now, new double[3]), now);
                mc.level.playLocalSound(head[0], head[1], head[2],
                        s.line == WhaleFight.L_LAUGH ? ESounds.QUELL_LAUGH : ESounds.QUELL_SPEAK,
                        SoundSource.HOSTILE, 6f, 0.86f + (s.line % 5) * 0.045f, false);
            }
        }
        // A line stays shown for 96 ticks after it began on this client.
        if (line != 0 && now - lineStart > 96) line = 0;

        if (s.hurtT0 != lastHurt) {
            lastHurt = s.hurtT0;
            // The punch fires only for a hurt less than 10 ticks old.
            if (now - s.hurtT0 < 10) CameraControl.punch(1f);
        }

        // During attack 8, particles rise from the arms and the head.
        if (s.attack == QuellRig.DEATH) {
            // u counts ticks since the attack began; particles spawn from tick 41 to 129, 6 per
            // tick until 84 and 26 per tick after.
            long u = now - s.attackT0;
            if (u > 40 && u < 130) {
                int n = u > 84 ? 26 : 6;
                double[] p = new double[3];
                QuellRig.Arc arc = new QuellRig.Arc();
                for (int i = 0; i < n; i++) {
                    // Values 0 to 3 pick an arm, giving arms four chances in six; a point is taken
                    // up to 20 along that arm's arc, and 4 or 5 picks a random point near the
                    // head.
                    int part = Flecks.RANDOM.nextInt(6);
                    if (part < 4) {
                        QuellRig.arm(s, now, part, arc);
                        QuellRig.point(arc, Flecks.RANDOM.nextFloat() * 20f, 0, p);
                    } else {
                        QuellRig.headPoint(s, now,
                                Flecks.RANDOM.nextFloat() * 9 - 4.5,
                                Flecks.RANDOM.nextFloat() * 10,
                                Flecks.RANDOM.nextFloat() * 12 - 6, p);
                    }
                    double[] w = worldOf(p, now);
                    // One fleck in three is light; solid ones are darkened by a shade between 0.5
                    // and 1.
                    boolean light = Flecks.RANDOM.nextInt(3) == 0;
                    float shade = 0.5f + Flecks.RANDOM.nextFloat() * 0.5f;
                    Flecks.add(light ? Flecks.LIGHT : Flecks.SOLID, w[0], w[1], w[2],
                            (Flecks.RANDOM.nextFloat() - 0.5f) * 0.2f,
                            0.05f + Flecks.RANDOM.nextFloat() * 0.18f,
                            (Flecks.RANDOM.nextFloat() - 0.5f) * 0.2f,
                            40 + Flecks.RANDOM.nextInt(50), 0.10f + Flecks.RANDOM.nextFloat() * 0.16f,
                            light ? 1f : 0.22f * shade, light ? 0.22f : 0.10f * shade,
                            light ? 0.86f : 0.30f * shade, 1f, 0.004f, 0.97f);
                }
            }
        } else if (s.story != WhaleState.STORY_FREED && mc.player != null && now % 2 == 0) {
            // Motes rising off the deck around its center.
            double a = Flecks.RANDOM.nextFloat() * 6.2832;
            double d = 1.5 + Flecks.RANDOM.nextFloat() * 5.5;
            double lx = QuellRig.ROOT_X + Math.cos(a) * d;
            double lz = QuellRig.ROOT_Z + Math.sin(a) * d;
            float deck = WhaleShape.get().deckAt(lx, lz);
            // Points off the deck spawn nothing, so the ring is clipped to the deck's outline.
            if (deck != WhaleShape.NO_DECK) {
                double[] w = worldOf(new double[]{lx, deck + 0.4, lz}, now);
                // Motes more than 90 blocks from the player are skipped.
                if (mc.player.distanceToSqr(w[0], w[1], w[2]) < 90 * 90) {
                    Flecks.add(Flecks.TWINKLE, w[0], w[1], w[2], 0, 0.035f, 0,
                            60 + Flecks.RANDOM.nextInt(40), 0.06f, 1f, 0.22f, 0.86f, 0.9f, -0.0005f, 0.99f);
                }
            }
        }
    }

    private static boolean onOrNear(Minecraft mc) {
        if (mc.player == null) return false;
        // Uses the pose from the last tick, not the interpolated render pose, and measures to the
        // pose origin.
        WhalePose p = ClientWhale.tickPose();
        return mc.player.distanceToSqr(p.x, p.y, p.z) < 110.0 * 110.0;
    }

    /**
     * Maps a whale-local point to world space through the pose at the given time; every call
     * builds a new pose and result array.
     */
    private static double[] worldOf(double[] local, double time) {
        return ClientWhale.pose(time, new WhalePose()).toWorld(local[0], local[1], local[2], new double[3]);
    }

    /** Tints one deck tile, strength in [0,1], wherever there is deck. */
    private static void tile(Matrix4f body, WhaleShape shape, int ix, int iz, float fill, float strength) {
        // The deck height is sampled at the tile's center; the last argument is a per-tile value
        // in 0 to 15, for ix = 2 and iz = 3 it is (14 + 39) & 15 = 5.
        float deck = shape.deckAt(ix + 0.5, iz + 0.5);
        if (deck != WhaleShape.NO_DECK) {
            FxDraws.tile(body, ix, deck + 0.03f, iz, 1f * strength, 0.22f * strength + 0.12f * strength,
                    0.86f * strength, fill, (ix * 7 + iz * 13) & 15);
        }
    }

    private static void glow(Matrix4f body, double[] local, float half, float alpha) {
        // Moves the local point into body space through V before drawing the sprite there.
        body.transformPosition((float) local[0], (float) local[1], (float) local[2], V);
        FxDraws.sprite(false, V.x, V.y, V.z, half, 1f, 0.32f, 0.86f, alpha, FxDraws.GLOW, 0);
    }

    /** Draws the eye glows and the attack telegraphs on the whale's deck. */
    public static void frame(float partialTick) {
        // Nothing draws unless the whale was drawn this frame and the fight is on.
        if (!WhaleRenderer.drawn()) return;
        WhaleState s = ClientWhale.state();
        if (s.story != WhaleState.STORY_FIGHT) return;
        double time = ClientWhale.renderTime(partialTick);
        Matrix4f body = WhaleRenderer.frameBody();
        WhaleShape shape = WhaleShape.get();
        // Ticks since the attack began, with the partial tick as its fraction; negative before the
        // start.
        double u = time - s.attackT0;
        double[] p = new double[3];

        // The open eyes, then the face glow.
        for (int i = 0; i < 4; i++) {
            // The low four bits each open one eye; bit 0x10 or 0x20 lights the face, and 0x20
            // makes its glow larger.
            if ((s.eyes & (1 << i)) != 0) {
                glow(body, QuellRig.eye(s, time, i, p), 2.6f,
                        0.75f + 0.2f * (float) Math.sin(time * 0.6));
            }
        }
        if ((s.eyes & 0x30) != 0) {
            glow(body, QuellRig.face(s, time, p), (s.eyes & 0x20) != 0 ? 6.5f : 5f,
                    0.42f + 0.12f * (float) Math.sin(time * 0.5));
        }

        // Telegraphs draw only while an attack runs within its duration.
        if (s.attack == QuellRig.NONE || u < 0 || u > s.attackDur) return;

        switch (s.attack) {
            case QuellRig.SLAM, QuellRig.BITE -> {
                // Slam telegraph: a disc of tiles filling in, then a ring on impact.
                boolean slam = s.attack == QuellRig.SLAM;
                // Slam strikes at tick 30 with radius 3.3, bite at 29 with radius 4.4; before the
                // strike a disc fills in, and for 12 ticks after a ring spreads and fades.
                double strike = slam ? 30 : 29;
                float radius = slam ? 3.3f : 4.4f;
                if (u < strike) {
                    float progress = (float) (u / strike);
                    int cx = (int) Math.floor(s.ax);
                    int cz = (int) Math.floor(s.az);
                    // The square reaches one cell beyond the radius so every cell whose center
                    // lies inside it is tested: radius 3.3 gives r = 5.
                    int r = (int) Math.ceil(radius) + 1;
                    for (int dz = -r; dz <= r; dz++) {
                        for (int dx = -r; dx <= r; dx++) {
                            double d = Math.hypot(cx + dx + 0.5 - s.ax, cz + dz + 0.5 - s.az);
                            if (d < radius) {
                                tile(body, shape, cx + dx, cz + dz, progress, 0.55f + 0.45f * progress);
                            }
                        }
                    }
                } else if (u < strike + 12) {
                    // k runs 0 to 1 over the 12 ticks after the strike; the ring's alpha falls as
                    // 1 - k while its last argument grows from 0.15 to 0.95.
                    float k = (float) ((u - strike) / 12.0);
                    float deck = shape.deckAt(s.ax, s.az);
                    if (deck != WhaleShape.NO_DECK) {
                        FxDraws.flat(body, s.ax, deck + 0.08f, s.az, 9f,
                                1f, 0.75f, 0.95f, 1f - k, FxDraws.RING, 0.15f + k * 0.8f);
                    }
                }
            }
            case QuellRig.SWEEP -> {
                // Sweep telegraph: an arc of tiles around the arm root, cleared as the swing passes.
                double swing = QuellRig.SWEEP_WINDUP, end = swing + QuellRig.SWEEP_SWING;
                if (u < end) {
                    double[] root = new double[3];
                    QuellRig.armRoot(s.arm, root);
                    // During a sweep, ax and az hold the start and end angles, and span is their
                    // wrapped difference.
                    float span = WhalePose.wrap(s.az - s.ax);
                    // The fraction of the swing already done; cells the swing has passed are
                    // cleared.
                    float done = u < swing ? 0 : (float) ((u - swing) / QuellRig.SWEEP_SWING);
                    float progress = (float) Math.min(1.0, u / swing);
                    int cx = (int) Math.floor(root[0]), cz = (int) Math.floor(root[2]);
                    for (int dz = -20; dz <= 20; dz++) {
                        for (int dx = -20; dx <= 20; dx++) {
                            double ox = cx + dx + 0.5 - root[0], oz = cz + dz + 0.5 - root[2];
                            double d = Math.hypot(ox, oz);
                            if (d < 2.5 || d > 19.5) continue;
                            // t is the cell's angle from the start divided by span, so cells
                            // inside the arc fall in 0 to 1; only cells 2.5 to 19.5 from the arm
                            // root are tested.
                            float t = WhalePose.wrap((float) Math.atan2(oz, ox) - s.ax) / span;
                            if (t < done || t > 1f) continue;
                            tile(body, shape, cx + dx, cz + dz, progress * 0.8f, 0.5f + 0.4f * progress);
                        }
                    }
                }
            }
            case QuellRig.BEAM -> {
                // The beam lowers until charge, charges until fire, and fires until daze, each
                // tick counted from the attack's start.
                double charge = QuellRig.BEAM_LOWER, fire = charge + QuellRig.BEAM_CHARGE, daze = fire + QuellRig.BEAM_FIRE;
                float span = WhalePose.wrap(s.az - s.ax);
                if (u < daze) {
                    float done = u < fire ? 0 : (float) ((u - fire) / QuellRig.BEAM_FIRE);
                    float progress = (float) Math.min(1.0, u / fire);
                    // The scan covers x from -24 to 46 and z from -34 to 34 around the root and
                    // skips cells within 10 of it.
                    int cx = (int) Math.floor(QuellRig.ROOT_X), cz = (int) Math.floor(QuellRig.ROOT_Z);
                    for (int dz = -34; dz <= 34; dz++) {
                        for (int dx = -24; dx <= 46; dx++) {
                            double ox = cx + dx + 0.5 - QuellRig.ROOT_X, oz = cz + dz + 0.5 - QuellRig.ROOT_Z;
                            double d = Math.hypot(ox, oz);
                            if (d < 10.0) continue;
                            float t = WhalePose.wrap((float) Math.atan2(oz, ox) - s.ax) / span;
                            // The 0.01 slack keeps tiles just behind the beam's current angle lit.
                            if (t < done - 0.01f || t > 1f) continue;
                            tile(body, shape, cx + dx, cz + dz, progress * 0.7f, 0.42f + 0.4f * progress);
                        }
                    }
                }
                // The eye: gathering until the fire, then the beam itself.
                if (u >= charge && u < daze) {
                    QuellRig.pupil(s, time, p);
                    body.transformPosition((float) p[0], (float) p[1], (float) p[2], V);
                    boolean firing = u >= fire;
                    // While charging the eye aims at the start angle; once firing the yaw comes
                    // from beamYaw, and a NaN yaw draws nothing.
                    float yaw = firing ? QuellRig.beamYaw(s, time) : s.ax;
                    if (!Float.isNaN(yaw)) {
                        double reach = 70.0;
                        // The beam ends 70 blocks out from the root along the yaw, 9 below the
                        // pupil.
                        body.transformPosition(
                                (float) (QuellRig.ROOT_X + Math.cos(yaw) * reach),
                                (float) (p[1] - 9),
                                (float) (QuellRig.ROOT_Z + Math.sin(yaw) * reach), W);
                        if (firing) {
                            FxDraws.beam(V.x, V.y, V.z, W.x, W.y, W.z,
                                    1.5f, 1f, 0.22f, 0.86f, 1f);
                            FxDraws.sprite(false, V.x, V.y, V.z, 5f, 1f, 0.6f, 0.95f, 0.9f, FxDraws.GLOW, 0);
                        } else {
                            // k runs 0 to 1 over the charge; the thin beam's alpha grows from 0.25
                            // to 0.75 and the glow from 1.5 to 4.5.
                            float k = (float) ((u - charge) / (fire - charge));
                            FxDraws.beam(V.x, V.y, V.z, W.x, W.y, W.z,
                                    0.16f, 1f, 0.22f, 0.86f, 0.25f + 0.5f * k);
                            FxDraws.sprite(false, V.x, V.y, V.z, 1.5f + 3f * k, 1f, 0.5f, 0.95f, 0.5f + 0.4f * k,
                                    FxDraws.GLOW, 0);
                        }
                    }
                }
            }
            default -> { }
        }
    }

    /** Particle bursts for named events. */
    public static void burst(String what, double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // Squared distance to the player; with no player it is 0, which counts as near.
        double far = mc.player == null ? 0 : mc.player.distanceToSqr(x, y, z);
        switch (what) {
            case "pop" -> {
                Flecks.burst(Flecks.LIGHT, x, y, z, 40, 0.6f, 0.12f, 26, 0.11f, 1f, 0.37f, 0.86f, 0.03f);
                Flecks.burst(Flecks.SOLID, x, y, z, 26, 0.45f, 0.15f, 34, 0.14f, 0.26f, 0.12f, 0.34f, 0.04f);
                Flecks.add(Flecks.FLASH, x, y, z, 0, 0, 0, 7, 4.5f, 1f, 0.8f, 1f, 1f, 0, 1f);
                // Within 30 blocks the shake is 0.45, farther away 0.15.
                CameraControl.shake(far < 30 * 30 ? 0.45f : 0.15f);
            }
            case "hit" -> {
                Flecks.burst(Flecks.LIGHT, x, y, z, 16, 0.42f, 0.08f, 16, 0.09f, 1f, 0.42000002f, 0.86f, 0.03f);
                Flecks.add(Flecks.FLASH, x, y, z, 0, 0, 0, 5, 2.4f, 1f, 0.85f, 1f, 0.9f, 0, 1f);
            }
            case "mite", "spawn" ->
                Flecks.burst(Flecks.SOLID, x, y, z, 14, 0.3f, 0.12f, 24, 0.10f, 0.30f, 0.14f, 0.38f, 0.04f);
            // Any other name gets three bursts raised 0.3 above the point.
            default -> {
                Flecks.burst(Flecks.SOLID, x, y + 0.3, z, 36, 0.55f, 0.28f, 36, 0.15f, 0.20f, 0.11f, 0.27f, 0.045f);
                Flecks.burst(Flecks.LIGHT, x, y + 0.3, z, 18, 0.5f, 0.2f, 20, 0.09f, 1f, 0.32f, 0.86f, 0.03f);
                Flecks.burst(Flecks.SOLID, x, y + 0.3, z, 10, 0.4f, 0.3f, 40, 0.11f, 0.35f, 0.62f, 0.25f, 0.045f);
            }
        }
    }

    public static void reset() {
        // Sets the bar back to full and hidden and clears the current line and its last start
        // tick, so the next line counts as new.
        barGhost = barHealth = 1f;
        barShown = 0f;
        line = 0;
        lastLineT0 = Long.MIN_VALUE / 4;
    }
}
