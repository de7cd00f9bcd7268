// Stand-in for the game's MoverType: who asked for a move.
package net.minecraft.world.entity;

/**
 * The game also has piston and shulker movers.
 */
public enum MoverType {
    SELF, PLAYER
}
