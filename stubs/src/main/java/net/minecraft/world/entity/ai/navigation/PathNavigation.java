// Stand-in for the game's PathNavigation: walks the mob straight towards a target, hopping up blocks, until near or stuck.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    private final Mob mob;
    private boolean moving;
    private double tx, tz, speedModifier;
    private int ticks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        // The target height is ignored here, while the game's navigation paths to the given y as
        // well.
        this.tx = x;
        this.tz = z;
        this.speedModifier = speedModifier;
        this.ticks = 0;
        this.moving = true;
        // This is always true here, but the game's navigation returns false when no path can be
        // found.
        return true;
    }

    public boolean isDone() { return !moving; }

    public void stop() {
        if (moving) mob.setSpeed(0);
        moving = false;
    }

    /** Turns towards the target (up to 30 degrees a tick) and walks; done within half a block or after 200 ticks. */
    public void tick() {
        if (!moving) return;
        double dx = tx - mob.getX(), dz = tz - mob.getZ();
        if (dx * dx + dz * dz < 0.25 || ++ticks > 200) {
            stop();
            return;
        }
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float turn = ((want - mob.getYRot()) % 360 + 540) % 360 - 180;
        mob.setYRot(mob.getYRot() + Math.max(-30, Math.min(30, turn)));
        mob.yBodyRot = mob.getYRot();
        mob.yHeadRot = mob.getYRot();
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // Jumps happen only when pressed against a wall, whereas the game's mob follows path nodes
        // through its jump control.
        mob.setJumping(mob.horizontalCollision && mob.onGround());
    }
}
