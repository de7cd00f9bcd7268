/*
 * Builds the client renderers for four entities from baked model layers and skins under
 * textures/entity. Lampling, Driftray and Shardback extend MobRenderer, so the base class extracts
 * the common living state and draws the model with the skin from getTextureLocation. It then runs
 * the Glow layer that each constructor adds. Driftray and Shardback also copy one interpolated
 * field into their state. Seat extends the plain EntityRenderer and submits its saddle model
 * itself, once with the skin and once with the glow type, inside a pushed pose.
 */
package lorlatra.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import lorlatra.Lorlatra;
import lorlatra.entity.DriftrayEntity;
import lorlatra.entity.LamplingEntity;
import lorlatra.entity.ShardbackEntity;
import lorlatra.entity.WhaleSeatEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renderers for the lampling, driftray, shardback and whale saddle seat. The mobs each carry one
 * eye-glow layer and copy their lerped motion fields into the render state.
 */
public final class CreatureRenderers {
    private CreatureRenderers() {}

    /**
     * The renderers bake their models from these locations. A model and its layer definition must
     * therefore share the same constant.
     */
    public static final ModelLayerLocation LAMPLING =
            new ModelLayerLocation(Lorlatra.id("lampling"), "main");
    public static final ModelLayerLocation DRIFTRAY =
            new ModelLayerLocation(Lorlatra.id("driftray"), "main");
    public static final ModelLayerLocation SHARDBACK =
            new ModelLayerLocation(Lorlatra.id("shardback"), "main");
    public static final ModelLayerLocation SADDLE =
            new ModelLayerLocation(Lorlatra.id("whale_saddle"), "main");

    /**
     * Builds a texture path under Lorlatra.id. skin("lampling") gives
     * textures/entity/lampling.png.
     */
    private static Identifier skin(String name) {
        // The name is concatenated as given, with no check that the texture exists.
        return Lorlatra.id("textures/entity/" + name + ".png");
    }

    /** The glow layer — `RenderTypes.eyes` draws the glow texture unaffected by light. */
    public static class Glow<S extends EntityRenderState, M extends EntityModel<S>> extends EyesLayer<S, M> {
        private final RenderType type;

        public Glow(RenderLayerParent<S, M> parent, Identifier glowTexture) {
            super(parent);
            this.type = RenderTypes.eyes(glowTexture);
        }

        @Override
        public RenderType renderType() {
            return type;
        }
    }

    /**
     * The base class has no extractRenderState override here, so LamplingState carries only the
     * fields that MobRenderer fills.
     */
    public static class Lampling
            extends MobRenderer<LamplingEntity, CreatureModels.LamplingState, CreatureModels.Lampling> {
        private static final Identifier SKIN = skin("lampling");

        public Lampling(EntityRendererProvider.Context context) {
            super(context, new CreatureModels.Lampling(context.bakeLayer(LAMPLING)), 0.3f);
            addLayer(new Glow<>(this, skin("lampling_glow")));
        }

        @Override public CreatureModels.LamplingState createRenderState() { return new CreatureModels.LamplingState(); }
        @Override public Identifier getTextureLocation(CreatureModels.LamplingState state) { return SKIN; }
    }

    public static class Driftray
            extends MobRenderer<DriftrayEntity, CreatureModels.DriftrayState, CreatureModels.Driftray> {
        private static final Identifier SKIN = skin("driftray");

        public Driftray(EntityRendererProvider.Context context) {
            // The shadow radius is 0, unlike the other mobs here.
            super(context, new CreatureModels.Driftray(context.bakeLayer(DRIFTRAY)), 0.0f);
            addLayer(new Glow<>(this, skin("driftray_glow")));
        }

        @Override public CreatureModels.DriftrayState createRenderState() { return new CreatureModels.DriftrayState(); }

        @Override
        public void extractRenderState(DriftrayEntity entity, CreatureModels.DriftrayState state, float partial) {
            super.extractRenderState(entity, state, partial);
            // The bank is interpolated from the previous tick's bankO to the current bank by the
            // partial tick, so the tilt animates smoothly between ticks.
            state.bank = Mth.lerp(partial, entity.bankO, entity.bank);
        }

        @Override public Identifier getTextureLocation(CreatureModels.DriftrayState state) { return SKIN; }
    }

    public static class Shardback
            extends MobRenderer<ShardbackEntity, CreatureModels.ShardbackState, CreatureModels.Shardback> {
        private static final Identifier SKIN = skin("shardback");

        public Shardback(EntityRendererProvider.Context context) {
            super(context, new CreatureModels.Shardback(context.bakeLayer(SHARDBACK)), 0.55f);
            addLayer(new Glow<>(this, skin("shardback_glow")));
        }

        @Override public CreatureModels.ShardbackState createRenderState() { return new CreatureModels.ShardbackState(); }

        @Override
        public void extractRenderState(ShardbackEntity entity, CreatureModels.ShardbackState state, float partial) {
            super.extractRenderState(entity, state, partial);
            // The curl is interpolated the same way from curlO to curl.
            state.curl = Mth.lerp(partial, entity.curlO, entity.curl);
        }

        @Override public Identifier getTextureLocation(CreatureModels.ShardbackState state) { return SKIN; }
    }

    /** The whale saddle seat — draws the saddle model with its skin and a glow pass. */
    public static class Seat extends EntityRenderer<WhaleSeatEntity, CreatureModels.SeatState> {
        private static final Identifier SKIN = skin("whale_saddle");
        private static final RenderType GLOW = RenderTypes.eyes(skin("whale_saddle_glow"));
        /**
         * The model is baked once per renderer, in the constructor, and shared by every seat
         * drawn.
         */
        private final CreatureModels.Saddle model;

        public Seat(EntityRendererProvider.Context context) {
            super(context);
            this.model = new CreatureModels.Saddle(context.bakeLayer(SADDLE));
        }

        @Override public CreatureModels.SeatState createRenderState() { return new CreatureModels.SeatState(); }

        @Override
        public void extractRenderState(WhaleSeatEntity entity, CreatureModels.SeatState state, float partial) {
            super.extractRenderState(entity, state, partial);
            // The yaw is read with the partial tick, so the saddle turns smoothly between ticks.
            state.yaw = entity.getYRot(partial);
        }

        @Override
        public void submit(CreatureModels.SeatState state, PoseStack poseStack, SubmitNodeCollector collector,
                CameraRenderState camera) {
            // The push and the matching pop keep the rotation, flip and offset confined to the
            // model submits. The super.submit call then sees the original pose.
            poseStack.pushPose();
            // Rotating by 180 minus yaw turns the model to face along the entity's heading. For
            // example, a yaw of 90 gives a 90-degree turn.
            poseStack.rotate(Axis.YP.rotationDegrees(180.0f - state.yaw));
            // Flipping x and y converts the model's y-down coordinates to world orientation. The
            // translate then drops it by 1.501 blocks so its base sits at the entity position.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            poseStack.translate(0.0f, -1.501f, 0.0f);
            collector.submitModel(model, state, poseStack, SKIN, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, state.outlineColor);
            // the glow texture drawn after the skin
            collector.order(1).submitModel(model, state, poseStack, GLOW, state.lightCoords,
                    OverlayTexture.NO_OVERLAY, state.outlineColor);
            // The pose is popped before super.submit, so anything the base class draws is not
            // rotated or flipped.
            poseStack.popPose();
            super.submit(state, poseStack, collector, camera);
        }
    }
}
