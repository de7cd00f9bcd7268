/*
 * A single smoke test that boots the mod through host.Start and checks what initialization
 * registered: sounds, blocks, items, the creative tab, entity types and their attributes, the
 * chunk generator, network payloads, a command and the mixins. It also joins a fresh player and
 * removes them again to check default progress. This covers part of the join path too.
 */
package lorlatra;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.List;
import lorlatra.net.FxPayload;
import lorlatra.net.RidePayload;
import lorlatra.net.WhaleSyncPayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EEntities;
import lorlatra.registry.EItems;
import lorlatra.registry.ESounds;
import lorlatra.whale.WhaleDeck;
import lorlatra.world.gen.LorlatraChunkGenerator;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theModStartsFromItsModJson() {
        Start start = Start.get();
        // onInitialize ran to its last line, "Lorlatra is loaded"
        assertTrue(start.entrypoints.contains("main lorlatra.Lorlatra"));

        // assertSame checks that the registries hold the very objects the mod's static fields
        // refer to, not merely equal ones.
        assertSame(ESounds.PORTAL_AMBIENT, BuiltInRegistries.SOUND_EVENT.getValue(Lorlatra.id("block.portal.ambient")));
        assertSame(EBlocks.GATESTONE, BuiltInRegistries.BLOCK.getValue(Lorlatra.id("gatestone")));
        assertSame(EItems.SKYSONG_HORN, BuiltInRegistries.ITEM.getValue(Lorlatra.id("skysong_horn")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(EItems.TAB));
        // Exactly six entity types must be in the lorlatra namespace, so adding or removing one
        // changes this count.
        assertEquals(6, BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("lorlatra")).count());
        // Only these four types are checked for default attributes.
        for (var type : List.of(EEntities.CLINGMITE, EEntities.LAMPLING, EEntities.DRIFTRAY, EEntities.SHARDBACK)) {
            assertNotNull(FabricDefaultAttributeRegistry.get(type), type.toString());
        }
        assertSame(LorlatraChunkGenerator.CODEC, BuiltInRegistries.CHUNK_GENERATOR.getValue(Lorlatra.id("islands")));
        // The Lorlatra level must actually run on the mod's generator, not just have it
        // registered.
        assertInstanceOf(LorlatraChunkGenerator.class, start.lorlatra().getChunkSource().getGenerator());
        var newcomer = start.join("Newcomer");
        assertEquals(PlayerProgress.EMPTY, Progress.get(newcomer));
        // The newcomer is removed again so it stays out of the rest of the run.
        start.server.getPlayerList().remove(newcomer);
        // each payload type is taken: a second registration is refused
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().register(WhaleSyncPayload.TYPE, WhaleSyncPayload.CODEC));
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.clientboundPlay().register(FxPayload.TYPE, FxPayload.CODEC));
        // RidePayload is taken on the client-to-server side, the other two on the server-to-client
        // side.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.serverboundPlay().register(RidePayload.TYPE, RidePayload.CODEC));
        // an unknown word changes nothing but is answered
        assertEquals("whale: nothing", start.command("lorlatra whale nothing"));
        // the common mixins are applied
        assertInstanceOf(WhaleDeck.Rider.class, start.player);
    }
}
