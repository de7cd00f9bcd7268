/*
 * Works out the player's current story step from progress flags, inventory counts, the dimension
 * and the client's copy of the whale state. The rules are checked in a fixed order and the first
 * match wins. Each result is a Step whose title and detail both come from one key, with an
 * optional world target and a done/of counter for pips. Hud polls current every five ticks and
 * shows the result in its tracker.
 */
package lorlatra.client.hud;

import lorlatra.client.fx.ClientFight;
import lorlatra.client.whale.ClientWhale;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EBlocks;
import lorlatra.registry.EItems;
import lorlatra.registry.EWorld;
import lorlatra.whale.WhaleDeck;
import lorlatra.whale.WhalePose;
import lorlatra.whale.WhaleState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Works out the player's next story step for the HUD tracker.
 */
public final class Guide {
    /**
     * An x of NaN means there is no target; only x is tested, and the no-target steps pass NaN for
     * all three coordinates. An of of 0 means no progress counter.
     */
    public record Step(Component title, Component detail, double x, double y, double z,
                       int done, int of) {
        public boolean hasTarget() { return !Double.isNaN(x); }
    }

    private Guide() {}

    private static final double NONE = Double.NaN;

    /**
     * Sums stack sizes over every inventory slot that holds the item; empty stacks never match.
     */
    private static int count(LocalPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * The key "gather" gives "guide.lorlatra.gather" and "guide.lorlatra.gather.detail".
     */
    private static Step step(String key, double x, double y, double z, int done, int of) {
        return new Step(Component.translatable("guide.lorlatra." + key),
                Component.translatable("guide.lorlatra." + key + ".detail"), x, y, z, done, of);
    }

    /** The next step on the ladder, or {@code null} once there is nothing left to do. */
    public static Step current(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Returns null with no player or level, the same as when nothing is left to do.
        if (player == null || mc.level == null) return null;
        PlayerProgress pr = Progress.get(player);

        // ---- outside Lorlatra: gather gatestones and a prism, build and light the gate
        if (!EWorld.isLorlatra(mc.level)) {
            // Once FLAG_RODE is set, nothing is shown outside Lorlatra.
            if (pr.has(PlayerProgress.FLAG_RODE)) return null;
            int gates = count(player, EBlocks.GATESTONE.asItem());
            int prisms = count(player, EItems.SUNSET_PRISM);
            if (pr.has(PlayerProgress.FLAG_ARRIVED) || pr.stage() >= 1)
                return step("return", NONE, NONE, NONE, 0, 0);
            // Traced: 6 gatestones and no prism gives gather 6/10; 12 and no prism gives prism; a
            // prism with 12 gives build; a prism with 4 gives light.
            if (prisms == 0 && gates < 10)
                return step("gather", NONE, NONE, NONE, Math.min(10, gates), 10);
            if (prisms == 0)
                return step("prism", NONE, NONE, NONE, 0, 1);
            if (gates >= 10)
                return step("build", NONE, NONE, NONE, 0, 0);
            return step("light", NONE, NONE, NONE, 0, 0);
        }

        // bonded whale: reach the saddle, then ride
        WhaleState ws = ClientWhale.present() ? ClientWhale.state() : null;
        if (ws != null && ws.story == WhaleState.STORY_FREED) {
            // While mounted, the step is fly once the ending has been seen, and ride before that.
            if (player.getVehicle() != null) return step(pr.has(PlayerProgress.FLAG_ENDING_SEEN)
                    ? "fly" : "ride", NONE, NONE, NONE, 0, 0);
            WhalePose pose = ClientWhale.tickPose();
            // The saddle is the whale-local point (30, 15, 0) on the current tick pose.
            double[] saddle = pose.toWorld(30, 15, 0, new double[3]);
            // on deck or within 70 blocks of the saddle, point at the saddle
            if (WhaleDeck.isOn(player) || player.distanceToSqr(saddle[0], saddle[1], saddle[2]) < 70 * 70)
                return step("saddle", saddle[0], saddle[1], saddle[2], 0, 0);
            return step("call", NONE, NONE, NONE, 0, 0);
        }

        if (ClientFight.fighting() && WhaleDeck.isOn(player)) {
            // the fight step follows the boss phase
            int phase = ws.phase;
            // Phase 0 or 1 gives fight1, 2 gives fight2, and anything higher gives fight3.
            String what = phase <= 1 ? "fight1" : phase == 2 ? "fight2" : "fight3";
            return step(what, NONE, NONE, NONE, 0, 0);
        }

        // ---- lorlatra: board the berthed whale, or sound the horn at its spot
        double hx = -358.5, hy = 227, hz = -157 - 2.5;
        if (ws != null && ws.berthed) {
            return step("board", hx - 5, hy, hz, 0, 0);
        }
        int horn = count(player, EItems.SKYSONG_HORN);
        if (horn > 0) {
            // With a horn, the step is sound unless stage is at least 4 and the whale is in
            // TRANSIT, in which case it is wait.
            if (pr.stage() < 4 || ws == null || ws.motion != WhaleState.TRANSIT)
                return step("sound", hx, hy, hz, 0, 0);
            return step("wait", hx, hy, hz, 0, 0);
        }

        // ---- three pieces: mouthpiece, coil, bell, each at its own spot
        int parts = (pr.has(PlayerProgress.FLAG_BELL) ? 1 : 0) + (pr.has(PlayerProgress.FLAG_MOUTHPIECE) ? 1 : 0) + (pr.has(PlayerProgress.FLAG_COIL) ? 1 : 0);
        if (parts >= 3) return step("craft", NONE, NONE, NONE, 3, 3);
        if (!pr.has(PlayerProgress.FLAG_MOUTHPIECE)) return step("mouthpiece", -78, 103, 14, parts, 3);
        if (!pr.has(PlayerProgress.FLAG_COIL)) return step("coil", -176, 132, -18, parts, 3);
        return step("bell", -262, 118, 44, parts, 3);
    }

}
