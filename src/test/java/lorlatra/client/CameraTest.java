/*
 * Walks the main camera through a cutscene, first-person view, a network shake, an FOV punch and a
 * fast fall over empty air. It reads the camera's position and angles through the
 * CameraControl.Access interface. It reads the drawn passes from RenderSystem's last frame.
 * Cutscene.stop and the final return to the overworld leave the shared client in a plain state for
 * the tests that follow.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import host.Start;
import lorlatra.client.fx.CameraControl;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.render.PostFx;
import lorlatra.net.FxPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class CameraTest {
    /**
     * True when the last rendered frame recorded a pass line starting with "Hand ", which means
     * the first-person hand was drawn.
     */
    private static boolean handDrawn() {
        return RenderSystem.lastFrame("pass").stream().anyMatch(l -> l.startsWith("Hand "));
    }

    @Test
    void theCameraTakesCutsceneShakePunchAndFall() throws InterruptedException {
        Start s = Play.start();
        var mc = Play.mc();
        Camera cam = mc.gameRenderer.mainCamera();
        // The cast works because the client mixin makes Camera implement CameraControl.Access, as
        // ClientStartTest also checks.
        var at = (CameraControl.Access) cam;

        // a cutscene places and aims the camera from the whale, at its own FOV, without the hand
        Play.inLorlatra();
        Play.show(Play.whaleAt(0.5, 120, 40.5, 0.5f));
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.CUTSCENE, Cutscene.WAKE));
        // Forty ticks give the WAKE cutscene time to take the camera before its pose is compared
        // with Cutscene's values.
        Play.tick(40);
        assertEquals(Cutscene.camX, at.lorlatra$x(), 1e-6);
        assertEquals(Cutscene.camZ, at.lorlatra$z(), 1e-6);
        assertEquals(Cutscene.camYaw, at.lorlatra$yaw(), 1e-4);
        assertTrue(cam.isDetached());
        assertFalse(handDrawn());
        assertEquals(0.9f, CameraControl.fovScale, 1e-4);
        // The cutscene's 0.9 scale applies to a base FOV of 70, so calculateFov gives 63 degrees.
        assertEquals(70f * 0.9f, cam.calculateFov(1f), 1e-3);
        Cutscene.stop();

        // first person again: at the eyes, with the hand, and a shake wobbles the look
        Play.inOverworld();
        // One server tick lets the client see the teleport and leave the detached view.
        s.tick(1);
        assertFalse(cam.isDetached());
        assertTrue(handDrawn());
        assertEquals(mc.player.getEyeY(), at.lorlatra$y(), 1e-6);
        assertEquals(mc.player.getYRot(), at.lorlatra$yaw(), 1e-6);
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.SHAKE, 1f));
        s.tick(1);
        assertNotEquals(mc.player.getYRot(), at.lorlatra$yaw(), 1e-3);
        // a punch narrows the view a little, then lets go
        float before = CameraControl.fovScale;
        CameraControl.punch(1f);
        // A frame at partial tick 1 applies the punch, taking the scale to 0.94 times its value
        // before.
        mc.frame(1f);
        assertEquals(before * 0.94f, CameraControl.fovScale, 0.01f);
        // After 40 ticks the shake and the punch have both worn off, so the yaw matches the
        // player's again.
        s.tick(40);
        assertEquals(mc.player.getYRot(), at.lorlatra$yaw(), 1e-6);

        // falling fast low over the void: a wider view, rushing lines and mist
        for (int y = 0; y < 60; y++) assertTrue(s.lorlatra().getBlockState(new BlockPos(300, y, 300)).isAir());
        Play.at(s.lorlatra(), 300.5, 56, 300.5);
        for (int i = 0; i < 5; i++) {
            // The velocity is set again every round because each tick changes it; -1.6 blocks a
            // tick is the fast fall.
            mc.player.setDeltaMovement(0, -1.6, 0);
            // the view eases in real time, a tenth of a second per frame here
            Thread.sleep(100);
            s.tick(1);
        }
        assertTrue(CameraControl.fovScale > 1f);
        assertTrue(PostFx.rush > 0f && PostFx.mist > 0f);
        Play.inOverworld();
    }
}
