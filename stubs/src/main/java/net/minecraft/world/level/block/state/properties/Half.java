// Stand-in for Half: the top or bottom half of stairs.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
