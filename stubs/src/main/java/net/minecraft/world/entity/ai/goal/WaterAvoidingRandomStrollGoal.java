// Stand-in for the game's WaterAvoidingRandomStrollGoal: now and then walks to a random dry standing spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** About once in 120 ticks, when a spot up to 10 away (7 up or down) has ground under it and room above. */
    @Override
    public boolean canUse() {
        // There is no idle-time check here. The game's stroll goal skips mobs that have gone a
        // hundred ticks without action.
        if (mob.isVehicle() || mob.getRandom().nextInt(120) != 0) return false;
        BlockPos at = mob.blockPosition();
        // The first spot found by a plain column scan is taken here. The game picks land positions
        // weighted by the mob's walk-target value.
        for (int tries = 0; tries < 10; tries++) {
            int x = at.getX() + mob.getRandom().nextInt(21) - 10, z = at.getZ() + mob.getRandom().nextInt(21) - 10;
            for (int y = at.getY() + 7; y >= at.getY() - 7; y--) {
                BlockPos p = new BlockPos(x, y, z);
                var below = mob.level().getBlockState(p.below());
                if (below.blocksMotion() && mob.level().getBlockState(p).isAir() && mob.level().getBlockState(p.above()).isAir()
                        && below.getFluidState().isEmpty()) {
                    wantedX = x + 0.5;
                    wantedY = y;
                    wantedZ = z + 0.5;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }

    @Override
    public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }

    @Override
    public void stop() { mob.getNavigation().stop(); }
}
