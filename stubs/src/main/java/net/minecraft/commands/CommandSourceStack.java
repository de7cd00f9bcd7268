// Stand-in for the host's command source: who runs a command (server and permission level); replies are recorded as host.Trace "reply".
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final net.minecraft.server.MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(net.minecraft.server.MinecraftServer server, String name, int permissionLevel) {
        this.server = server; this.permissionLevel = permissionLevel;
    }

    public net.minecraft.server.MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * The broadcast flag is ignored here; when it is true the game can also send the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { host.Trace.log("reply", message.get().getString()); }
    public void sendFailure(Component message) { host.Trace.log("reply", message.getString()); }
}
