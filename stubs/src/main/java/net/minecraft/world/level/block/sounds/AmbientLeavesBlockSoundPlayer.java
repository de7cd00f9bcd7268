// Stand-in for AmbientLeavesBlockSoundPlayer: the ambient sound of a leaves block; the mod only asks for none.
package net.minecraft.world.level.block.sounds;

public final class AmbientLeavesBlockSoundPlayer {
    private static final AmbientLeavesBlockSoundPlayer NONE = new AmbientLeavesBlockSoundPlayer();

    private AmbientLeavesBlockSoundPlayer() {}

    public static AmbientLeavesBlockSoundPlayer noAmbientSound() { return NONE; }
}
