/*
 * Sends each FxPayload kind from the server to the player and checks, one tick later, the client
 * effect it produced. The effects covered are a HUD hint, the white fade and its release, toast
 * texts, particle bursts, the fight music level and a cutscene. Particle counts are exact, so
 * Flecks is cleared before each burst is measured.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.fx.MusicDirector;
import lorlatra.client.hud.Hud;
import lorlatra.client.render.Flecks;
import lorlatra.net.FxPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import org.junit.jupiter.api.Test;

class EffectPayloadTest {
    /**
     * Each payload is followed by one tick, in which the client receives and handles it.
     */
    private static void send(FxPayload fx) {
        ServerPlayNetworking.send(Play.start().player, fx);
        Play.start().tick(1);
    }

    @Test
    void eachServerEffectReachesItsClientEffect() {
        Start s = Play.start();
        Play.inOverworld();
        Flecks.clear();
        int hud = Play.mark("hud");

        send(new FxPayload(FxPayload.HINT, "hint.lorlatra.whale_coming"));
        assertTrue(Play.drew(hud, "hint.lorlatra.whale_coming"));

        // A value of 0 starts the cloud catch: the target goes to full white, and after one tick
        // the fade is already past 0.2.
        send(new FxPayload(FxPayload.CLOUD_CATCH, 0f));
        assertEquals(1f, Hud.whiteTarget);
        assertTrue(Hud.white > 0.2f);
        // the release: the white clears, the struck-down hint shows and petals fall around the player
        send(new FxPayload(FxPayload.CLOUD_CATCH, 3f));
        assertEquals(0f, Hud.whiteTarget);
        assertTrue(Play.drew(hud, "hint.lorlatra.struck_down"));
        assertEquals(60, Flecks.count());

        // The number 2 and the prefix "phase" together give the keys phase.lorlatra.2 and
        // phase.lorlatra.2.sub.
        send(new FxPayload(FxPayload.TOAST, 2f, 0, 0, "phase"));
        assertTrue(Play.drew(hud, "phase.lorlatra.2") && Play.drew(hud, "phase.lorlatra.2.sub"));

        Flecks.clear();
        send(new FxPayload(FxPayload.BURST, 0.5f, 70f, 0.5f, "hit"));
        assertEquals(17, Flecks.count());
        Flecks.clear();
        send(new FxPayload(FxPayload.IMPACT, 0.5f, 70f, 0.5f, "pop"));
        assertEquals(67, Flecks.count());

        send(new FxPayload(FxPayload.MUSIC, 3f));
        assertEquals(3, MusicDirector.fight);

        // a cutscene plays only where the whale is shown
        Play.inLorlatra();
        send(new FxPayload(FxPayload.CUTSCENE, Cutscene.WAKE));
        assertEquals(Cutscene.WAKE, Cutscene.id());
        Cutscene.stop();
        // The cloud catch left the fade values set, and zeroing them keeps the white out of later
        // tests.
        Hud.white = Hud.whiteTarget = 0f;
    }
}
