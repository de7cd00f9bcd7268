// Stand-in for the host's world clock: a clock a dimension type may keep time by.
package net.minecraft.world.clock;

public class WorldClock {
}
