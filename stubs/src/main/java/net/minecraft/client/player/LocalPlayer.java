// Stand-in for the client's own player: the client copy of its server player (game mode, flying, inventory taken from it), with the keys held.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Takes what the server tells its own player about itself. */
    public void syncFrom(Player server) {
        setGameMode(server.isCreative(), server.isSpectator());
        getAbilities().flying = server.getAbilities().flying;
        for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, server.getInventory().getItem(i).copy());
    }
}
