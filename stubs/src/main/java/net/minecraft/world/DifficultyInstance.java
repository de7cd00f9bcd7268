// Stand-in for the game's DifficultyInstance: the local difficulty handed to a spawning mob (plain, fixed).
package net.minecraft.world;

public class DifficultyInstance {
    /**
     * The argument is dropped in this stub, whereas the game's class works out local difficulty
     * from world difficulty, times and moon brightness.
     */
    public DifficultyInstance(float effective) {
    }
}
