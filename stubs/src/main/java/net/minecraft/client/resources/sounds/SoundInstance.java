// Stand-in for a sound to play: its event, category, volume, looping and how it fades with distance.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    SoundEvent getEvent();

    SoundSource getSource();

    float getVolume();

    boolean isLooping();

    default boolean canStartSilent() { return false; }

    enum Attenuation { NONE, LINEAR }
}
