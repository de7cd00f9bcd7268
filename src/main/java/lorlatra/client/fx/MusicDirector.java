package lorlatra.client.fx;

import lorlatra.client.render.Atmosphere;
import lorlatra.client.whale.ClientWhale;
import lorlatra.registry.ESounds;
import lorlatra.registry.EWorld;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleState;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LightLayer;

/**
 The music and the cave's air. Day and night themes follow the sky; the boss
 themes follow the fight phase near the whale; riding and the ending have
 their own tracks. Six ambient voices run underneath, shaped by where the
 player is: wind over open ground, the night tone, the cave's hum under stone,
 the rush of a fall, rain with the petals, and the waterfall when water is
 close. Every volume eases toward its target to avoid clicks.
 */
public final class MusicDirector {

    public static final int NONE = 0;
    public static final int DUSK = 1;
    public static final int NIGHT = 2;
    public static final int BOSS = 3;
    public static final int FINAL = 4;
    public static final int RIDE = 5;
    public static final int ENDING = 6;

    public static int fight;

    /** a sound whose volume eases toward its target. */
    private static final class Voice extends AbstractTickableSoundInstance {

        /**
         * rate is the largest volume change per tick.
         */
        private float target, rate;

        Voice(SoundEvent event, SoundSource source, boolean loop, float volume, float rate) {
            super(event, source, SoundInstance.createUnseededRandom());
            this.looping = loop;
            this.delay = 0;
            this.volume = volume;
            this.target = volume;
            this.rate = rate;
            // Relative with no attenuation: the sound plays at the same loudness wherever the
            // listener is.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
        }

        void aim(float v) {
            target = v;
        }

        void end() {
            // A negative target marks the voice as ending. For example, 0.5 at rate 0.012 drains
            // in about 42 ticks, then stops.
            target = -1; // fade out, then stop
        }

        @Override
        public void tick() {
            if (target < 0) {
                volume -= rate;
                if (volume <= 0.001f) {
                    volume = 0;
                    stop();
                }
                return;
            }
            float d = target - volume;
            // The step is clamped to ±rate, so going from 0 to 0.5 at 0.02 takes 25 ticks.
            volume += Math.max(-rate, Math.min(rate, d));
        }

        @Override
        public boolean canStartSilent() {
            // This lets voices that start at volume 0 play at all, so they can fade in.
            return true;
        }
    }

    private static int current = NONE;
    private static Voice track;
    private static long clock;
    private static long startAt;
    private static long endingUntil;

    private static final Voice[] air = new Voice[6];
    private static float water;
    private static final Random RANDOM = new Random();

    private MusicDirector() {
    }

    /** Stores the fight value sent by the server. */
    public static void fight(int phase) {
        fight = phase;
    }

    /** Holds the ending theme for the next 1020 ticks. */
    public static void ending() {
        // 34*30 = 1020 ticks on this class's own clock, which advances once per tick().
        endingUntil = clock + 34 * 30L;
    }

    private static SoundEvent event(int which) {
        return switch (which) {
            case DUSK -> ESounds.MUSIC_DUSK.value();
            case NIGHT -> ESounds.MUSIC_NIGHT.value();
            case BOSS -> ESounds.MUSIC_BOSS.value();
            case FINAL -> ESounds.MUSIC_BOSS_FINAL.value();
            case RIDE -> ESounds.MUSIC_RIDE.value();
            default -> ESounds.MUSIC_ENDING.value();
        };
    }

