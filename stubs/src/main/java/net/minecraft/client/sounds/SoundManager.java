// Stand-in for the client sound engine: plays nothing; records each sound's start, volume steps (by 0.1) and stop (Trace "sound"), ticks the ticking ones; a one-shot sound lasts 100 ticks.
package net.minecraft.client.sounds;

import host.Trace;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private static final int ONE_SHOT_TICKS = 100;

    private static final class Playing {
        int age;
        long shown;
    }

    private final Map<SoundInstance, Playing> playing = new IdentityHashMap<>();

    private static long step(float volume) { return Math.round(volume * 10.0F); }

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        Playing p = new Playing();
        p.shown = step(sound.getVolume());
        playing.put(sound, p);
        Trace.log("sound", "play " + sound.getEvent().location() + " " + sound.getSource().name().toLowerCase()
                + " volume " + p.shown / 10.0F + (sound.isLooping() ? " loop" : ""));
    }

    public boolean isActive(SoundInstance sound) { return playing.containsKey(sound); }

    /** Called once per client tick: ticks the ticking sounds, records fades, drops the stopped and the finished. */
    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, Playing>> it = playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Playing> e = it.next();
            SoundInstance s = e.getKey();
            Playing p = e.getValue();
            if (s instanceof TickableSoundInstance t && !t.isStopped()) t.tick();
            boolean done = s instanceof TickableSoundInstance t && t.isStopped()
                    || !s.isLooping() && ++p.age >= ONE_SHOT_TICKS;
            if (done) {
                it.remove();
                Trace.log("sound", "stop " + s.getEvent().location());
            } else if (step(s.getVolume()) != p.shown) {
                p.shown = step(s.getVolume());
                Trace.log("sound", "fade " + s.getEvent().location() + " volume " + p.shown / 10.0F);
            }
        }
    }
}
