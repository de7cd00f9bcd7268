// Stand-in for the game's EntitySpawnReason: why an entity is being created.
package net.minecraft.world.entity;

/**
 * The game defines more spawn reasons than these four.
 */
public enum EntitySpawnReason {
    NATURAL, MOB_SUMMONED, COMMAND, LOAD
}
