/*
 * Checks the client's music director and ambience. Each case places the player, sets overrides and
 * the shown whale, ticks, and reads the play, fade and stop lines from the sound trace. The first
 * test moves from the night theme to the boss and final boss themes, then to the held ending
 * theme. The second covers the wind, petal rain, cave hum and fall rush loops, the fall braking
 * and the mistbow's flecks. Setting an override back to -1 returns control to the real value.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import lorlatra.client.fx.Ambience;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.fx.Mistbow;
import lorlatra.client.render.Atmosphere;
import lorlatra.client.render.Flecks;
import lorlatra.net.FxPayload;
import lorlatra.registry.EBlocks;
import lorlatra.whale.WhaleState;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class MusicTest {
    /**
     * Whether a play line for the given lorlatra sound and settings was traced after the mark.
     */
    private static boolean plays(int mark, String line) {
        return Play.since("sound", mark).contains("play lorlatra:" + line);
    }

    @Test
    void theDirectorPicksTheTrackForThePlace() {
        Start s = Play.start();
        // from silence the night theme comes after three seconds, when the sky is dark
        Play.noEndingHeld();
        // A phase override of 0.5 gives the dark sky the night theme waits for.
        Atmosphere.phaseOverride = 0.5f;
        int mark = Play.mark("sound");
        Play.inLorlatra();
        Play.show(Play.whaleAt(0, 150, -400, 0f));
        // Sixty-two ticks cover the three seconds (60 ticks) of silence with a little slack.
        Play.tick(62);
        Atmosphere.phaseOverride = -1f;
        assertTrue(plays(mark, "music.night music volume 0.5"));
        assertTrue(plays(mark, "ambient.night ambient volume 0.0 loop"));

        // the fight close by: the boss theme, the final one from phase three
        WhaleState w = Play.whaleAt(0.5, 130, 30.5, 0f);
        w.story = WhaleState.STORY_FIGHT;
        w.phase = 2;
        mark = Play.mark("sound");
        Play.show(w);
        // Within these 31 ticks the boss theme starts and the night theme's fade to 0.2 is traced.
        Play.tick(31);
        assertTrue(plays(mark, "music.boss music volume 0.6 loop"));
        // the night theme fades out meanwhile
        assertTrue(Play.since("sound", mark).contains("fade lorlatra:music.night volume 0.2"));
        // Phase 3 on the same shown state switches the theme to boss_final within five ticks.
        w.phase = 3;
        mark = Play.mark("sound");
        Play.tick(5);
        assertTrue(plays(mark, "music.boss_final music volume 0.6 loop"));

        // the ending cutscene holds the ending theme
        mark = Play.mark("sound");
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.CUTSCENE, Cutscene.ENDING));
        Play.tick(32);
        assertTrue(plays(mark, "music.ending music volume 0.7"));
        Cutscene.stop();
        Play.inOverworld();
    }

    @Test
    void theAirFollowsTheSurroundings() {
        Start s = Play.start();
        var mc = Play.mc();
        // outside Lorlatra every loop is let go
        Play.inOverworld();
        // One tick in the overworld lets every ambient loop be released before the Lorlatra checks
        // begin.
        Play.tick(1);
        // under open sky the wind, with the petalfall its rain and petals
        int mark = Play.mark("sound");
        Play.inLorlatra();
        Play.show(Play.whaleAt(0, 150, -400, 0f));
        // Forcing petals to full makes the petalfall certain for these ticks.
        Ambience.petalsOverride = 1f;
        Flecks.clear();
        Play.tick(1);
        assertTrue(Flecks.count() >= 8);
        Play.tick(3);
        Ambience.petalsOverride = -1f;
        assertTrue(plays(mark, "ambient.wind ambient volume 0.0 loop"));
        assertTrue(plays(mark, "ambient.petal_rain ambient volume 0.0 loop"));
        // under stone the cave's hum
        BlockPos roof = BlockPos.containing(mc.player.getX(), mc.player.getY() + 3, mc.player.getZ());
        s.lorlatra().setBlock(roof, EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        mark = Play.mark("sound");
        Play.tick(2);
        assertTrue(plays(mark, "ambient.cave_hum ambient volume 0.0 loop"));
        s.lorlatra().setBlock(roof, Blocks.AIR.defaultBlockState(), 3);

        // falling low: the rush, and the fall is braked
        Play.at(s.lorlatra(), 300.5, 50, 300.5);
        mark = Play.mark("sound");
        mc.player.setDeltaMovement(0, -2, 0);
        Play.tick(1);
        double vy = mc.player.getDeltaMovement().y;
        // Vanilla gravity and drag alone would take -2 to about -2.04 in one tick, so any speed
        // above -1.9 shows that the brake acted.
        assertTrue(vy > -1.9 && vy < -1.0, "vy " + vy);
        assertTrue(plays(mark, "ambient.fall_rush ambient volume 0.0 loop"));

        // the mistbow sheds three pale flecks a tick, only near it
        Flecks.clear();
        // At x 300, z 300 the player is far from the mistbow, so nothing is shed.
        Mistbow.tick(mc);
        assertEquals(0, Flecks.count());
        // At -250.5 150 -43.5 the player is near enough for the mistbow to shed its three flecks.
        Play.at(s.lorlatra(), -250.5, 150, -43.5);
        Flecks.clear();
        Mistbow.tick(mc);
        assertEquals(3, Flecks.count());
        Play.inOverworld();
    }
}
