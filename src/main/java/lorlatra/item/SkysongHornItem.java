/*
 * Plays the horn sound on use and forwards the player to the replaceable Hooks.hornBlown callback,
 * always reporting success.
 */
package lorlatra.item;

import lorlatra.registry.ESounds;
import lorlatra.util.Hooks;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The horn assembled from its three parts. Blowing it plays the horn and hands the player to
 * {@link Hooks#hornBlown}, which decides what the call does.
 */
public class SkysongHornItem extends Item {

    public SkysongHornItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Passing the player as the excluded listener means the server sends the sound to everyone
        // else, while the player's own client plays its copy when use runs there.
        level.playSound(player, player.getX(), player.getY(), player.getZ(), ESounds.HORN, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The hook acts only for server players, so calling it on both sides is safe.
        Hooks.hornBlown.accept(player);
        // SUCCESS on both sides, and no cooldown is set, so the horn can be blown again at once.
        return InteractionResult.SUCCESS;
    }
}
