// Stand-in for the game's FloatGoal: a mob in water keeps jumping to stay afloat.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() { return mob.isInWater(); }

    /**
     * This always jumps, whereas the game's goal jumps on about 80% of ticks and also works in
     * lava.
     */
    @Override
    public void tick() { mob.setJumping(true); }

    @Override
    public void stop() { mob.setJumping(false); }
}
