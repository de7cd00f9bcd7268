/*
 * Tests the fight's rules on a WhaleDirector built by the test and advanced with run, apart from
 * the level's own: which attacks each phase picks, which eyes take hits and when they shut, how
 * health turns phases, what a retreat restores, how long a berth waits, and when the ending comes.
 * State is read and set directly on the director's WhaleState, and commands go through
 * fight.debug.
 */
package lorlatra.whale;

import static lorlatra.whale.Whales.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The rules the whale jobs rest on, on a director of the test's own ticked with the level. */
class WhaleRulesTest {

    /** The attacks begun over n ticks, the running one first. */
    static List<Integer> attacks(WhaleDirector d, int n) {
        List<Integer> out = new ArrayList<>();
        // MIN_VALUE means no start has been seen yet, so an attack already running at the first
        // look is listed.
        long t0 = Long.MIN_VALUE;
        for (int i = 0; i <= n; i++) {
            // A nonzero attack is added each time attackT0 changes, so the same attack started
            // again is listed again.
            if (d.state.attack != 0 && d.state.attackT0 != t0) out.add((int) d.state.attack);
            t0 = d.state.attackT0;
            // The loop looks n + 1 times but runs only n ticks, so an attack started on the last
            // tick is still seen.
            if (i < n) run(d, 1);
        }
        return out;
    }

    /** A director in its fight, holding still so she picks at once. */
    static WhaleDirector fighting() {
        WhaleDirector d = new WhaleDirector();
        d.fight.debug(level(), "fight");
        d.state.motion = WhaleState.HOLD;
        return d;
    }

    @Test
    void eachPhaseChoosesItsOwnAttacks() {
        fresh();
        crew("Crew");
        WhaleDirector d = fighting();
        // Over 540 ticks in phase 1 the list holds the opening 9, still running, then slam, slam
        // and sweep.
        assertEquals(List.of(9, 1, 1, 2), attacks(d, 540), "phase 1: slam, slam, sweep");
        d.fight.debug(level(), "phase2");
        // The phase 2 list also opens with 7, then slam, then the roll; the nonzero rollAmp shows
        // the roll ran.
        assertEquals(List.of(7, 1, 6), attacks(d, 270), "phase 2: the roll once due");
        assertNotEquals(0f, d.state.rollAmp);
        d.fight.debug(level(), "phase3");
        assertEquals(List.of(7, 4, 6), attacks(d, 350), "phase 3: beam first, then the dive once due");
        // The dive sets a depth of 40.
        assertEquals(40f, d.state.diveDepth);
        d.fight.debug(level(), "quiet");
        // After quiet only the dive already running is listed.
        assertEquals(List.of(6), attacks(d, 300), "quiet: nothing new");
        d.fight.debug(level(), "loud");
        run(d, 1);
        assertNotEquals(0, d.state.attack);
    }

    @Test
    void onlyAnOpenEyeTakesHitsAndAFullWindowShutsIt() {
        fresh();
        ServerPlayer p = crew("Crew");
        WhaleDirector d = fighting();
        WhaleState w = d.state;
        run(d, 1);
        d.fight.debug(level(), "slam");
        int bit = 1 << w.arm;
        // The slam opens its arm's eye on its 30th tick, not before.
        run(d, 29);
        assertEquals(0, w.eyes & bit);
        run(d, 1);
        assertNotEquals(0, w.eyes & bit, "the blow opens its arm's eye");
        // (arm + 1) % 4 is another arm's eye, which is shut, so its hit of 14 takes nothing.
        d.fight.hitEye(level(), (w.arm + 1) % 4, p, 14);
        assertEquals(1f, w.health, "a shut eye takes nothing");
        d.fight.hitEye(level(), w.arm, p, 1);
        d.fight.hitEye(level(), w.arm, p, 50);
        // Hits are held to 3..14, so 1 counts 3 and 50 counts 14, 17 in all out of 300.
        assertEquals(1 - 17 / 300f, w.health, 1e-6, "each hit counts 3 to 14");
        assertNotEquals(0, w.eyes & bit);
        // After 17 the eye is still open. 14 more make 31, past the 26 that shuts an arm's eye.
        d.fight.hitEye(level(), w.arm, p, 14);
        assertEquals(0, w.eyes & bit, "26 in one window shuts an arm's eye");
        assertEquals(30 + 18, w.attackDur, "and ends the slam 18 ticks on");

        d.fight.debug(level(), "bite");
        // The face eye, bit 16, is open 124 ticks into the bite and shuts on the 125th, so the
        // bite lasts 147 ticks.
        run(d, 124);
        assertEquals(16, w.eyes & 48, "the bite's face eye opens, and is open at 124");
        run(d, 1);
        assertEquals(0, w.eyes & 48, "it shuts 22 ticks before the bite ends");
    }

