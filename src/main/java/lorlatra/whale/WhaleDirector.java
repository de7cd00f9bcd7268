package lorlatra.whale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import lorlatra.Lorlatra;
import lorlatra.net.WhaleSyncPayload;
import lorlatra.registry.EWorld;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Authoritative whale state for the Lorlatra dimension, persisted in saved data.
 * Advances the whale once per tick and broadcasts its state to the level's
 * players whenever it changes, plus a heartbeat every 40 ticks.
 */
public final class WhaleDirector extends SavedData
{
    public final WhaleState state = new WhaleState();
    public final WhalePose pose = new WhalePose();
    public final WhalePose lastPose = new WhalePose();
    /**
     * Starts true so the first tick always broadcasts, even when nothing has changed yet.
     */
    private boolean changed = true;
    /**
     * Not persisted: after a load the first tick puts the whale back on the loop, so a transit or
     * hold in progress is not resumed.
     */
    private boolean started;
    /** Loop distance read from the save; written back unchanged while the whale isn't looping. */
    private double savedDist;

    /**
     * Loading builds the director from Saved; saving goes through saved(), which chooses the
     * distance to write.
     */
    public static final Codec<WhaleDirector> CODEC = Saved.CODEC.xmap(WhaleDirector::new, WhaleDirector::saved);
    public static final SavedDataType<WhaleDirector> TYPE =
        new SavedDataType<>(Lorlatra.id("whale"), WhaleDirector::new, CODEC, null);

    public WhaleDirector() {}

    private WhaleDirector(WhaleDirector.Saved saved)
    {
        state.story = (byte) saved.story;
        state.storyT0 = saved.storyT0;
        state.health = saved.health;
        state.phase = (byte) (saved.story == WhaleState.STORY_FREED ? 5 : 0); // sealed body has no weak parts
        savedDist = saved.dist;
    }

    private Saved saved()
    {
        // While looping the current loop distance is saved; otherwise the loaded one is kept.
        double dist = state.motion == WhaleState.ROUND ? state.dist0 : savedDist;
        return new Saved(state.story, state.storyT0, state.health, state.phase, dist);
    }

    public static WhaleDirector get(ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Flush a changed state next sync tick and mark the data dirty. */
    public void touch() { changed = true; setDirty(); }

    /** Level-tick hook: only the Lorlatra dimension drives the whale. */
    public static void tickLevel(ServerLevel level)
    {
        if (level.dimension() != EWorld.LORLATRA) return;
        get(level).tick(level);
    }

    private void tick(ServerLevel level)
    {
        long now = level.getGameTime();
        if (!started)
        {
            started = true;
            state.motion = WhaleState.ROUND;
            state.t0 = now;
            // A saved distance of 0 is treated as nothing stored, and the whale starts 4% of the
            // way around the loop.
            state.dist0 = savedDist == 0 ? WhalePath.LENGTH * 0.04 : savedDist;
            state.speed = WhaleState.CRUISE; // calm cruise, blocks/tick
            changed = true;
        }

        // Taken before the pose is advanced, so lastPose holds the previous tick's pose.
        lastPose.set(pose);

        // While looping, fold the distance travelled into dist0 once t0 is more
        // than 1200 ticks old, so the timebase restarts from the current point.
        if (state.motion == WhaleState.ROUND && now - state.t0 > 1200L)
        {
            // Example: speed 0.28 over 1201 ticks adds 336.28 blocks. The modulo keeps dist0
            // within one loop length.
            state.dist0 = (state.dist0 + state.speed * (now - state.t0)) % WhalePath.LENGTH;
            state.t0 = now;
            touch();
        }

        // Runs before the pose is sampled, so motion the fight starts this tick already shows in
        // this tick's pose.
        fight.tick(level, now);
        state.pose(now, pose);

        if (changed || now % 40L == 0) // immediate flush or ~2 s timebase heartbeat
        {
            changed = false;
            var msg = new WhaleSyncPayload(state.copy(), now);
            for (ServerPlayer player : level.players()) ServerPlayNetworking.send(player, msg);
        }
    }

    // ── scripted motion: each call samples the current pose as its start and broadcasts the new state ──

    /** Glide to a new position and yaw over {@code duration} ticks (at least 20), then switch to {@code next}. */
    public void transit(long now, double x, double y, double z, float yaw,
                        int duration, byte next)
    {
        // Sampled before any motion field is overwritten, while pose() still reads the old motion,
        // so the glide starts exactly where the whale was.
        WhalePose from = state.pose(now, new WhalePose());
        state.motion = WhaleState.TRANSIT;
        state.t0 = now;
        state.fx = from.x;
        state.fy = from.y;
        state.fz = from.z;
        state.fyaw = from.yaw;
        state.tx = x;
        state.ty = y;
        state.tz = z;
        state.tyaw = yaw;
        // Shorter requests are stretched, so a duration of 5 becomes 20 ticks.
        state.duration = Math.max(20, duration);
        state.next = next;
        touch();
    }

    /**
     * Return to the loop with a new cruise speed, joining it at the path point
     * horizontally nearest to where the whale is now.
     */
    public void joinRound(long now, float cruiseSpeed)
    {
        WhalePose from = state.pose(now, new WhalePose());
        // Scans the whole loop in 6-block steps, about LENGTH / 6 path evaluations per call.
        double dist = WhalePath.nearestDist(from.x, from.z);
        state.motion = WhaleState.ROUND;
        state.t0 = now;
        state.dist0 = dist;
        state.speed = cruiseSpeed;
        touch();
    }

    /** Freeze the whale in place. */
    public void hold(long now)
    {
        // Same order as transit: sample first, then switch to motion 2.
        WhalePose at = state.pose(now, new WhalePose());
        state.motion = WhaleState.HOLD;
        state.t0 = now;
        state.tx = at.x;
        state.ty = at.y;
        state.tz = at.z;
        state.tyaw = at.yaw;
        touch();
    }

    /** Fight logic ticked alongside the director. */
    public final WhaleFight fight = new WhaleFight(this);

    private record Saved(int story, long storyT0, float health, int phase, double dist)
    {
        /**
         * Missing keys take these defaults, so a fresh level and a save without "dist" both load
         * with dist 0 and start at the default point. story_t0 defaults to a quarter of
         * Long.MIN_VALUE, which leaves room to subtract it from a game time without leaving long
         * range.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("story", 0).forGetter(Saved::story),
            Codec.LONG.optionalFieldOf("story_t0", Long.MIN_VALUE / 4).forGetter(Saved::storyT0),
            Codec.FLOAT.optionalFieldOf("health", 1f).forGetter(Saved::health),
            Codec.INT.optionalFieldOf("phase", 0).forGetter(Saved::phase),
            Codec.DOUBLE.optionalFieldOf("dist", 0.0).forGetter(Saved::dist)
        ).apply(i, Saved::new));
    }
}
