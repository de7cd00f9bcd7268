/*
 * Tests the server-side watch over players in Lorlatra: the arrival mark, horn-part flags with
 * their quest sounds, the safe spot recorded under a player, catching falls below the clouds, and
 * turning a killing blow into a return to the safe spot. Tests build driftstone floors at y 149,
 * each at its own x so they stay apart, place players with teleportTo, advance with START.tick,
 * and read sounds and payloads from Trace. Players joined here are removed after each test, while
 * the dev player is reused and reset instead.
 */
package lorlatra.server;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import host.Trace;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EItems;
import lorlatra.world.LorlatraLayout;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WatchTest {
    private static final Start START = Start.get();
    /**
     * Filled by enter and emptied from the server in leave after each test.
     */
    private final List<ServerPlayer> joined = new ArrayList<>();

    /** A 9 x 3 floor in Lorlatra whose top is at y 150, in open sky. */
    private static void floor(int x) {
        // dx from -1 to 7 and dz from -1 to 1 give 9 by 3 blocks covering x-1..x+7 and z 599..601.
        // Flag 3 updates neighbours and clients.
        for (int dx = -1; dx <= 7; dx++) for (int dz = -1; dz <= 1; dz++) {
            START.lorlatra().setBlock(new BlockPos(x + dx, 149, 600 + dz), EBlocks.DRIFTSTONE.defaultBlockState(), 3);
        }
    }

    /** A fresh player put on a floor (it has no client, so it stays where it is put). */
    private ServerPlayer onFloor(String name, int x) {
        floor(x);
        // The added 0.5 on x and z centres the feet on block (x, 150, 600), on the floor's top.
        return enter(name, x + 0.5, 150, 600.5);
    }

    /** Dev, with no progress, put by the server on a floor; its client moves it from there. */
    private static ServerPlayer devOnFloor(int x) {
        floor(x);
        ServerPlayer p = START.player;
        // Dev is shared with other tests, so its progress and health are reset before use.
        Progress.set(p, PlayerProgress.EMPTY);
        p.setHealth(p.getMaxHealth());
        p.teleportTo(START.lorlatra(), x + 0.5, 150, 600.5, Set.of(), 0, 0, false);
        // Clearing Trace here makes the sound and fx counts start from this point.
        Trace.clear();
        return p;
    }

    private ServerPlayer enter(String name, double x, double y, double z) {
        ServerPlayer p = START.join(name);
        joined.add(p);
        p.teleportTo(START.lorlatra(), x, y, z, Set.of(), 0, 0, false);
        return p;
    }

    @AfterEach
    void leave() {
        for (ServerPlayer p : joined) START.server.getPlayerList().remove(p);
    }

    private static long sounds(String id, ServerPlayer p) {
        // Sound lines begin with the id and the x position, so matching the player's exact x
        // counts only sounds at that player. Each test uses its own floor x.
        return Trace.lines("sound").stream().filter(s -> s.startsWith(id + " " + p.getX() + " ")).count();
    }

    private static List<String> fx(ServerPlayer p) {
        // Only fx payloads addressed to this player's scoreboard name.
        return Trace.lines("payload").stream().filter(s -> s.startsWith("S->C lorlatra:fx to " + p.getScoreboardName() + " ")).toList();
    }

    @Test
    void arrivingInLorlatraMarksTheArrival() {
        var at = LorlatraLayout.arrivalPoint();
        ServerPlayer p = enter("Arrival", at.x, at.y, at.z);
        START.tick(1);
        assertTrue(Progress.get(p).has(PlayerProgress.FLAG_ARRIVED));
        // Arriving sets stage 2 along with the flag.
        assertEquals(2, Progress.get(p).stage());
    }

    @Test
    void hornPartsHeldAreMarkedAndTheHornCompletesTheStage() {
        ServerPlayer p = onFloor("Parts", 400);
        p.getInventory().add(new ItemStack(EItems.HORN_COIL));
        START.tick(10);
        // The mask 7 keeps the three lowest flag bits, used for the horn parts. After the coil
        // only FLAG_COIL among them is set.
        assertEquals(PlayerProgress.FLAG_COIL, Progress.get(p).flags() & 7);
        assertEquals(1, sounds("lorlatra:ui.quest.update", p));

        p.getInventory().add(new ItemStack(EItems.SKYSONG_HORN));
        START.tick(10);
        // Holding the finished horn sets all three bits (7), moves to stage 3, and plays one
        // complete sound.
        assertEquals(7, Progress.get(p).flags() & 7);
        assertEquals(3, Progress.get(p).stage());
        assertEquals(1, sounds("lorlatra:ui.quest.complete", p));
    }

    @Test
    void partsAlreadyMarkedPlayNoSoundAgain() {
        ServerPlayer p = onFloor("Again", 420);
        p.getInventory().add(new ItemStack(EItems.HORN_BELL));
        // Thirty ticks with the bell still held give just one update sound.
        START.tick(30);
        assertEquals(1, sounds("lorlatra:ui.quest.update", p));
    }

    @Test
    void theSafeSpotFollowsOnlyMovesOfMoreThanTwoBlocks() {
        ServerPlayer p = devOnFloor(440);
        // Ten ticks on the floor record the spot under Dev, block (440, 150, 600).
        START.tick(10);
        assertEquals(Optional.of(new BlockPos(440, 150, 600)), Progress.get(p).safe());

        // A move from 440.5 to 442.5 is 2 blocks and keeps the old spot. The later move to 445.5
        // lands 5 blocks from 440 and replaces it.
        p.teleportTo(442.5, 150, 600.5);
        START.tick(10);
        assertEquals(Optional.of(new BlockPos(440, 150, 600)), Progress.get(p).safe());

        p.teleportTo(445.5, 150, 600.5);
        START.tick(10);
        assertEquals(Optional.of(new BlockPos(445, 150, 600)), Progress.get(p).safe());
    }

    @Test
    void noSafeSpotAtTheFloorsEdge() {
        // at the floor's last column only 6 of the 9 blocks under the feet are solid
        ServerPlayer p = devOnFloor(460);
        // At x 467.5 the feet are over block 467, which is 460 + 7, the floor's last column, so no
        // spot is recorded.
        p.teleportTo(467.5, 150, 600.5);
        START.tick(10);
        assertEquals(Optional.empty(), Progress.get(p).safe());
    }

    @Test
    void aFallBelowTheCloudsIsCaughtAndBroughtBackToTheSafeSpot() {
        ServerPlayer p = devOnFloor(480);
        START.tick(10);
        // y 11 is below the clouds. Within one tick the player gets fx kind 3 with a equal to 0,
        // and the catch sound plays at its z of 600.5.
        p.teleportTo(480.5, 11, 600.5);
        START.tick(1);
        assertEquals(List.of("S->C lorlatra:fx to Dev FxPayload[kind=3, a=0.0, b=0.0, c=0.0, text=]"), fx(p));
        assertEquals(1, Trace.lines("sound").stream().filter(s -> s.startsWith("lorlatra:ambient.cloud_catch ")).filter(s -> s.contains(" 600.5")).count());

        // 17 ticks after the drop the player is still low. The 18th tick brings it to the safe
        // spot with fx a equal to 1. Later tests wait 18 ticks for the same reason.
        START.tick(16);
        assertTrue(p.getY() < 11, "not yet brought back");
        START.tick(1);
        assertEquals(new BlockPos(480, 150, 600), p.blockPosition());
        assertEquals("S->C lorlatra:fx to Dev FxPayload[kind=3, a=1.0, b=0.0, c=0.0, text=]", fx(p).getLast());
    }

    @Test
    void withNoSafeSpotTheCatchBringsBackToTheArrivalPoint() {
        // Lost never stood on a floor, so it has no safe spot, and after 18 ticks it is at the
        // arrival point's x and z.
        ServerPlayer p = enter("Lost", 700.5, 11, 700.5);
        START.tick(18);
        var at = LorlatraLayout.arrivalPoint();
        assertEquals(at.x, p.getX(), 1e-6);
        assertEquals(at.z, p.getZ(), 1e-6);
    }

    @Test
    void withTheFreedWhalesSeatFreeTheCatchSeatsThePlayer() {
        // The command frees the level's whale. The reset in finally puts it back for other tests.
        START.command("lorlatra whale free");
        try {
            START.tick(2);
            var seat = lorlatra.whale.WhaleDirector.get(START.lorlatra()).fight.seat();
            assertNotNull(seat);
            ServerPlayer p = enter("Seated", 720.5, 11, 720.5);
            START.tick(18);
            assertSame(seat, p.getVehicle());
            // An fx a of 2 marks a catch that ends in the whale's seat, where a 1 marks a return
            // to the safe spot.
            assertEquals("S->C lorlatra:fx to Seated FxPayload[kind=3, a=2.0, b=0.0, c=0.0, text=]", fx(p).getLast());
        } finally {
            START.command("lorlatra whale reset");
        }
    }

    @Test
    void creativePlayersAreNotCaught() {
        ServerPlayer p = enter("Creative", 740.5, 11, 740.5);
        p.setGameMode(true, false);
        START.tick(18);
        // With creative mode on, 18 ticks at y 11 send no fx at all, so no catch began.
        assertEquals(List.of(), fx(p));
    }

    @Test
    void aKillingBlowInLorlatraLeavesThePlayerAtEightHealthAtTheSafeSpot() {
        ServerPlayer p = devOnFloor(500);
        START.tick(10);
        // No tick runs after this move, so the stored spot is still block 500 when the blow lands,
        // and the player is put back there.
        p.teleportTo(503.5, 150, 600.5);
        // A blow of 1000 would kill, yet the player is left at 8 health and gets fx a equal to 3.
        p.hurtServer(START.lorlatra(), p.damageSources().generic(), 1000);
        assertFalse(p.isDeadOrDying());
        assertEquals(8, p.getHealth());
        assertEquals(new BlockPos(500, 150, 600), p.blockPosition());
        assertEquals("S->C lorlatra:fx to Dev FxPayload[kind=3, a=3.0, b=0.0, c=0.0, text=]", fx(p).getLast());
    }

    @Test
    void elsewhereAKillingBlowKills() {
        ServerPlayer p = START.join("Mortal");
        joined.add(p);
        // The same blow in the overworld leaves the player dying.
        p.hurtServer(START.server.overworld(), p.damageSources().generic(), 1000);
        assertTrue(p.isDeadOrDying());
    }
}
