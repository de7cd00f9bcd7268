/*
 * Checks that the client entrypoint has wired everything up after Play.start joins the client to
 * the server player. The client must show that player's level and identity, and the camera mixin
 * must be in place. Every mod entity type needs a renderer, and each model layer must bake. The
 * gate block entity needs a renderer provider, and exactly one HUD element must be registered.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.List;
import lorlatra.client.entity.ClingmiteRenderer;
import lorlatra.client.entity.CreatureRenderers;
import lorlatra.client.fx.CameraControl;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    @Test
    void theClientEntrypointRegistersItsParts() {
        Start start = Play.start();
        Minecraft mc = Minecraft.getInstance();
        assertSame(start.client, mc);
        // One tick lets the joined client catch up with the server before its level and player are
        // compared.
        start.tick(1);
        // the client shows the joined player's level, as that player
        assertSame(start.player.level(), mc.level.source());
        assertEquals(start.player.getUUID(), mc.player.getUUID());
        // the client mixins are applied
        assertInstanceOf(CameraControl.Access.class, mc.gameRenderer.mainCamera());
        // QUELL_EYE and WHALE_SEAT are in the list too, so these types also need a registered
        // renderer.
        for (var type : List.of(EEntities.QUELL_EYE, EEntities.WHALE_SEAT, EEntities.LAMPLING, EEntities.DRIFTRAY, EEntities.SHARDBACK, EEntities.CLINGMITE)) {
            assertNotNull(EntityRendererRegistry.get(type), type.toString());
        }
        for (var layer : List.of(CreatureRenderers.LAMPLING, CreatureRenderers.DRIFTRAY, CreatureRenderers.SHARDBACK, CreatureRenderers.SADDLE, ClingmiteRenderer.LAYER)) {
            assertNotNull(new EntityModelSet().bakeLayer(layer));
        }
        assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(EBlocks.GATE_ENTITY));
        // Exactly one element: a duplicate registration would make the size 2 and fail here.
        assertEquals(1, HudElementRegistry.elements().size());
    }
}
