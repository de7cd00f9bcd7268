/*
 * Tests per-player quest progress: it survives leaving and rejoining under the same name, is
 * copied to the respawned player after death, reaches only its owner's client, parses from an
 * empty JSON object as EMPTY, and milestone calls only ever raise the stage. Players come from the
 * shared Start host and are removed in finally blocks, so later tests see a clean player list.
 */
package lorlatra.quest;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import host.Start;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ProgressTest {
    private static final Start START = Start.get();

    @Test
    void progressIsKeptWithThePlayerAcrossLeavingAndJoining() {
        ServerPlayer p = START.join("Keeper");
        // A freshly joined name starts empty, so the later equality shows the values came back
        // from storage and were not left on a live object.
        assertEquals(PlayerProgress.EMPTY, Progress.get(p));
        Quest.onWon(p);
        Progress.update(p, x -> x.withSafe(new BlockPos(1, 2, 3)));
        START.server.getPlayerList().remove(p);

        ServerPlayer back = START.join("Keeper");
        try {
            // Stage 5 with only FLAG_WON comes from Quest.onWon alone. The third and fourth fields
            // keep their empty values, and the safe spot set by update is carried back.
            assertEquals(new PlayerProgress(5, PlayerProgress.FLAG_WON, Optional.empty(), 0f, Optional.of(new BlockPos(1, 2, 3))), Progress.get(back));
        } finally {
            START.server.getPlayerList().remove(back);
        }
    }

    @Test
    void progressIsCopiedOnDeath() {
        ServerPlayer p = START.join("Phoenix");
        Quest.onRode(p);
        // A blow of 1000 is far above a player's health, so the death and respawn path runs.
        p.hurtServer(START.server.overworld(), p.damageSources().generic(), 1000);
        ServerPlayer reborn = START.server.getPlayerList().respawn(p);
        try {
            assertEquals(6, Progress.get(reborn).stage());
            assertTrue(Progress.get(reborn).has(PlayerProgress.FLAG_RODE));
        } finally {
            START.server.getPlayerList().remove(reborn);
        }
    }

    @Test
    void progressIsSyncedToItsOwnerOnly() {
        ServerPlayer other = START.join("Other");
        try {
            Progress.set(START.player, PlayerProgress.EMPTY.withStage(4));
            Progress.set(other, PlayerProgress.EMPTY.withStage(6));
            // One tick lets the sync reach the client. The client player is START.player's, so
            // reading 4 rather than 6 shows the other player's progress was not sent to it.
            START.tick(1);
            assertEquals(4, Progress.get(Minecraft.getInstance().player).stage());
        } finally {
            // START.player is shared with other tests, so its progress is put back to EMPTY.
            Progress.set(START.player, PlayerProgress.EMPTY);
            START.server.getPlayerList().remove(other);
        }
    }

    @Test
    void storedProgressWithoutFieldsReadsAsEmpty() {
        assertEquals(PlayerProgress.EMPTY, PlayerProgress.CODEC.parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow());
    }

    @Test
    void milestonesRaiseTheStageButNeverLowerIt() {
        ServerPlayer p = START.join("Veteran");
        try {
            Quest.onWon(p);
            // onArrive and onGateLit come after onWon. The stage stays at 5, and onGateLit adds no
            // flag because the flag check allows only WON and ARRIVED.
            Quest.onArrive(p);
            Quest.onGateLit(p);
            assertEquals(5, Progress.get(p).stage());
            assertEquals(PlayerProgress.FLAG_WON | PlayerProgress.FLAG_ARRIVED, Progress.get(p).flags());
        } finally {
            START.server.getPlayerList().remove(p);
        }
    }
}
