// Stand-in for the frame timer handed to HUD elements: the partial tick of this frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /**
     * This stub offers only the partial tick, unlike Minecraft, whose tracker also gives game-time
     * and real-time delta ticks.
     */
    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
