// Stand-in for a sound the sound manager ticks while it plays, until it reports stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
