/*
 * Registers the mod's six entity types as static fields, each built by reg under the mod
 * namespace, and init gives default attributes to the four living mobs. Calling init loads the
 * class first, since it reads the fields, so every type is registered before its attributes. The
 * quell eye and whale seat get no attribute set.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;
import lorlatra.entity.ClingmiteEntity;
import lorlatra.entity.DriftrayEntity;
import lorlatra.entity.LamplingEntity;
import lorlatra.entity.QuellEyeEntity;
import lorlatra.entity.ShardbackEntity;
import lorlatra.entity.WhaleSeatEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class EEntities {
    private EEntities() {}

    /**
     * The key is created first because build needs it, and the same key then registers the built
     * type, so the type's id and its registry entry match.
     */
    private static <T extends Entity> EntityType<T> reg(
            String name, EntityType.Builder<T> builder) {
        var key = ResourceKey.create(Registries.ENTITY_TYPE, Lorlatra.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /**
     * noSave keeps the quell eye out of saved chunks and noSummon keeps it out of the summon
     * command; its 2.0 by 2.0 box is the largest here, tracked out to 12 chunks and synced every 3
     * ticks.
     */
    public static final EntityType<QuellEyeEntity> QUELL_EYE = reg("quell_eye",
        EntityType.Builder.of(QuellEyeEntity::new, MobCategory.MISC)
            .sized(2.0f, 2.0f)
            .noSave()
            .noSummon()
            .fireImmune()
            .clientTrackingRange(12)
            .updateInterval(3));

    /**
     * Unlike the quell eye, the whale seat is saved with the world, but it still cannot be
     * summoned by command.
     */
    public static final EntityType<WhaleSeatEntity> WHALE_SEAT = reg("whale_seat",
        EntityType.Builder.of(WhaleSeatEntity::new, MobCategory.MISC)
            .sized(1.8f, 1.0f)
            .noSummon()
            .fireImmune()
            .clientTrackingRange(12)
            .updateInterval(3));

    /**
     * A monster that is not saved, so a clingmite is gone once its chunk unloads.
     */
    public static final EntityType<ClingmiteEntity> CLINGMITE = reg("clingmite",
        EntityType.Builder.of(ClingmiteEntity::new, MobCategory.MONSTER)
            .sized(0.9f, 0.7f)
            .eyeHeight(0.4f)
            .noSave()
            .clientTrackingRange(10)
            .updateInterval(3));

    /**
     * Lampling, driftray and shardback set no update interval and so keep the builder's default.
     */
    public static final EntityType<LamplingEntity> LAMPLING = reg("lampling",
        EntityType.Builder.of(LamplingEntity::new, MobCategory.CREATURE)
            .sized(0.6f, 0.7f)
            .eyeHeight(0.45f)
            .clientTrackingRange(8));

    public static final EntityType<DriftrayEntity> DRIFTRAY = reg("driftray",
        EntityType.Builder.of(DriftrayEntity::new, MobCategory.AMBIENT)
            .sized(1.8f, 0.5f)
            .eyeHeight(0.25f)
            .clientTrackingRange(10));

    public static final EntityType<ShardbackEntity> SHARDBACK = reg("shardback",
        EntityType.Builder.of(ShardbackEntity::new, MobCategory.CREATURE)
            .sized(1.1f, 0.8f)
            .eyeHeight(0.5f)
            .clientTrackingRange(8));

    // Default attributes for the living mobs.
    public static void init() {
        // Each attribute set goes to one of the living types above; the two non-living types are
        // left out.
        FabricDefaultAttributeRegistry.register(CLINGMITE, ClingmiteEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(LAMPLING, LamplingEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(DRIFTRAY, DriftrayEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SHARDBACK, ShardbackEntity.createAttributes());
    }
}
