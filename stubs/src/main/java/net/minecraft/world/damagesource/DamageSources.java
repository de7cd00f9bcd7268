// Stand-in for the game's DamageSources: makes the common damage sources (generic, fall, mob attack, thorns).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    /**
     * This stub has one shared instance with fixed types, while the game builds DamageSources from
     * each level's registry access.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    private final Holder<DamageType> generic = Holder.direct(new DamageType("generic", 0f));
    private final Holder<DamageType> fall = Holder.direct(new DamageType("fall", 0f));
    private final Holder<DamageType> mob = Holder.direct(new DamageType("mob", 0.1f));
    private final Holder<DamageType> thorns = Holder.direct(new DamageType("thorns", 0.1f));

    public DamageSource generic() { return new DamageSource(generic); }
    public DamageSource fall() { return new DamageSource(fall); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(this.mob, mob); }
    public DamageSource thorns(Entity source) { return new DamageSource(thorns, source); }
}
