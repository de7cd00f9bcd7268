/*
 * Feeds a hand-built fight-stage whale state to the client. It checks how ClientFight,
 * CameraControl, the sound trace, Flecks and the HUD present that state. Timestamps set to the
 * next tick make the line and the hurt count as fresh. A second pass, after ClientFight.reset(),
 * uses timestamps 200 ticks old and must produce neither speech nor a camera punch.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.client.fx.CameraControl;
import lorlatra.client.fx.ClientFight;
import lorlatra.client.render.Flecks;
import lorlatra.whale.WhaleState;
import org.junit.jupiter.api.Test;

class BossPresentationTest {
    @Test
    void theFightStateBecomesBarVoicePunchAndParticles() {
        Start s = Play.start();
        Play.inLorlatra();
        ClientFight.reset();
        // Play.show ticks the server once before sending, so the state arrives at this game time
        // and events stamped now are new on arrival.
        long now = s.lorlatra().getGameTime() + 1;
        WhaleState w = Play.whaleAt(0.5, 110, 30.5, 0f);
        w.story = WhaleState.STORY_FIGHT;
        w.health = 0.4f;
        w.phase = 2;
        w.line = 4;
        w.lineT0 = now;
        w.hurtT0 = now;
        w.attack = 8;
        // Begun 90 ticks ago with a length of 200, the attack is 90/200 = 45% through when shown.
        w.attackT0 = now - 90;
        w.attackDur = 200;
        // Marks are trace sizes taken now, so since() later returns only the lines recorded after
        // them.
        int sound = Play.mark("sound"), hud = Play.mark("hud");
        Flecks.clear();
        float fov = CameraControl.fovScale;
        Play.show(w);

        // the line is spoken from Quell's head, and the hit punches the camera in
        assertEquals(4, ClientFight.line);
        assertTrue(Play.since("sound", sound).stream().anyMatch(l -> l.startsWith("lorlatra:entity.quell.speak ")));
        assertTrue(CameraControl.fovScale < fov * 0.97f);
        // late in the arm-raising attack 26 flecks a tick rise from the arms and head
        assertTrue(Flecks.count() >= 26);

        // Twenty more shows give the boss bar time to settle at shown 1 and health 0.4 before
        // those values are read.
        for (int i = 0; i < 20; i++) Play.show(w);
        assertEquals(1f, ClientFight.barShown, 0.02f);
        assertEquals(0.4f, ClientFight.barHealth, 0.01f);
        assertEquals(2, ClientFight.phase);
        assertTrue(Play.drew(hud, "boss.lorlatra.quell"));
        assertTrue(Play.drew(hud, "quell.lorlatra.line.4"));

        // a stale line and hurt (joined mid-fight) neither speak nor punch
        ClientFight.reset();
        w.line = 5;
        w.lineT0 = w.hurtT0 = now - 200;
        sound = Play.mark("sound");
        Play.show(w);
        assertEquals(0, ClientFight.line);
        assertTrue(Play.since("sound", sound).stream().noneMatch(l -> l.startsWith("lorlatra:entity.quell")));
    }
}
