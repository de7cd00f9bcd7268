/*
 * Routes each incoming effect payload by its kind to the client's camera, HUD, cutscene, particle
 * and music code. The numeric fields a, b and c mean different things per kind: a shake amount, a
 * cutscene, release or phase id, or a world position for bursts. The text field holds either a
 * translation key or a burst name. Unknown kinds do nothing.
 */
package lorlatra.client.fx;

import lorlatra.client.hud.Hud;
import lorlatra.client.render.Flecks;
import lorlatra.net.FxPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Reacts to FxPayloads: shakes, hints, cutscenes, the white-out, bursts,
 banners and fight music. */
public final class ClientNet {

    private ClientNet() {
    }

    public static void onFx(FxPayload fx) {
        Minecraft mc = Minecraft.getInstance();
        switch (fx.kind()) {
            case FxPayload.SHAKE -> CameraControl.shake(fx.a());
            case FxPayload.HINT -> Hud.hint(Component.translatable(fx.text()));
            case FxPayload.CUTSCENE -> Cutscene.start((int) fx.a());
            case FxPayload.CLOUD_CATCH -> {
                // A value of 0 starts the fade to white. Any other value is the release: 2 and 3
                // pick their own hints, and any other value shows the cloud-caught hint.
                int how = (int) fx.a();
                if (how == 0) {
                    Hud.whiteTarget = 1f; // fade to white
                } else {
                    // the release: the white clears
                    Hud.white = 1f;
                    Hud.whiteTarget = 0f;
                    Hud.hint(Component.translatable(how == 2 ? "hint.lorlatra.whale_caught"
                            : how == 3 ? "hint.lorlatra.struck_down" : "hint.lorlatra.cloud_caught"));
                    if (mc.player != null) {
                        // petals scattered around the player
                        for (int i = 0; i < 60; i++) {
                            // Each of the 60 petals starts within 1.5 blocks of the player on each
                            // horizontal axis and 0 to 2.4 blocks above the feet, with a small
                            // upward drift.
                            Flecks.add(Flecks.SOLID,
                                    mc.player.getX() + (Flecks.RANDOM.nextFloat() - 0.5) * 3.0,
                                    mc.player.getY() + Flecks.RANDOM.nextFloat() * 2.4,
                                    mc.player.getZ() + (Flecks.RANDOM.nextFloat() - 0.5) * 3.0,
                                    (Flecks.RANDOM.nextFloat() - 0.5f) * 0.1f,
                                    0.02f + Flecks.RANDOM.nextFloat() * 0.06f,
                                    (Flecks.RANDOM.nextFloat() - 0.5f) * 0.1f,
                                    30 + Flecks.RANDOM.nextInt(40),
                                    0.1f + Flecks.RANDOM.nextFloat() * 0.12f,
                                    1.0f, 0.97f, 0.93f, 0.85f, 0f, 0.95f);
                        }
                    }
                }
            }
            case FxPayload.TOAST -> {
                // For "phase", a is the phase number: 2 gives the keys phase.lorlatra.2 and
                // phase.lorlatra.2.sub. Any other text is itself the title key, with no subtitle.
                if ("phase".equals(fx.text())) {
                    int phase = (int) fx.a();
                    Hud.banner(Component.translatable("phase.lorlatra." + phase),
                            Component.translatable("phase.lorlatra." + phase + ".sub"), 90);
                } else {
                    Hud.banner(Component.translatable(fx.text()), null, 90);
                }
            }
            case FxPayload.IMPACT -> {
                ClientFight.burst(fx.text(), fx.a(), fx.b(), fx.c());
                if (mc.player != null) {
                    double d = Math.sqrt(mc.player.distanceToSqr(fx.a(), fx.b(), fx.c()));
                    // The shake fades with distance, from 0.5 at the impact to 0.3 at 10 blocks
                    // and 0 from 25 blocks on.
                    CameraControl.shake((float) Math.max(0, 0.5 - d * 0.02));
                }
            }
            case FxPayload.MUSIC -> MusicDirector.fight((int) fx.a());
            case FxPayload.BURST -> ClientFight.burst(fx.text(), fx.a(), fx.b(), fx.c());
            default -> {
                // unknown kinds are ignored
            }
        }
    }
}
