// Stand-in for the living entity events: ALLOW_DEATH is asked before a living entity dies; any false cancels the death.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (e, s, a) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(e, s, a)) return false;
        return true;
    });

    private ServerLivingEntityEvents() {}

    public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource source, float amount); }
}