    private static int wanted(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || !EWorld.isLorlatra(mc.level)) {
            return NONE;
        }
        // The order of these checks is the priority: ending, then riding, then the boss themes,
        // then the sky.
        if (endingUntil > clock) {
            return ENDING;
        }
        if (CameraControl.ridingWhale()) {
            return RIDE;
        }
        if (ClientWhale.present()) {
            WhaleState s = ClientWhale.state();
            WhalePose wp = ClientWhale.tickPose();
            if (s.story == WhaleState.STORY_FIGHT
                    && p.distanceToSqr(wp.x, wp.y, wp.z) < 150 * 150.0) {
                // Phase 3 and above switch to the final theme.
                return s.phase >= 3 ? FINAL : BOSS;
            }
        }
        // no fight near: follow the sky
        return Atmosphere.night > 0.5f ? NIGHT : DUSK;
    }

    public static void tick(Minecraft mc) {
        clock++;
        int want = wanted(mc);

        if (want != current) {
            // between dusk and night a playing track is left to finish
            boolean gentle = (current == DUSK || current == NIGHT)
                    && (want == DUSK || want == NIGHT);
            // Switch now unless the change is gentle and the old track is still sounding. In that
            // case current keeps its old value and the check repeats every tick.
            if (!gentle || track == null || track.isStopped()
                    || !mc.getSoundManager().isActive(track)) {
                if (track != null) {
                    track.end();
                    track = null;
                }
                // a short rest before the next track: longer from silence,
                // almost none for the boss themes
                startAt = clock + (current == NONE ? 60
                        : (want == BOSS || want == FINAL) ? 4 : 30);
                current = want;
            }
        }

        // The 40-tick grace after a start keeps a track that has not yet begun from being taken
        // for finished.
        if (track != null && (track.isStopped() || !mc.getSoundManager().isActive(track))
                && clock > startAt + 40) {
            track = null;
            current = wanted(mc);
            // the sky themes leave a long silence (35-84 s) between plays;
            // everything else comes back quickly
            startAt = clock + (current == DUSK || current == NIGHT ? 20 * (35 + RANDOM.nextInt(50)) : 10);
        }
        if (track == null && current != NONE && clock >= startAt) {
            // Only the boss and ride themes loop. One-shot tracks ease more slowly, at 0.012 per
            // tick against 0.03.
            boolean loop = current == BOSS || current == FINAL || current == RIDE;
            float vol = (current == BOSS || current == FINAL) ? 0.62f
                    : (current == RIDE || current == ENDING ? 0.7f : 0.5f);
            track = new Voice(event(current), SoundSource.MUSIC, loop, vol, loop ? 0.03f : 0.012f);
            mc.getSoundManager().play(track);
            startAt = clock;
        }
        air(mc);
    }

    /** a looping detail voice: ensure it exists, aim its volume. */
    private static void voice(Minecraft mc, int i, SoundEvent event, float volume) {
        Voice v = air[i];
        // Voices the sound manager has stopped or dropped are forgotten so they can be started
        // again.
        if (v != null && (v.isStopped() || !mc.getSoundManager().isActive(v))) {
            v = null;
            air[i] = null;
        }
        if (v == null) {
            // No new voice is started for near-silence. An existing voice stays and eases down
            // instead.
            if (volume < 0.02f) {
                return;
            }
            // It starts at 0 and fades in at 0.02 per tick.
            v = new Voice(event, SoundSource.AMBIENT, true, 0f, 0.02f);
            air[i] = v;
            mc.getSoundManager().play(v);
        }
        v.aim(volume);
    }

    private static void air(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || !EWorld.isLorlatra(mc.level)) {
            // Outside the dimension, every ambient voice fades out and is released.
            for (int i = 0; i < air.length; i++) {
                if (air[i] != null) {
                    air[i].end();
                    air[i] = null;
                }
            }
            return;
        }
        BlockPos at = BlockPos.containing(p.getX(), p.getEyeY(), p.getZ());
        // Sky light as openness: 1 under open sky, 0 deep under stone.
        float open = mc.level.getBrightness(LightLayer.SKY, at) / 15f;
        double vy = p.getDeltaMovement().y;
        boolean falling = !p.onGround() && vy < -0.7 && !p.getAbilities().flying && !p.isPassenger();
        // The rush begins at a vertical speed of -0.7 and is full at about -1.81.
        float fall = falling ? (float) Math.min(1, (-vy - 0.7) * 0.9) : 0f;
        float speed = CameraControl.ridingWhale() && ClientWhale.present() ? ClientWhale.state().rspeed : 0f;
        // 0 at y 26, rising to 1 at y 246.
        float height = (float) Math.min(1, Math.max(0, (p.getY() - 26) / 220.0));

        voice(mc, 0, ESounds.WIND, open * (0.16f + 0.20f * height) + speed * 0.35f);
        voice(mc, 1, ESounds.NIGHT, Atmosphere.night * open * 0.5f);
        voice(mc, 2, ESounds.CAVE_HUM, (1f - open) * 0.6f);
        voice(mc, 3, ESounds.FALL_RUSH, fall * 0.9f);
        voice(mc, 4, ESounds.RAIN, Ambience.petals * open * 0.55f);

        // the waterfall: sample ten random spots nearby for water with water
        // above and below
        int found = 0;
        for (int i = 0; i < 10; i++) {
            // Offsets are x and z -12..12, and y -10..6.
            BlockPos q = at.offset(RANDOM.nextInt(25) - 12, RANDOM.nextInt(17) - 10, RANDOM.nextInt(25) - 12);
            if (mc.level.getFluidState(q).is(FluidTags.WATER)
                    && mc.level.getFluidState(q.below()).is(FluidTags.WATER)
                    && mc.level.getFluidState(q.above()).is(FluidTags.WATER)) {
                found++;
            }
        }
        // The target is 0.55 for one hit, 0.75 for two and 1 from four. water moves 4% toward it
        // each tick, which smooths out the random sampling.
        water += ((found > 0 ? Math.min(1f, 0.35f + found * 0.2f) : 0f) - water) * 0.04f;
        voice(mc, 5, ESounds.WATERFALL, water * 0.6f);
    }

    /** silence everything. */
    public static void stopAll() {
        // Everything fades out through end() rather than cutting off.
        if (track != null) {
            track.end();
            track = null;
        }
        current = NONE;
        endingUntil = 0;
        for (int i = 0; i < air.length; i++) {
            if (air[i] != null) {
                air[i].end();
                air[i] = null;
            }
        }
    }
}
