// Stand-in for the level change events: fired by ServerPlayer teleports between levels (through MinecraftServer.changeLevel).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL =
            new Event<>(ls -> (p, o, d) -> { for (AfterPlayerChange l : ls) l.afterChangeLevel(p, o, d); });

    private ServerEntityLevelChangeEvents() {}

    public interface AfterPlayerChange { void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination); }
}
