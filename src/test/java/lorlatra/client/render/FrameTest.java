/*
 * Draws frames through the test harness and reads back the labelled draw calls recorded for the
 * last frame; its two static helpers are shared with the other render tests in the package. Inside
 * Lorlatra, one frame must contain the custom sky, the three terrain pipelines, the voxel whale
 * body and head, both effect batches and a fixed post chain. In the overworld, no lorlatra
 * pipeline or pass may appear.
 */
package lorlatra.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import host.Start;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

class FrameTest {
    /** Moves Dev to the level, lets the client follow, and returns the draws of the last frame. */
    static List<String> frameIn(ServerLevel level, double x, double y, double z) {
        Start s = Start.get();
        // After the teleport, three ticks let the client catch up before the last frame's draws
        // are read.
        s.player.teleportTo(level, x, y, z, Set.of(), 0, 0, false);
        s.tick(3);
        return RenderSystem.lastFrame("draw");
    }

    static long count(List<String> lines, String... parts) {
        // A line counts only if it contains every given part, in any order; with no parts, every
        // line counts.
        return lines.stream().filter(l -> { for (String p : parts) if (!l.contains(p)) return false; return true; }).count();
    }

    @Test
    void aLorlatraFrameDrawsSkyTerrainVoxelsEffectsAndPost() {
        Start s = Start.get();
        frameIn(s.lorlatra(), 0.5, 140, 0.5);
        // The atmosphere buffer's write count is taken before the next tick, so exactly one more
        // write per frame is expected.
        int writes = Atmosphere.buffer().writes;
        // A solid fleck and a light fleck ahead of the camera fill both effect batches.
        Flecks.add(Flecks.SOLID, 0.5, 141.6, 3.5, 0, 0, 0, 40, 0.2f, 1, 1, 1, 1, 0, 1);
        // Both flecks share one position 3 blocks ahead in z and 1.6 up from the camera, and
        // differ only in kind.
        Flecks.add(Flecks.LIGHT, 0.5, 141.6, 3.5, 0, 0, 0, 40, 0.2f, 1, 1, 1, 1, 0, 1);
        s.tick(1);
        List<String> draws = RenderSystem.lastFrame("draw");

        assertTrue(Atmosphere.active);
        assertEquals(writes + 1, Atmosphere.buffer().writes);
        // The failure message prints every draw, to show which one was skipped.
        assertEquals(0, count(draws, "SKIPPED"), String.join("\n", draws));
        assertEquals(1, count(draws, "Lorlatra sky | lorlatra:pipeline/sky | 3 vertices", "LorlatraAtmo="));
        for (String terrain : new String[]{"solid_terrain", "cutout_terrain", "translucent_terrain"})
            assertEquals(1, count(draws, "Main | lorlatra:pipeline/" + terrain + " |"), terrain);
        assertEquals(1, count(draws, "lorlatra:pipeline/voxel", "Lorlatra whale body", "VoxelInfo=Lorlatra voxel UBO 0"));
        assertEquals(1, count(draws, "lorlatra:pipeline/voxel", "Lorlatra Quell head"));
        assertEquals(1, count(draws, "Lorlatra fx | lorlatra:pipeline/fx_alpha"));
        assertEquals(1, count(draws, "Lorlatra fx | lorlatra:pipeline/fx_add"));
        // Each post pass name is cut from after the 15-character "Lorlatra post: " prefix up to
        // the next space. The order must be bright, four blurs, then final.
        assertEquals(List.of("bright", "blur", "blur", "blur", "blur", "final"), draws.stream()
                .filter(l -> l.startsWith("Lorlatra post: ")).map(l -> l.substring(15, l.indexOf(' ', 15))).toList());
    }

    @Test
    void outsideLorlatraNoneOfItRuns() {
        Start s = Start.get();
        List<String> draws = frameIn(s.server.overworld(), 0.5, 100, 0.5);
        assertFalse(Atmosphere.active);
        assertEquals(0, count(draws, "lorlatra:pipeline/"));
        assertEquals(1, count(draws, "Main | minecraft:pipeline/solid_terrain |"));
        assertEquals(0, count(RenderSystem.lastFrame("pass"), "Lorlatra"));
    }
}
