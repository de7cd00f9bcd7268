package lorlatra.net;

import lorlatra.entity.WhaleSeatEntity;
import lorlatra.registry.EWorld;
import lorlatra.server.ECommands;
import lorlatra.server.Watch;
import lorlatra.util.Hooks;
import lorlatra.whale.WhaleDirector;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the payloads and server events, and routes horn blows and ride
 * updates to the {@link WhaleDirector} of the Lorlatra level.
 */
public final class ENet {
    private ENet() {}

    /**
     * Sends the current whale state to one player, only while they are in Lorlatra.
     */
    private static void sendWhale(ServerPlayer player) {
        // Players outside Lorlatra get nothing, so leaving Lorlatra sends no update that clears
        // the whale state.
        if (EWorld.isLorlatra(player.level())) {
            WhaleDirector d = WhaleDirector.get(player.level());
            // Each sync carries the level's game time at the moment it is sent.
            ServerPlayNetworking.send(player, new WhaleSyncPayload(d.state.copy(), player.level().getGameTime()));
        }
    }

    public static void init() {
        // Payload types must be registered here, before any receiver below is set up or any
        // payload is sent.
        var s2c = PayloadTypeRegistry.clientboundPlay();
        s2c.register(WhaleSyncPayload.TYPE, WhaleSyncPayload.CODEC);
        s2c.register(FxPayload.TYPE, FxPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RidePayload.TYPE, RidePayload.CODEC);

        // Called after every level's tick, so tickLevel receives every level, not only Lorlatra.
        ServerTickEvents.END_LEVEL_TICK.register((net.minecraft.server.level.ServerLevel world) ->
                WhaleDirector.tickLevel(world));

        // Ride updates from players outside Lorlatra are dropped. Values from players inside are
        // passed on as received.
        ServerPlayNetworking.registerGlobalReceiver(RidePayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            if (EWorld.isLorlatra(player.level())) {
                WhaleDirector.get(player.level()).fight.rideUpdate(player.level(), player,
                        payload.x(), payload.y(), payload.z(),
                        payload.yaw(), payload.pitch(), payload.roll(), payload.speed());
            }
        });

        // Only server players act on the horn. Outside Lorlatra the player gets a hint instead of
        // a fight call.
        Hooks.hornBlown = p -> {
            if (p instanceof ServerPlayer sp) {
                if (EWorld.isLorlatra(sp.level())) {
                    WhaleDirector.get(sp.level()).fight.horn(sp.level(), sp);
                } else {
                    ServerPlayNetworking.send(sp, new FxPayload(FxPayload.HINT, "hint.lorlatra.horn_elsewhere"));
                }
            }
        };

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendWhale(handler.player));
        // Resending after every level change gives a player arriving in Lorlatra the current
        // state.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, from, to) -> sendWhale(player));

        // Don't leave a disconnecting player seated on the whale.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (handler.player.getVehicle() instanceof WhaleSeatEntity) {
                handler.player.stopRiding();
            }
        });

        Watch.init();
        ECommands.init();
    }
}
