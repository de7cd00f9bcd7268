// Stand-in for the game's ServerPlayer: the server's player, moved by its client (the server takes the moves), teleported within or between levels.
package net.minecraft.server.level;

import java.util.Set;
import host.Trace;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /** Set when the server placed the player itself; its client takes the place on its next tick. */
    public boolean teleported;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    /** The client moves its player; the server only takes the moves. */
    @Override
    public boolean canSimulateMovement() { return false; }

    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        super.snapTo(x, y, z, yRot, xRot);
        teleported = true;
    }

    /** Takes the client's ground and fall: in the air its fall so far, and on a landing that fall is checked for damage here. */
    public void doCheckFallDamage(boolean onGround, double fallDistance) {
        if (!onGround) this.fallDistance = fallDistance;
        setOnGround(onGround);
        BlockPos on = getOnPos();
        // The game works out the fall from the movement the server sees, not from a fall distance
        // reported by the client as taken here.
        checkFallDamage(0, onGround, level().getBlockState(on), on);
    }

    /** Within the level the player just moves; to another level it is handed over by the server. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean resetCamera) {
        if (isPassenger()) stopRiding();
        if (level != level()) server.changeLevel(this, level);
        snapTo(x, y, z, yRot, xRot);
        setDeltaMovement(0, 0, 0);
        resetFallDistance();
        return true;
    }

    /** Tells everyone on the server how the player died. */
    @Override
    public void die(DamageSource source) {
        boolean was = dead;
        super.die(source);
        if (was) return;
        String key = "death.attack." + source.getMsgId() + (source.getEntity() != null && source.getEntity() != this ? ".player" : "");
        Component msg = source.getEntity() != null && source.getEntity() != this
                ? Component.translatable(key, getName(), source.getEntity() instanceof Player p ? p.getName() : Component.literal(String.valueOf(source.getEntity().getType())))
                : Component.translatable(key, getName());
        // This sends the message to every player every time. The game checks the death-message
        // game rule first, and for a non-player killer it names the entity by its display name,
        // not by its type.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) Trace.log("chat", p.getScoreboardName() + ": " + msg.getString());
    }
}
