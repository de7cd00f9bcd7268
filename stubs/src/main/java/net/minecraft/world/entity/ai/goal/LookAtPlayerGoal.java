// Stand-in for the game's LookAtPlayerGoal: now and then turns the head to a near entity of the class for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02f) return false;
        if (lookAtType == Player.class) {
            lookAt = mob.level().getNearestPlayer(mob, lookDistance);
        } else {
            // This takes the first entity found in the box, not the nearest one, which is what the
            // game's goal picks.
            lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance, 3, lookDistance))
                    .stream().filter(e -> e != mob).findFirst().orElse(null);
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() { lookTime = 40 + mob.getRandom().nextInt(40); }

    @Override
    public void stop() { lookAt = null; }

    @Override
    public void tick() {
        lookTime--;
        double dx = lookAt.getX() - mob.getX(), dz = lookAt.getZ() - mob.getZ();
        double dy = lookAt.getEyeY() - mob.getEyeY();
        // Head yaw and pitch are set at once here, while the game's goal turns the head gradually
        // through the look control.
        mob.yHeadRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
