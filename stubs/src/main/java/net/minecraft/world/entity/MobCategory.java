// Stand-in for the game's MobCategory: the spawn category an entity type belongs to.
package net.minecraft.world.entity;

/**
 * The game defines more categories than these.
 */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
