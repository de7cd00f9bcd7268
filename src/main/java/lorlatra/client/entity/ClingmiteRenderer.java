/*
 * Renders the clingmite with a fixed skin and a shadow radius of 0.4. Before each frame,
 * extractRenderState fills a ClingmiteRenderState from the entity, so the model reads smooth
 * values and never the entity itself.
 */
package lorlatra.client.entity;

import lorlatra.Lorlatra;
import lorlatra.entity.ClingmiteEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** The clingmite renderer; copies the lerped scuttle and crouch and the leap flag into the state. */
public class ClingmiteRenderer extends MobRenderer<ClingmiteEntity, ClingmiteRenderState, ClingmiteModel> {

    /**
     * The model is baked from this layer location in the constructor, so the layer definition must
     * be registered under the same location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Lorlatra.id("clingmite"), "main");
    private static final Identifier TEXTURE = Lorlatra.id("textures/entity/clingmite.png");

    public ClingmiteRenderer(EntityRendererProvider.Context context) {
        super(context, new ClingmiteModel(context.bakeLayer(LAYER)), 0.4f);
    }

    @Override
    public ClingmiteRenderState createRenderState() {
        return new ClingmiteRenderState();
    }

    @Override
    public void extractRenderState(ClingmiteEntity entity, ClingmiteRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);
        // Each value is interpolated between the previous tick's copy (the O field) and the
        // current one by the partial tick. For example, scuttleO 0.2, scuttle 0.6 and partial 0.5
        // give 0.4, so motion stays smooth between ticks.
        state.scuttle = Mth.lerp(partial, entity.scuttleO, entity.scuttle);
        state.crouch = Mth.lerp(partial, entity.crouchO, entity.crouch);
        // mode 2 is the leap
        state.leaping = entity.mode() == ClingmiteEntity.LEAP ? 1.0f : 0.0f;
    }

    @Override
    public Identifier getTextureLocation(ClingmiteRenderState state) {
        return TEXTURE;
    }
}
