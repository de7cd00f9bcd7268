// Stand-in for the client tick events: fired by the client at the start and the end of each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(ls -> mc -> ls.forEach(l -> l.onStartTick(mc)));
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> mc -> ls.forEach(l -> l.onEndTick(mc)));

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface StartTick { void onStartTick(Minecraft client); }

    @FunctionalInterface
    public interface EndTick { void onEndTick(Minecraft client); }
}
