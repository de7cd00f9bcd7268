// Stand-in for the game's DifficultyInstance: the local difficulty handed to a spawning mob (plain, fixed).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;

    public DifficultyInstance(float effective) {
        this.effective = effective;
    }

    public float getEffectiveDifficulty() { return effective; }
}
