package lorlatra.quest;

import lorlatra.Lorlatra;

import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.player.Player;

/**
 * The player progress attachment: persistent, kept on death, and synced only
 * to the player it belongs to.
 */
public final class Progress {
        /**
         * The id "progress" is the save key. Renaming it drops stored progress.
         */
        public static final AttachmentType<PlayerProgress> TYPE = AttachmentRegistry.create(
                Lorlatra.id("progress"),
                b -> b
                        .persistent(PlayerProgress.CODEC)
                        .copyOnDeath()
                        // both sides answer empty even before the first sync arrives
                        .initializer(() -> PlayerProgress.EMPTY)
                        .syncWith(PlayerProgress.STREAM_CODEC, AttachmentSyncPredicate.targetOnly()));

    private Progress() {}

    /** Loads the class so the attachment type is registered during mod init. */
    public static void init() {}

    /**
     * Attaches EMPTY when nothing is stored, so callers always get a value.
     */
    public static PlayerProgress get(Player player) {
        return player.getAttachedOrCreate(TYPE, () -> PlayerProgress.EMPTY);
    }

    public static void set(Player player, PlayerProgress progress) {
        player.setAttached(TYPE, progress);
    }

    /** Read-modify-write the player's progress and return the new value. */
    public static PlayerProgress update(Player player, UnaryOperator<PlayerProgress> change) {
        // Whatever the change returns is stored and synced to the owner, even when it is
        // unchanged.
        PlayerProgress next = change.apply(get(player));
        player.setAttached(TYPE, next);
        return next;
    }
}
