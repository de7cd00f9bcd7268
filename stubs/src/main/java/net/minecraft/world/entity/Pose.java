// Stand-in for the game's Pose: an entity's body pose (only standing here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
