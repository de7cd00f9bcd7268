// Stand-in for the game's EntityType: an entity kind with its factory, category and size.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
            Builder.<Player>of(null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f).build(null);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean canSave, canSummon, fireImmune;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.category = b.category;
        this.dimensions = b.dimensions;
        this.canSave = b.canSave;
        this.canSummon = b.canSummon;
        this.fireImmune = b.fireImmune;
        this.key = key;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public MobCategory getCategory() { return category; }
    public boolean canSerialize() { return canSave; }
    public boolean canSummon() { return canSummon; }
    public boolean fireImmune() { return fireImmune; }
    public ResourceKey<EntityType<?>> key() { return key; }

    @Override
    public String toString() { return key == null ? "player" : String.valueOf(key); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private boolean canSave = true, canSummon = true, fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eye) {
            dimensions = dimensions.withEyeHeight(eye);
            return this;
        }

        public Builder<T> noSave() { canSave = false; return this; }
        public Builder<T> noSummon() { canSummon = false; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
