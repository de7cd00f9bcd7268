// Stand-in for PushReaction: how a block or entity reacts to being pushed.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, POPPED, IMMOVEABLE, IGNORE_ENTITY }
