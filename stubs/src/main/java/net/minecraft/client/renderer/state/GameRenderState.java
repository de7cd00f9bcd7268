// Stand-in for the game's per-frame render state: level and window.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
