/*
 * Fills the client with a fight bar, particles, a white fade, the ending cutscene and progress,
 * then disconnects. It checks that each of those holders is back at its empty value. After
 * rejoining Lorlatra it checks that the fade and cutscene stay cleared and that the server resends
 * progress. It also checks that the ending theme does not start within 62 ticks.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.client.fx.ClientFight;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.hud.Hud;
import lorlatra.client.render.Flecks;
import lorlatra.client.whale.ClientWhale;
import lorlatra.net.FxPayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.whale.WhaleState;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import org.junit.jupiter.api.Test;

class DisconnectTest {
    @Test
    void leavingClearsWhatTheClientHeld() {
        Start s = Play.start();
        var mc = Play.mc();
        Play.inOverworld();
        Play.inLorlatra();
        WhaleState w = Play.whaleAt(0.5, 130, 30.5, 0f);
        w.story = WhaleState.STORY_FIGHT;
        w.health = 0.5f;
        Play.show(w);
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.CUTSCENE, Cutscene.ENDING));
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.CLOUD_CATCH, 0f));
        // The ARRIVED flag is set so the rejoin can show the server sending it again.
        Progress.set(s.player, PlayerProgress.EMPTY.withFlag(PlayerProgress.FLAG_ARRIVED));
        Play.tick(10);
        // Ten ticks let every effect begin: the bar rises past half, the cloud catch whitens the
        // HUD and the cutscene starts.
        assertTrue(ClientFight.barShown > 0.5f && Flecks.count() > 0 && Hud.white > 0.5f && Cutscene.active());

        int sound = Play.mark("sound");
        mc.disconnect();
        assertNull(mc.level);
        assertNull(ClientWhale.state());
        assertEquals(0, Flecks.count());
        assertEquals(0f, ClientFight.barShown);
        // The bar's health goes back to 1, a full bar, not to 0.
        assertEquals(1f, ClientFight.barHealth);
        assertEquals(0, Cutscene.id());
        assertEquals(0f, Hud.white);
        assertEquals(0f, Hud.whiteTarget);
        // the ambient loops fade out and stop
        s.tick(30);
        assertTrue(Play.since("sound", sound).contains("stop lorlatra:ambient.wind"));

        // back in the world nothing of it returns, and the server sends the player's progress again
        Play.inLorlatra();
        assertEquals(0f, Hud.white);
        assertEquals(0, Cutscene.id());
        assertTrue(Progress.get(mc.player).has(PlayerProgress.FLAG_ARRIVED));
        sound = Play.mark("sound");
        // Sixty-two ticks cover the director's three seconds (60 ticks) of silence, so a held
        // ending theme would have started within them.
        Play.tick(62);
        assertFalse(Play.since("sound", sound).contains("play lorlatra:music.ending music volume 0.7"), "the ending theme stayed behind");
        // Progress is emptied again so later tests start from a player with nothing done.
        Progress.set(s.player, PlayerProgress.EMPTY);
    }
}
