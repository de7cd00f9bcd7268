// Stand-in for the game's EntitySpawnReason: why an entity is being created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, MOB_SUMMONED, COMMAND, LOAD
}
