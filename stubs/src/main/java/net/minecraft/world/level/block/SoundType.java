// Stand-in for SoundType: volume, pitch and the break, step, place, hit and fall sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    private final SoundEvent placeSound;

    /**
     * Only the place sound is kept here.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.placeSound = placeSound;
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
