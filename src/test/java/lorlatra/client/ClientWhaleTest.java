/*
 * Sends a rolling whale state through Play.show and checks what ClientWhale derives from it. That
 * covers presence, the synced state, the client clock, and the poses for this tick and the next.
 * Both poses must equal WhaleState.pose computed directly. WhaleDeck.view must then give that
 * state only for the level the client shows, and nothing once the player is back in the overworld.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import lorlatra.client.whale.ClientWhale;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleState;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.Test;

class ClientWhaleTest {
    @Test
    void theSyncedStateGivesTheClientsWhaleAndDeckView() {
        Play.inLorlatra();
        WhaleState w = Play.whaleAt(10.5, 120, 20.5, 0.3f);
        // The roll starts now and runs 80 ticks at amplitude 0.6, so two adjacent tick poses
        // differ in roll.
        w.rollT0 = Play.start().lorlatra().getGameTime();
        w.rollDur = 80;
        w.rollAmp = 0.6f;
        Play.show(w);
        // Shown twice, so both the last and the current tick pose come from this state.
        Play.show(w);
        assertTrue(ClientWhale.present());
        assertEquals(10.5, ClientWhale.state().tx);
        long now = ClientWhale.now();
        assertEquals(Play.start().lorlatra().getGameTime(), now);
        // the tick poses are this tick's and the next, computed from the state alone
        WhalePose next = w.pose(now + 1, new WhalePose()), last = w.pose(now, new WhalePose());
        assertEquals(next.y, ClientWhale.tickPose().y, 1e-9);
        assertEquals(next.roll, ClientWhale.tickPose().roll, 1e-6);
        assertEquals(last.roll, ClientWhale.lastTickPose().roll, 1e-6);
        assertNotEquals(last.roll, next.roll);

        WhaleDeck.View view = WhaleDeck.view(Play.mc().level);
        assertSame(ClientWhale.state(), view.state());
        assertEquals(now + 1, view.time());
        // only the level the client shows has a view
        assertNull(WhaleDeck.view(new ClientLevel(Play.start().lorlatra())));
        Play.inOverworld();
        assertFalse(ClientWhale.present());
        assertNull(WhaleDeck.view(Play.mc().level));
    }
}
