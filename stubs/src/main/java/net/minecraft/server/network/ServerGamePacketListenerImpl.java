// Stand-in for a player's server-side connection: the handle the join and disconnect events pass, holding its player, and taking the keys and moves its client reports.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** The keys the client holds: the server sees its player sneak and sprint. */
    public void handlePlayerInput(Input keys) {
        player.setShiftKeyDown(keys.shift());
        player.setSprinting(keys.sprint());
    }

    /**
     * A move the client made, taken as it is: the place (not while riding, where the vehicle places it), the turn,
     * the motion (unless one the server set is still on its way), the ground and the fall. Ignored until the client
     * has taken a teleport.
     */
    public void handleMovePlayer(Vec3 pos, float yRot, float xRot, Vec3 motion, boolean onGround, double fallDistance) {
        // The game checks each move for speed and collisions and can send the player back. This
        // stub takes the client's move without any check.
        if (player.teleported || player.isRemoved()) return;
        player.setYRot(yRot);
        player.setXRot(xRot);
        if (player.isPassenger()) return;
        player.setPos(pos);
        if (!player.syncVelocity) player.setDeltaMovement(motion);
        player.doCheckFallDamage(onGround, fallDistance);
    }
}