    @Test
    void phasesTurnAtTwoThirdsAndOneThirdOneAtATime() {
        fresh();
        ServerPlayer p = atDais("Crew");
        WhaleDirector d = fighting();
        WhaleState w = d.state;
        w.eyes = 1;
        // 0.6767 less 3/300 (0.01) is 0.6667, just above 2/3 (0.66667), so the phase stays 1. The
        // next 0.01 drops it below.
        w.health = 0.6767f;
        d.fight.hitEye(level(), 0, p, 3);
        assertEquals(1, w.phase, "just above two thirds");
        d.fight.hitEye(level(), 0, p, 3);
        assertTrue(w.phase == 2 && w.attack == 7 && w.eyes == 0, "below: phase 2, eyes shut for the break");
        w.eyes = 1;
        // 0.34 less 14/300 (about 0.0467) is about 0.293, below one third, so phase 3 begins.
        w.health = 0.34f;
        d.fight.hitEye(level(), 0, p, 14);
        assertEquals(3, w.phase);

        d.fight.debug(level(), "reset");
        d.fight.debug(level(), "fight");
        w.eyes = 1;
        // From phase 1, 0.35 less 0.0467 is about 0.303, past both 2/3 and 1/3, yet only phase 2
        // follows.
        w.health = 0.35f;
        d.fight.hitEye(level(), 0, p, 14);
        assertEquals(2, w.phase, "a hit past both thresholds moves one phase");
    }

    @Test
    void aRetreatRestoresTheFloorAndBerthsForTenMinutes() {
        fresh();
        WhaleDirector d = new WhaleDirector();
        WhaleState w = d.state;
        d.fight.debug(level(), "fight");
        d.fight.debug(level(), "phase2");
        w.health = 0.5f;
        // Runs until the story leaves 1, up to 3000 ticks, with no one on the deck. r is the tick
        // of the retreat.
        for (int i = 0; i < 3000 && w.story == 1; i++) run(d, 1);
        long r = level().getGameTime();
        assertEquals(0, w.story, "an empty deck for 70 ticks once she is on her round");
        assertEquals(2f / 3f, w.health, "health back to the floor reached");
        assertEquals(WhaleFight.L_OVERBOARD, w.line);
        run(d, w.duration);
        assertTrue(w.berthed);
        // Runs to 600 * 20 ticks after r, ten minutes at 20 ticks a second. She is still berthed
        // then and gone one tick later.
        run(d, (int) (r + 600 * 20 - level().getGameTime()));
        assertTrue(w.berthed, "the retreat's ten minutes, not the arrival's four");
        run(d, 1);
        assertFalse(w.berthed);

        d.fight.debug(level(), "fight");
        // A retry starts back at the phase 2 floor with attackDur 60 and her back line.
        assertTrue(w.health == 2f / 3f && w.phase == 2 && w.attackDur == 60, "a retry reopens at the floor");
        assertEquals(WhaleFight.L_BACK, w.line);
    }

    @Test
    void aBerthWaitsFourMinutesForBoarders() {
        fresh();
        WhaleDirector d = new WhaleDirector();
        d.fight.debug(level(), "berth");
        run(d, 40);
        assertTrue(d.state.berthed);
        // After her 40-tick transit the berth holds for 4800 ticks, four minutes, and ends on the
        // next tick.
        run(d, 240 * 20);
        assertTrue(d.state.berthed);
        run(d, 1);
        assertFalse(d.state.berthed);
        assertEquals(0, d.state.next, "back to her round");
    }

    @Test
    void theEndingComesAfter38SecondsOfRiding() {
        fresh();
        cmd("free"); // the level's whale freed too, so seats are kept
        WhaleDirector d = new WhaleDirector();
        d.fight.debug(level(), "free");
        run(d, 1);
        ServerPlayer p = atDais("Ender");
        // The player rides the test director's seat. FLAG_ENDING_SEEN and cutscene 3 come on tick
        // 760, which is 38 seconds, and not on tick 759.
        assertTrue(p.startRiding(d.fight.seat()));
        int m = mark();
        run(d, 38 * 20 - 1);
        assertFalse(Progress.get(p).has(PlayerProgress.FLAG_ENDING_SEEN));
        run(d, 1);
        assertTrue(Progress.get(p).has(PlayerProgress.FLAG_ENDING_SEEN));
        assertEquals(1, sent(m, "Ender", "kind=2, a=3.0"), "the ending cutscene");
        p.stopRiding();
    }
}
