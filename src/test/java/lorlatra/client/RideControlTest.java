/*
 * Runs a whole ride on the freed whale across client and server. The player mounts the whale's
 * seat. The test then checks steering, the camera mode and the ride hint, and holds forward and
 * sprint for 62 ticks. It compares the client's speed and pose with the server's whale state and
 * counts the ride payloads logged meanwhile. Pausing and dismounting must each end steering and
 * restore first-person view. The closing reset command and progress wipe return the shared whale
 * and player state for later tests in the same running game.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.client.fx.CameraControl;
import lorlatra.client.fx.RideControl;
import lorlatra.client.whale.ClientWhale;
import lorlatra.entity.WhaleSeatEntity;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.whale.WhaleDirector;
import lorlatra.whale.WhaleState;
import net.minecraft.client.CameraType;
import net.minecraft.world.entity.player.Input;
import org.junit.jupiter.api.Test;

class RideControlTest {
    @Test
    void seatedOnTheFreedWhaleThePlayerSteersHer() {
        Start s = Play.start();
        var mc = Play.mc();
        Play.noEndingHeld();
        Play.inLorlatra();
        s.command("lorlatra whale free");
        // Two ticks give the free command time to act before the director's fight is asked for its
        // seat.
        s.tick(2);
        WhaleSeatEntity seat = WhaleDirector.get(s.lorlatra()).fight.seat();
        assertTrue(s.player.startRiding(seat));
        // Each mark notes where the payload, hud and sound logs stand at mounting, so the later
        // since and drew checks only see what happened after it.
        int payloads = Play.mark("payload"), hud = Play.mark("hud"), sound = Play.mark("sound");
        s.tick(3);
        assertInstanceOf(WhaleSeatEntity.class, mc.player.getVehicle());
        assertEquals(WhaleState.RIDDEN, ClientWhale.state().motion);
        assertTrue(RideControl.steering());
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        // The hint is expected with the bound names of the forward, sprint and sneak keys as its
        // arguments, so a rebound key changes the expected text.
        assertTrue(Play.drew(hud, "hint.lorlatra.ride", mc.options.keyUp.getTranslatedKeyMessage(),
                mc.options.keySprint.getTranslatedKeyMessage(), mc.options.keyShift.getTranslatedKeyMessage()));

        // forward with sprint: she speeds up, and each tick the server takes the stepped pose
        mc.player.input.keyPresses = new Input(true, false, false, false, false, false, true);
        // Over 62 ticks the speed must pass 0.3, and at least 60 ride payloads are required, which
        // is about one per tick with two ticks of slack.
        s.tick(62);
        float speed = ClientWhale.state().rspeed;
        assertTrue(speed > 0.3f, "speed " + speed);
        assertTrue(Play.since("payload", payloads).stream().filter(l -> l.startsWith("C->S lorlatra:ride from Dev")).count() >= 60);
        assertTrue(Play.since("sound", sound).contains("play lorlatra:music.ride music volume 0.7 loop"));
        WhaleState server = WhaleDirector.get(s.lorlatra()).state;
        // The client's pose and speed must match the server's copy of the whale state within a
        // tolerance: 1.0 for rx and 0.05 for speed.
        assertEquals(ClientWhale.state().rx, server.rx, 1.0);
        assertEquals(speed, server.rspeed, 0.05f);
        // the chase camera sits far behind her, off the player
        var cam = (CameraControl.Access) mc.gameRenderer.mainCamera();
        // Squared distances are compared, so 60 * 60 means the camera is more than 60 blocks from
        // the player.
        assertTrue(mc.player.distanceToSqr(cam.lorlatra$x(), cam.lorlatra$y(), cam.lorlatra$z()) > 60 * 60);

        // the pause menu ends steering and gives the camera back until play resumes
        mc.setPaused(true);
        // A single tick after pausing is enough for steering to stop and the camera to return to
        // first person.
        s.tick(1);
        assertFalse(RideControl.steering());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        mc.setPaused(false);
        s.tick(1);
        assertTrue(RideControl.steering());

        // off the seat: no more steering, and the camera is given back
        mc.player.input.keyPresses = Input.EMPTY;
        // The keys were cleared just before this line, so no held forward input is still applied
        // after the dismount.
        s.player.stopRiding();
        s.tick(2);
        assertFalse(RideControl.steering());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        // The whale reset and the empty progress restore shared state that later tests in the same
        // game rely on.
        s.command("lorlatra whale reset");
        Progress.set(s.player, PlayerProgress.EMPTY);
        s.tick(1);
    }
}
