// Stand-in for the game's RandomLookAroundGoal: now and then turns the head to a random side for a moment.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private float yaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() { return mob.getRandom().nextFloat() < 0.02f; }

    @Override
    public boolean canContinueToUse() { return lookTime >= 0; }

    @Override
    public void start() {
        yaw = mob.getYRot() + mob.getRandom().nextFloat() * 360f - 180f;
        lookTime = 20 + mob.getRandom().nextInt(20);
    }

    @Override
    public void tick() {
        lookTime--;
        // The head yaw snaps at once here, whereas the game's goal turns it gradually through the
        // look control.
        mob.yHeadRot = yaw;
    }
}
