package lorlatra.quest;

import net.minecraft.server.level.ServerPlayer;

/**
 * Quest milestones: each raises the player's stage to at least its own and
 * sets the matching flag where there is one.
 */
public final class Quest {
    private Quest() {}

    public static void onGateLit(ServerPlayer player) {
        // Math.max keeps the stage from dropping. A player already at stage 4 stays at 4.
        Progress.update(player, p -> p.withStage(Math.max(p.stage(), 1)));
    }

    public static void onCalled(ServerPlayer player) {
        Progress.update(player, p -> p.withStage(Math.max(p.stage(), 4)));
    }

    public static void onWon(ServerPlayer player) {
        Progress.update(player, p -> p.withFlag(PlayerProgress.FLAG_WON).withStage(Math.max(p.stage(), 5)));
    }

    public static void onRode(ServerPlayer player) {
        Progress.update(player, p -> p.withFlag(PlayerProgress.FLAG_RODE).withStage(Math.max(p.stage(), 6)));
    }

    public static void onArrive(ServerPlayer player) {
        // Arriving raises the stage only to 2, so a player at stage 5 keeps 5 but still gains
        // FLAG_ARRIVED.
        Progress.update(player, p -> p.withFlag(PlayerProgress.FLAG_ARRIVED).withStage(Math.max(p.stage(), 2)));
    }
}
