package lorlatra.whale;

import lorlatra.registry.EWorld;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Riding the back of the whale. Entities standing on the deck are carried with the moving
 * pose, turned with its yaw and kept on the per-cell deck surface:
 *
 *  - GRIP. While the deck rolls steeply or dives, a sneaking entity holds its local
 *    position instead of sliding.
 *  - SLIDE. Without grip on a steep roll, entities slide sideways and fall off at the edge.
 *
 * Non-player entities on the client get the deck as collision boxes through {@link #shapes}.
 */
public final class WhaleDeck {
    private WhaleDeck() {}

    // deck flag and grip hold, carried by every entity
    public interface Rider {
        /**
         * The casts in beforeTick and isOn assume every entity implements this. A null hold means
         * no grip is active.
         */
        boolean lorlatra$onDeck();
        void lorlatra$setOnDeck(boolean on);
        double[] lorlatra$hold();
        void lorlatra$setHold(double[] xyz);
    }

    /** The whale's state with its pose now and one tick earlier. */
    public record View(WhaleState state, WhalePose now, WhalePose last, double time) {}

    /** Client-side view supplier; the server computes its own. */
    public static Function<Level, View> clientView = l -> null;

    private static View serverView;
    private static long serverViewTime = Long.MIN_VALUE;

    public static View view(Level level) {
        if (!EWorld.isLorlatra(level)) return null;
        if (level instanceof ServerLevel sl) {
            long t = sl.getGameTime();
            // One View is built per game time and shared by every caller in that tick. The cache
            // is keyed on time only, not on the level.
            if (t != serverViewTime || serverView == null) {
                WhaleState st = WhaleDirector.get(sl).state;
                serverView = new View(st, st.pose(t, new WhalePose()),
                        st.pose(t - 1, new WhalePose()), t);
                serverViewTime = t;
            }
            return serverView;
        }
        return clientView.apply(level);
    }

    /** Forces the server view to be rebuilt on the next call. */
    public static void invalidate() {
        // Long.MIN_VALUE never equals a game time in play, so the next call rebuilds the view.
        serverViewTime = Long.MIN_VALUE;
    }

    private static final double REACH = 110.0;
    public static final float STEP = 1.1F;
    public static final float SLIDE_ROLL = 0.26F;

    private static boolean near(Entity e, WhalePose pose) {
        double dx = e.getX() - pose.x, dy = e.getY() - pose.y, dz = e.getZ() - pose.z;
        // This compares squared distance to the pose origin against 110 blocks, avoiding a square
        // root.
        return dx * dx + dy * dy + dz * dz < REACH * REACH;
    }

    /** Gripping the deck is sneaking. */
    public static boolean gripping(Entity e) {
        return e.isShiftKeyDown();
    }

    /** The highest deck height under local (x, z) and the four corners at {@code half}. */
    private static float under(WhaleShape shape, double lx, double lz, double half) {
        // -999 marks no deck. Because it is below any real height, max ignores missing corners,
        // and the result is -999 only when all five samples miss.
        float h = shape.deckAt(lx, lz);
        if (half > 0) {
            h = Math.max(h, Math.max(
                    Math.max(shape.deckAt(lx - half, lz - half), shape.deckAt(lx + half, lz - half)),
                    Math.max(shape.deckAt(lx - half, lz + half), shape.deckAt(lx + half, lz + half))));
        }
        return h;
    }

    /** Whether world blocks lie right under the entity's feet: a thin, slightly inset box
     *  just below its bounding box collides with them. */
    private static boolean onTheWorld(Entity e) {
        net.minecraft.world.phys.AABB box = e.getBoundingBox();
        // The box is inset 0.03 on each side so blocks that only touch the sides don't count. It
        // reaches from 0.005 to 0.12 below the feet.
        net.minecraft.world.phys.AABB feet = new net.minecraft.world.phys.AABB(
                box.minX + 0.03, box.minY - 0.12, box.minZ + 0.03,
                box.maxX - 0.03, box.minY - 0.005, box.maxZ - 0.03);
        return !e.level().noBlockCollision(e, feet);
    }

    /** Before the move, against the last pose: decides whether the entity stands on the deck
     *  and carries it to the current pose. Landing needs ground contact close to the deck;
     *  staying on allows a wider band. {@link DeckBound} entities are skipped. */
    public static void beforeTick(Entity e) {
        WhaleDeck.Rider d = (WhaleDeck.Rider) e;
        boolean was = d.lorlatra$onDeck();
        Level level = e.level();
        View v = view(level);
        if (v == null || !near(e, v.last()) || e.isPassenger() || e.isSpectator()
                || e.noPhysics || e instanceof DeckBound) {
            if (was) d.lorlatra$setOnDeck(false);
            if (d.lorlatra$hold() != null) d.lorlatra$setHold(null);
            return;
        }
        WhaleShape shape = WhaleShape.get();
        // Positions are read against the last pose because the entity has not yet moved with this
        // tick's pose. Results are placed under the current pose.
        double[] l = v.last().toLocal(e.getX(), e.getY(), e.getZ(), new double[3]);
        // The width is capped at 0.45, so corner samples for wide mobs stay within 0.45 of the
        // centre.
        double half = Math.min(0.45, e.getBbWidth() * 0.5);
        float centre = shape.deckAt(l[0], l[2]);
        float high = under(shape, l[0], l[2], half);
        // Landing needs ground contact within 1.1 below to 0.6 above the highest deck point. Once
        // on, an entity stays on from 2.6 below to 16 above, so jumping keeps it carried.
        boolean on = high != WhaleShape.NO_DECK
                && (was
                ? l[1] >= high - 2.6 && l[1] <= high + 16
                : e.onGround() && l[1] >= high - 1.1 && l[1] <= high + 0.6);
        // flying and gliding players are not carried
        if (on && e instanceof Player p && (p.getAbilities().flying || p.isFallFlying())) on = false;
        // standing on world blocks is not standing on the deck
        if (on && e.onGround() && onTheWorld(e)) on = false;
        boolean grip = gripping(e);
        d.lorlatra$setOnDeck(on);
        if (!on) {
            // Off the deck, a stored hold is dropped so that the next grip takes a fresh position.
            if (d.lorlatra$hold() != null) d.lorlatra$setHold(null);
            return;
        }

        if (e.onGround()) e.resetFallDistance();
        // entities this side does not simulate are moved by their owner
        if (!e.canSimulateMovement()) return;

        float tilt = v.state().forcedRoll(v.time());
        // SLIDE_ROLL is in radians, about 15 degrees, since tilt feeds Math.sin below.
        boolean steep = Math.abs(tilt) > SLIDE_ROLL;
        // grip: hold the local position taken when the grip started
        if (grip && (steep || v.state().diving(v.time()))) {
            double[] hold = d.lorlatra$hold();
            if (hold == null) {
                hold = new double[]{l[0], l[1], l[2]};
                // close above the deck, hold on its surface
                if (centre != WhaleShape.NO_DECK && l[1] < centre + 1.2) hold[1] = centre;
                d.lorlatra$setHold(hold);
            }
            double[] hw = v.now().toWorld(hold[0], hold[1], hold[2], new double[3]);
            e.setPos(hw[0], hw[1], hw[2]);
            // Zero motion and onGround keep the held entity from falling or sliding before the
            // next tick.
            e.setDeltaMovement(Vec3.ZERO);
            e.setOnGround(true);
            e.resetFallDistance();
            turn(e, v);
            return;
        }
        // Clearing the hold makes the next grip capture a fresh position.
        if (d.lorlatra$hold() != null) d.lorlatra$setHold(null);

        if (steep) {
            // slide sideways along the roll unless already well above the deck
            boolean airborne = centre != WhaleShape.NO_DECK && l[1] > centre + 1.3;
            if (!airborne) {
                // The entity slides along local z by 0.34 * sin(tilt) per tick; a tilt of 0.3
                // moves it about 0.10.
                l[2] += Math.sin(tilt) * 0.34;
                float below = shape.deckAt(l[0], l[2]);
                if (below == WhaleShape.NO_DECK) {
                    // slid off the edge
                    d.lorlatra$setOnDeck(false);
                    // The entity is still placed under the current pose, but with the flag cleared
                    // it must land again to be carried.
                    double[] off = v.now().toWorld(l[0], l[1], l[2], new double[3]);
                    e.setPos(off[0], off[1], off[2]);
                    return;
                }
                l[1] = below;
            }
            double[] sw = v.now().toWorld(l[0], l[1], l[2], new double[3]);
            e.setPos(sw[0], sw[1], sw[2]);
            Vec3 m = e.getDeltaMovement();
            // Halving the horizontal motion and dropping any upward motion keeps a sliding entity
            // from being thrown clear.
            e.setDeltaMovement(m.x * 0.5, Math.min(m.y, 0.0), m.z * 0.5);
            turn(e, v);
            return;
        }

        // while diving without grip the entity is not lifted with the deck
        boolean dropped = !grip && v.state().diving(v.time());
        // The growth keep-out applies unless story is 2 and at least 140 ticks have passed since
        // storyT0.
        if (v.state().story != WhaleState.STORY_FREED || v.time() - v.state().storyT0 < 140.0) {

            // keep entities out of the growth around local (8, 0)
            double qx = l[0] - QuellRig.ROOT_X, qz = l[2] - QuellRig.ROOT_Z;

            double qd = Math.hypot(qx, qz);
            // The entity is pushed out radially to qd + 0.35 per tick, capped at 5.6, the crest
            // ring's outer edge in QuellShape; for example, qd 3 goes to 3.35. The qd > 0.001 test
            // avoids dividing by zero at the exact centre, and only local y below 24 counts.
            if (qd < QuellRig.KEEP_OUT && qd > 0.001 && l[1] < 24) {
                double k = Math.min(QuellRig.KEEP_OUT, qd + 0.35) / qd;
                l[0] = QuellRig.ROOT_X + qx * k;
                l[2] = QuellRig.ROOT_Z + qz * k;
            }
        }
        double[] w = v.now().toWorld(l[0], l[1], l[2], new double[3]);
        // When dropped, y never rises to the deck, so the entity keeps falling.
        double x = w[0], y = dropped ? Math.min(e.getY(), w[1]) : w[1], z = w[2];
        WhalePose pose = v.now();
        double fat = fat(pose);
        // deck cells in the 5x5 neighbourhood that overlap the box
        double reach = half + fat;
        int lx0 = (int) Math.floor(l[0]), lz0 = (int) Math.floor(l[2]);
        double floor = Double.NEGATIVE_INFINITY;
        double pushX = 0, pushZ = 0;

        double[] c = new double[3];
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                float h = shape.deckAt(lx0 + dx + 0.5, lz0 + dz + 0.5);
                if (h == WhaleShape.NO_DECK) continue;
                pose.toWorld(lx0 + dx + 0.5, h, lz0 + dz + 0.5, c);
                double ox = reach - Math.abs(c[0] - x);
                double oz = reach - Math.abs(c[2] - z);
                double rise = c[1] - y;
                // Cells that don't overlap, sit at or below the feet, or stand more than 3 above
                // are ignored.
                if (ox <= 0 || oz <= 0 || rise <= 0 || rise > 3) continue;
                double shallow = Math.min(ox, oz);
                // step up low rises; push out of shallow overlaps with higher cells
                if (rise <= 0.6 || (rise <= 1.45 && shallow > 0.25)) {
                    floor = Math.max(floor, c[1]);
                } else if (shallow <= 0.25) {
                    if (ox < oz) pushX += Math.signum(x - c[0]) * ox;
                    else pushZ += Math.signum(z - c[2]) * oz;
                }
            }
        }
        if (y < floor) y = floor;
        // The push is summed over all cells and clamped to 0.25 per tick. The floor only ever
        // raises y.
        e.setPos(x + Math.clamp(pushX, -0.25, 0.25), y,
                z + Math.clamp(pushZ, -0.25, 0.25));
        turn(e, v);
    }

    /** Turns the entity by the whale's yaw change since the last tick. */
    private static void turn(Entity e, View v) {
        float turned = (float) Math.toDegrees(WhalePose.wrap(v.now().yaw - v.last().yaw));
        if (turned == 0) return;
        // The head and body turn too, so a rider keeps facing the same way relative to the deck.
        e.setYRot(e.getYRot() + turned);
        if (e instanceof LivingEntity le) {
            le.yBodyRot += turned;
            le.yHeadRot += turned;
        }
    }

    private static double fat(WhalePose pose) {
        // This is the half-width of a unit cell's axis-aligned footprint at this yaw: 0.5 at yaw 0
        // and about 0.707 at 45 degrees.
        return 0.5 * (Math.abs(Math.cos(pose.yaw)) + Math.abs(Math.sin(pose.yaw)));
    }

    /** Deck cells overlapping {@code area} under the current pose, as collision boxes. */
    public static List<VoxelShape> shapes(Entity e, net.minecraft.world.phys.AABB area) {
        // server players and deck-bound entities get no deck colliders
        if (e instanceof ServerPlayer || e instanceof DeckBound) return List.of();
        View v = view(e.level());
        if (v == null || !near(e, v.now())) return List.of();
        WhalePose pose = v.now();
        WhaleShape shape = WhaleShape.get();
        Vec3 centre = area.getCenter();
        double[] l = pose.toLocal(centre.x, centre.y, centre.z, new double[3]);
        double fat = fat(pose);
        // search radius in cells, widened by the roll; too large an area gets nothing
        int r = (int) Math.ceil(Math.hypot(area.getXsize(), area.getZsize()) * 0.5
                + area.getYsize() * 0.5 * Math.abs(Math.sin(pose.roll)) + 1);
        // Areas that would need more than 24 cells get no deck colliders.
        if (r > 24) return List.of();
        int cx = (int) Math.floor(l[0]), cz = (int) Math.floor(l[2]);
        List<VoxelShape> out = null;
        double[] w = new double[3];
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                float h = shape.deckAt(cx + dx + 0.5, cz + dz + 0.5);
                if (h == WhaleShape.NO_DECK) continue;
                pose.toWorld(cx + dx + 0.5, h, cz + dz + 0.5, w);
                // The comparisons are strict, so a column that merely touches the area is skipped.
                if (w[0] - fat >= area.maxX || w[0] + fat <= area.minX
                        || w[2] - fat >= area.maxZ || w[2] + fat <= area.minZ
                        || w[1] - 3 >= area.maxY || w[1] <= area.minY) continue;
                // The list is allocated only once a column is found; otherwise List.of() is
                // returned.
                if (out == null) out = new ArrayList<>();
                // a three block deep column under the deck surface
                out.add(Shapes.create(w[0] - fat, w[1] - 3, w[2] - fat,
                        w[0] + fat, w[1], w[2] + fat));
            }
        }
        return out == null ? List.of() : out;
    }

    /** The deck flag set by {@link #beforeTick}. */
    public static boolean isOn(Entity e) {
        return ((Rider) e).lorlatra$onDeck();
    }

    /** Whether the entity is over the deck, from two below to {@code slack} above its surface. */
    public static boolean overDeck(Entity e, double slack) {
        View v = view(e.level());
        if (v == null || !near(e, v.now())) return false;
        double[] l = v.now().toLocal(e.getX(), e.getY(), e.getZ(), new double[3]);
        // Unlike beforeTick, this uses the current pose and a fixed 0.45 corner offset.
        float h = under(WhaleShape.get(), l[0], l[2], 0.45);
        return h != WhaleShape.NO_DECK && l[1] >= h - 2 && l[1] <= h + slack;
    }

    /** Local coordinates of an entity under the current pose, or null with no view. */
    public static double[] localOf(Entity e) {
        View v = view(e.level());
        return v == null ? null : v.now().toLocal(e.getX(), e.getY(), e.getZ(), new double[3]);
    }
}
