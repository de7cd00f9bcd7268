/*
 * Checks that using the horn item outside Lorlatra succeeds, plays its blow sound and sends the
 * using player the elsewhere hint, reading both from the shared Trace log.
 */
package lorlatra.item;

import static org.junit.jupiter.api.Assertions.*;

import host.Start;
import host.Trace;
import lorlatra.registry.EItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class HornTest {

    /** Outside Lorlatra the installed hook answers the horn's player with a hint. */
    @Test
    void blowingTheHornReachesTheHookWithThePlayer() {
        Start start = Start.get();
        ServerPlayer player = start.join("Hornblower");
        // The payload count taken before the use lets the final check look only at lines added by
        // this use, since Trace keeps lines from earlier activity.
        int before = Trace.lines("payload").size();
        ItemStack horn = new ItemStack(EItems.SKYSONG_HORN);
        assertEquals(InteractionResult.SUCCESS, horn.use(player.level(), player, InteractionHand.MAIN_HAND));
        // The trailing space in the prefix limits the match to this exact sound id and excludes
        // longer ids that begin with it.
        assertTrue(Trace.lines("sound").stream().anyMatch(l -> l.startsWith("lorlatra:item.horn.blow ")));
        // The failure message prints every payload line, so a miss shows what was sent.
        assertTrue(Trace.lines("payload").subList(before, Trace.lines("payload").size()).stream()
                .anyMatch(l -> l.contains("to Hornblower") && l.contains("hint.lorlatra.horn_elsewhere")), Trace.lines("payload").toString());
    }
}
