// Stand-in for the client's own player: moves itself each tick from the keys held (with the level's collision) and reports its keys and move to its server player; takes game mode, flying and inventory from it.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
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

    /** The client moves its own player. */
    @Override
    public boolean canSimulateMovement() { return true; }

    /** The keys held: walking (slower while sneaking), sneaking, sprinting forward and jumping. */
    @Override
    public void aiStep() {
        Input keys = input.keyPresses;
        // Sneaking always slows movement to 0.3 in this stub, unlike Minecraft, which takes the
        // factor from the sneaking speed attribute.
        float slow = keys.shift() ? 0.3f : 1f;
        zza = ((keys.forward() ? 1 : 0) - (keys.backward() ? 1 : 0)) * slow;
        xxa = ((keys.left() ? 1 : 0) - (keys.right() ? 1 : 0)) * slow;
        jumping = keys.jump();
        setShiftKeyDown(keys.shift());
        // In this stub, sprinting follows the keys every tick, unlike Minecraft, where sprinting
        // needs enough food and stays on after the key is released until something stops it.
        setSprinting(keys.sprint() && keys.forward() && !keys.shift());
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3f : 1f));
        super.aiStep();
    }

    /** After its tick the player reports its keys and its move to the server. */
    @Override
    public void tick() {
        super.tick();
        ServerPlayer server = Minecraft.getInstance().serverPlayer();
        if (server == null || server.connection == null) return;
        server.connection.handlePlayerInput(input.keyPresses);
        // This stub calls the server handlers directly every tick, unlike Minecraft, which sends
        // packets and sends the move only when it changed or after a while.
        server.connection.handleMovePlayer(position(), getYRot(), getXRot(), getDeltaMovement(), onGround(), fallDistance);
    }
}
