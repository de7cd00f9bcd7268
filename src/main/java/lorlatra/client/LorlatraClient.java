/*
 * Wires up the client once at startup: render pipelines first, then a whale view for shared code,
 * packet receivers, the hint hook, entity and block-entity renderers with their model layers,
 * block effects and the HUD. Per-tick work is split between the start of each client tick, which
 * runs RideControl, and the end, where camera, fight, whale, Mistbow, ambience, HUD and music
 * update in a fixed order. On disconnect, the client-held whale, flecks, fight, cutscene, music
 * and white overlay are reset, so nothing carries into the next session.
 */
package lorlatra.client;

import lorlatra.client.entity.ClingmiteModel;
import lorlatra.client.entity.ClingmiteRenderer;
import lorlatra.client.entity.CreatureModels;
import lorlatra.client.entity.CreatureRenderers;
import lorlatra.client.fx.Ambience;
import lorlatra.client.fx.BlockFx;
import lorlatra.client.fx.CameraControl;
import lorlatra.client.fx.ClientFight;
import lorlatra.client.fx.ClientNet;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.fx.Mistbow;
import lorlatra.client.fx.MusicDirector;
import lorlatra.client.fx.RideControl;
import lorlatra.client.hud.Hud;
import lorlatra.client.render.EPipelines;
import lorlatra.client.render.Flecks;
import lorlatra.client.render.GateRenderer;
import lorlatra.client.whale.ClientWhale;
import lorlatra.client.whale.WhaleRenderer;
import lorlatra.net.FxPayload;
import lorlatra.net.WhaleSyncPayload;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import lorlatra.util.Hooks;
import lorlatra.whale.WhaleDeck;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.network.chat.Component;

public class LorlatraClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        EPipelines.init();

        // Lets shared WhaleDeck code read the client's whale only for the level the player is in;
        // another level, or no whale present, yields null. The time passed is one tick past
        // ClientWhale.now().
        WhaleDeck.clientView = level -> ClientWhale.present() && level == Minecraft.getInstance().level
                ? new WhaleDeck.View(ClientWhale.state(), ClientWhale.tickPose(), ClientWhale.lastTickPose(), ClientWhale.now() + 1L)
                : null;

        // Networking — client receivers.
        ClientPlayNetworking.registerGlobalReceiver(WhaleSyncPayload.TYPE, (payload, ctx) -> ClientWhale.onSync(payload));
        ClientPlayNetworking.registerGlobalReceiver(FxPayload.TYPE, (payload, ctx) -> ClientNet.onFx(payload));

        // Hint text.
        Hooks.hint = key -> Hud.hint(Component.translatable(key));

        // The Quell-Eye has no entity renderer of its own.
        EntityRendererRegistry.register(EEntities.QUELL_EYE, NoopRenderer::new);

        // Ride layer — whale seat and creatures with their models.
        EntityRendererRegistry.register(EEntities.WHALE_SEAT, CreatureRenderers.Seat::new);
        EntityRendererRegistry.register(EEntities.LAMPLING, CreatureRenderers.Lampling::new);
        EntityRendererRegistry.register(EEntities.DRIFTRAY, CreatureRenderers.Driftray::new);
        EntityRendererRegistry.register(EEntities.SHARDBACK, CreatureRenderers.Shardback::new);
        ModelLayerRegistry.registerModelLayer(CreatureRenderers.LAMPLING, CreatureModels.Lampling::layer);
        ModelLayerRegistry.registerModelLayer(CreatureRenderers.DRIFTRAY, CreatureModels.Driftray::layer);
        ModelLayerRegistry.registerModelLayer(CreatureRenderers.SHARDBACK, CreatureModels.Shardback::layer);
        ModelLayerRegistry.registerModelLayer(CreatureRenderers.SADDLE, CreatureModels.Saddle::layer);
        EntityRendererRegistry.register(EEntities.CLINGMITE, ClingmiteRenderer::new);
        ModelLayerRegistry.registerModelLayer(ClingmiteRenderer.LAYER, ClingmiteModel::createBodyLayer);

        // The gate.
        BlockEntityRenderers.register(EBlocks.GATE_ENTITY, GateRenderer::new);
        BlockFx.init();

        Hud.init();

        ClientTickEvents.START_CLIENT_TICK.register(RideControl::tick);
        // The early return when there is no level or the game is paused stops every system below
        // from advancing, so their state holds still while paused.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.level == null || mc.isPaused()) {
                return;
            }
            CameraControl.tick();
            ClientFight.tick(mc);
            WhaleRenderer.tick();
            Mistbow.tick(mc);
            Ambience.tick(mc);
            Hud.tick(mc);
            MusicDirector.tick(mc);
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            ClientWhale.clear();
            Flecks.clear();
            ClientFight.reset();
            Cutscene.stop();
            MusicDirector.stopAll();
            // Both the current and the target white level are zeroed, so the overlay starts the
            // next session cleared.
            Hud.white = 0F;
            Hud.whiteTarget = 0F;
        });
    }
}
