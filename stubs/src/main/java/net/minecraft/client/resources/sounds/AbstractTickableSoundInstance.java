// Stand-in for the base of ticking sounds: the settings a subclass sets (looping, delay, volume, relative, attenuation) and a stop flag.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements TickableSoundInstance {
    private final SoundEvent event;
    private final SoundSource source;
    protected boolean looping;
    protected int delay;
    protected float volume = 1.0F;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    private boolean stopped;

    /**
     * The random is ignored here; the game keeps it to choose among a sound's variants.
     */
    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.event = event;
        this.source = source;
    }

    @Override public SoundEvent getEvent() { return event; }

    @Override public SoundSource getSource() { return source; }

    @Override public float getVolume() { return volume; }

    @Override public boolean isLooping() { return looping; }

    @Override public boolean isStopped() { return stopped; }

    protected final void stop() { stopped = true; }
}
