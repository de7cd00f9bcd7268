/*
 * Checks the creature renderers in two ways. First, a real frame is drawn over three
 * server-spawned mobs, and each model must show exactly one cutout draw and one glow draw. Then
 * render states are built directly from client entities, and each state must interpolate its
 * animation values between the previous and current tick at the given partial tick. Submitting
 * those states must produce the expected texture nodes. The helpers cast renderers to a raw state
 * type, so any entity can be fed through createRenderState and submit.
 */
package lorlatra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import host.Start;

import java.util.List;

import lorlatra.client.entity.ClingmiteRenderState;
import lorlatra.client.entity.CreatureModels;
import lorlatra.entity.ClingmiteEntity;
import lorlatra.entity.DriftrayEntity;
import lorlatra.entity.ShardbackEntity;
import lorlatra.entity.WhaleSeatEntity;
import lorlatra.registry.EEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class CreatureRenderersTest {
    private static <T extends Entity> T spawn(EntityType<T> type, double x) {
        // Mobs are placed at height 100, z 4.5, with gravity off so they stay where the frame
        // looks. Callers pass x values 3 blocks apart.
        ServerLevel level = Start.get().server.overworld();
        T e = type.create(level, EntitySpawnReason.COMMAND);
        e.setPos(x, 100, 4.5);
        e.setNoGravity(true);
        level.addFreshEntity(e);
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityRenderer<T, EntityRenderState> renderer(T entity) {
        // The unchecked cast lets one helper serve every creature; a mismatched state type would
        // only fail inside submit.
        return (EntityRenderer<T, EntityRenderState>) Minecraft.getInstance().gameRenderer.levelRenderer.features.entities.getRenderer(entity);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S> S state(T entity, float partial) {
        // The cast to S is erased, so a wrong state class surfaces as a ClassCastException at the
        // caller's assignment, not here.
        return (S) renderer(entity).createRenderState(entity, partial);
    }

    /** What the renderer submits for the state: each node as "render type[texture] @order". */
    private static List<String> submitted(Entity entity, EntityRenderState state) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer(entity).submit(state, new PoseStack(), storage, null);
        return storage.sorted().stream().map(n -> n.type() + " @" + n.order()).toList();
    }

    private static List<String> skinAndGlow(String skin) {
        // The skin is drawn with the cutout type at order 0, and its _glow twin with the eyes type
        // at order 1.
        return List.of("entity_cutout[lorlatra:textures/entity/" + skin + ".png] @0", "eyes[lorlatra:textures/entity/" + skin + "_glow.png] @1");
    }

    @Test
    void creatureRenderersFillTheirStatesAndSubmitTheirModelsWithGlow() {
        Start s = Start.get();
        List<Entity> spawned = List.of(spawn(EEntities.DRIFTRAY, 3), spawn(EEntities.SHARDBACK, 6), spawn(EEntities.LAMPLING, 9));
        // The camera stands at x 0.5 while the mobs sit at x 3, 6 and 9 with z 4.5, all in view of
        // one frame.
        List<String> draws = FrameTest.frameIn(s.server.overworld(), 0.5, 100, 0.5);
        for (String model : new String[]{"Driftray", "Shardback", "Lampling"}) {
            assertEquals(1, FrameTest.count(draws, "Main / " + model + " | minecraft:pipeline/entity_cutout"), model);
            assertEquals(1, FrameTest.count(draws, "Main / " + model + " | minecraft:pipeline/eyes", "_glow.png"), model);
        }
        var level = Minecraft.getInstance().level;

        // The client level's counterpart of the server mob is used, so the renderer gets a client
        // entity whose tick fields can be set by hand.
        DriftrayEntity ray = (DriftrayEntity) level.copyOf(spawned.get(0));
        ray.bankO = 0.2f;
        ray.bank = 0.4f;
        // At partial 0.5 between bankO 0.2 and bank 0.4 the state's bank is 0.2 + 0.5 * 0.2 = 0.3.
        CreatureModels.DriftrayState rayState = state(ray, 0.5f);
        assertEquals(0.3f, rayState.bank, 1e-6f);
        assertEquals(skinAndGlow("driftray"), submitted(ray, rayState));
        // Submitting the state also poses the model, so the body's zRot carries the same 0.3 bank.
        assertEquals(0.3f, ((CreatureModels.Driftray) ((net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?, ?>) renderer(ray)).getModel())
                .root().getChild("body").zRot, 1e-6f);

        ShardbackEntity shard = (ShardbackEntity) level.copyOf(spawned.get(1));
        shard.curlO = 0f;
        shard.curl = 1f;
        // The curl goes from 0 to 1 at partial 0.25, giving 0.25.
        assertEquals(0.25f, ((CreatureModels.ShardbackState) state(shard, 0.25f)).curl, 1e-6f);

        // The clingmite and the seat only live on the whale, so these two are made on the client.
        ClingmiteEntity mite = EEntities.CLINGMITE.create(level, EntitySpawnReason.LOAD);
        // At partial 0.5, scuttle 0.2 to 0.6 gives 0.4 and crouch 1 to 0 gives 0.5. Leaping was
        // never set and stays 0.
        mite.scuttleO = 0.2f;
        mite.scuttle = 0.6f;
        mite.crouchO = 1f;
        mite.crouch = 0f;
        ClingmiteRenderState miteState = state(mite, 0.5f);
        assertEquals(0.4f, miteState.scuttle, 1e-6f);
        assertEquals(0.5f, miteState.crouch, 1e-6f);
        assertEquals(0f, miteState.leaping);
        // Unlike the others, the clingmite submits only its cutout skin, with no glow node.
        assertEquals(List.of("entity_cutout[lorlatra:textures/entity/clingmite.png] @0"), submitted(mite, miteState));

        WhaleSeatEntity seat = EEntities.WHALE_SEAT.create(level, EntitySpawnReason.LOAD);
        // yRotO is 20 and yRot is 40, so partial 0.5 gives a yaw of 30.
        seat.setYRot(40f);
        seat.yRotO = 20f;
        CreatureModels.SeatState seatState = state(seat, 0.5f);
        assertEquals(30f, seatState.yaw, 1e-6f);
        assertEquals(skinAndGlow("whale_saddle"), submitted(seat, seatState));

        spawned.forEach(Entity::discard);
    }
}
