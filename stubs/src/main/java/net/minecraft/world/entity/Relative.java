// Stand-in for the game's Relative: which teleport coordinates are relative to the current ones.
package net.minecraft.world.entity;

/**
 * The game also has delta and rotation-delta flags.
 */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
