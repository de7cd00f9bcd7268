/*
 * Exercises the HUD by setting the player's inventory, progress and shown whale, ticking the
 * client, and reading the drawn lines from lastHud. The first test steps the guide tracker through
 * the overworld gate quest, then the Lorlatra horn quest and the whale stages. The second checks
 * the ending letterbox and card, the brace prompt, the white fade, and that a hidden HUD draws
 * nothing. Both put progress, inventory and the fade back to empty at the end.
 */
package lorlatra.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import java.util.List;
import java.util.Set;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.hud.Hud;
import lorlatra.net.FxPayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EItems;
import lorlatra.whale.WhaleState;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class HudTest {
    /**
     * Writes straight into an inventory slot, and the next guide refresh counts whatever is there.
     */
    private static void give(int slot, ItemStack stack) { Start.get().player.getInventory().setItem(slot, stack); }

    /** The tracker shows the step after the next guide refresh (every five client ticks). */
    private static boolean tracks(String step) {
        Play.tick(5);
        return Play.shows("guide.lorlatra." + step);
    }

    @Test
    void theGuideTrackerFollowsEveryStep() {
        Start s = Play.start();
        var mc = Play.mc();
        Play.inOverworld();
        s.player.getInventory().clearContent();
        Progress.set(s.player, PlayerProgress.EMPTY);
        assertTrue(tracks("gather"));
        give(0, new ItemStack(EBlocks.GATESTONE, 4));
        s.tick(5);
        // Four gatestone against the ten needed shows as the count text 4/10.
        assertTrue(mc.lastHud().stream().anyMatch(l -> l.startsWith("text \"4/10\"")));
        // Slot 2 adds six more, reaching ten, so the gather step is done and the prism step
        // follows.
        give(2, new ItemStack(EBlocks.GATESTONE, 6));
        assertTrue(tracks("prism"));
        give(1, new ItemStack(EItems.SUNSET_PRISM));
        assertTrue(tracks("build"));
        // With slot 2 emptied, only four gatestone remain, and the tracker is still expected to
        // move on to light.
        give(2, ItemStack.EMPTY);
        assertTrue(tracks("light"));
        // Stage 1 moves past every gate step to return.
        Progress.set(s.player, PlayerProgress.EMPTY.withStage(1));
        assertTrue(tracks("return"));
        Progress.set(s.player, PlayerProgress.EMPTY.withFlag(PlayerProgress.FLAG_RODE));
        // nothing left to do outside: no tracker (its gold edge) at all
        s.tick(5);
        // The tracker's gold edge is a fill starting at 8,8, so no such line means no tracker
        // panel was drawn.
        assertTrue(mc.lastHud().stream().noneMatch(l -> l.startsWith("fill 8,8 11,")));

        // in Lorlatra: the horn pieces, with the distance and bearing to each
        s.player.getInventory().clearContent();
        Progress.set(s.player, PlayerProgress.EMPTY);
        // facing the mouthpiece at -78 103 14: the arrow points straight up
        s.player.teleportTo(s.lorlatra(), 0.5, 97, 0.5, Set.of(), 80.24f, 0, false);
        Play.show(Play.whaleAt(0, 150, -300, 0f));
        assertTrue(tracks("mouthpiece"));
        var lines = mc.lastHud();
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("text \"80 m\"")));
        // The last fill in colour #A1140E1C is the plate behind the arrow, and its second token is
        // the plate's top-left x,y.
        String plate = lines.stream().filter(l -> l.endsWith("#A1140E1C")).reduce((a, b) -> b).orElseThrow();
        String[] c = plate.split(" ")[1].split(",");
        // The plate's centre lies 9 pixels in from that corner on each axis.
        int cx = Integer.parseInt(c[0]) + 9, cy = Integer.parseInt(c[1]) + 9;
        // An arrow pointing straight up draws its tip from one pixel left to one pixel right of
        // the centre, 7 to 5 pixels above it.
        assertTrue(lines.contains("fill " + (cx - 1) + "," + (cy - 7) + " " + (cx + 1) + "," + (cy - 5) + " #FFFFE9A8"), plate);
        // Each horn flag added moves the tracker to the next piece, ending at craft once all three
        // are set.
        Progress.set(s.player, PlayerProgress.EMPTY.withFlag(PlayerProgress.FLAG_MOUTHPIECE));
        assertTrue(tracks("coil"));
        Progress.set(s.player, PlayerProgress.EMPTY.withFlag(PlayerProgress.FLAG_MOUTHPIECE | PlayerProgress.FLAG_COIL));
        assertTrue(tracks("bell"));
        Progress.set(s.player, PlayerProgress.EMPTY.withFlag(PlayerProgress.FLAG_MOUTHPIECE | PlayerProgress.FLAG_COIL | PlayerProgress.FLAG_BELL));
        assertTrue(tracks("craft"));
        // Holding the crafted horn moves the step on to sounding it.
        give(0, new ItemStack(EItems.SKYSONG_HORN));
        assertTrue(tracks("sound"));
        // At stage 4 the step follows the whale: in transit it is wait, and in a berthed hold it
        // is board.
        Progress.set(s.player, PlayerProgress.EMPTY.withStage(4));
        WhaleState w = Play.whaleAt(0, 150, -300, 0f);
        w.motion = WhaleState.TRANSIT;
        // The transit starts now and lasts 1000 ticks, so it is still under way while the step is
        // tracked.
        w.t0 = s.lorlatra().getGameTime();
        w.duration = 1000;
        Play.show(w);
        assertTrue(tracks("wait"));
        w.motion = WhaleState.HOLD;
        w.berthed = true;
        Play.show(w);
        assertTrue(tracks("board"));
        // Unberthed and freed, the whale far off at z -300 gives the call step.
        w.berthed = false;
        w.story = WhaleState.STORY_FREED;
        Play.show(w);
        assertTrue(tracks("call"));
        // The same freed state, placed near the player at -20.5 80 0.5, turns the step to saddle.
        w = Play.whaleAt(-20.5, 80, 0.5, 0f);
        w.story = WhaleState.STORY_FREED;
        Play.show(w);
        assertTrue(tracks("saddle"));
        Play.show(Play.whaleAt(0.5, 60, 0.5, 0f));
        Progress.set(s.player, PlayerProgress.EMPTY);
        s.player.getInventory().clearContent();
    }

    @Test
    void theFadeLetterboxCardsAndGripPromptAreDrawn() {
        Start s = Play.start();
        Play.inLorlatra();
        var mc = Play.mc();
        // the ending: black bars and its first card
        WhaleState w = Play.whaleAt(0.5, 140, 40.5, 0f);
        Play.show(w);
        ServerPlayNetworking.send(s.player, new FxPayload(FxPayload.CUTSCENE, Cutscene.ENDING));
        Play.tick(32);
        // Thirty-two ticks into the ending, the top bar spans the 427-pixel-wide screen down to y
        // 37.
        assertTrue(mc.lastHud().contains("fill 0,0 427,37 #FF000000"));
        assertTrue(Play.shows("ending.lorlatra.1"));
        Cutscene.stop();

        // the brace attack: hold the sneak key, then holding on
        w.story = WhaleState.STORY_FIGHT;
        w.attack = 6;
        // The brace attack (6) starts now and runs 200 ticks, so the prompt is up for the whole
        // check.
        w.attackT0 = s.lorlatra().getGameTime();
        w.attackDur = 200;
        Play.show(w);
        // The prompt names whatever key sneak is bound to, passed in as the text's argument.
        assertTrue(Play.shows("hud.lorlatra.hold_on", mc.options.keyShift.getTranslatedKeyMessage()));

        // the white fade covers the screen; a hidden HUD draws nothing
        Hud.whiteTarget = 1f;
        Play.show(Play.whaleAt(0.5, 140, 40.5, 0f));
        // The first HUD line must be a fill over the whole 427 by 240 screen in white. Its alpha
        // is left unchecked because the fade is still easing toward the target.
        assertTrue(mc.lastHud().get(0).startsWith("fill 0,0 427,240 #") && mc.lastHud().get(0).endsWith("FFFFFF"));
        mc.gui.hud.setHidden(true);
        // A tick is needed so lastHud holds a frame drawn while the HUD is hidden.
        Play.tick(1);
        assertEquals(List.of(), mc.lastHud());
        mc.gui.hud.setHidden(false);
        Hud.white = Hud.whiteTarget = 0f;
    }
}
