// Stand-in for the game's SpawnGroupData: data shared by a spawned group (none here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
