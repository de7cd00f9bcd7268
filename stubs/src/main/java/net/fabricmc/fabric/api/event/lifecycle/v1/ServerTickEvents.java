// Stand-in for the server tick events: fired by MinecraftServer.tickServer after each level tick and after the server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(ls -> s -> { for (EndTick l : ls) l.onEndTick(s); });
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(ls -> w -> { for (EndLevelTick l : ls) l.onEndTick(w); });

    private ServerTickEvents() {}

    public interface EndTick { void onEndTick(MinecraftServer server); }

    public interface EndLevelTick { void onEndTick(ServerLevel level); }
}
