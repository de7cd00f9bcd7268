// Stand-in for the client connection events: DISCONNECT, fired when the client leaves its world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, mc) -> ls.forEach(l -> l.onPlayDisconnect(handler, mc)));

    private ClientPlayConnectionEvents() {}

    /** The handler is the connection being closed (the client itself here). */
    @FunctionalInterface
    public interface Disconnect { void onPlayDisconnect(Object handler, Minecraft client); }
}
