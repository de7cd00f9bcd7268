// Stand-in for the host's sound categories the mod names.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * The game's enum also has MASTER, RECORDS, WEATHER and VOICE, so the ordinals differ.
     */
    MUSIC, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
