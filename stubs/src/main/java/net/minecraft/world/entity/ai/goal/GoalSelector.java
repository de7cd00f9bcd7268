// Stand-in for the game's GoalSelector: runs a mob's goals by priority, one goal per flag at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    /** Running goals that may not go on stop; idle goals whose flags are free (or held by a later one) start; all running tick. */
    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            }
        }
        for (Wrapped w : goals) {
            // No goal is ever marked uninterruptible here. The game's selector leaves a running
            // goal that is not interruptable in place, even when a better goal wants its flags.
            if (w.running || !free(w) || !w.goal.canUse()) continue;
            for (Wrapped o : goals) {
                if (o.running && !Collections.disjoint(o.goal.getFlags(), w.goal.getFlags())) {
                    o.running = false;
                    o.goal.stop();
                }
            }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    private boolean free(Wrapped w) {
        for (Wrapped o : goals) {
            if (o != w && o.running && !Collections.disjoint(o.goal.getFlags(), w.goal.getFlags())
                    && o.priority <= w.priority) return false;
        }
        return true;
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
