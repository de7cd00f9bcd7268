/*
 * Drives each whale job with real players in Lorlatra: syncing her state to players, saving and
 * loading with the level, the horn's call to the berth, boarding the deck, the fight, riding the
 * freed whale, the deck carrying what stands on it, and every debug command word. The static
 * helpers from Whales set up the whale and the players. They read her state and director and count
 * payloads sent to a player since a mark. Checks on the client player's movement advance with
 * play, the others with tick.
 */
package lorlatra.whale;

import static lorlatra.whale.Whales.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import lorlatra.client.Play;
import lorlatra.client.fx.Cutscene;
import lorlatra.client.whale.ClientWhale;
import lorlatra.entity.ClingmiteEntity;
import lorlatra.entity.LamplingEntity;
import lorlatra.entity.QuellEyeEntity;
import lorlatra.entity.WhaleSeatEntity;
import lorlatra.net.RidePayload;
import lorlatra.quest.PlayerProgress;
import lorlatra.quest.Progress;
import lorlatra.registry.EEntities;
import lorlatra.registry.EItems;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Issue 7: each whale job, from the start, with players in Lorlatra. */
class WhaleJobsTest {

    @Test
    void followsItsLoopAndSyncsPlayersInLorlatra() {
        fresh();
        // sent counts only payloads after this mark to the named player that contain the given
        // text.
        int m = mark();
        at("Dev", 0.5, 97, 0.5);
        assertEquals(1, sent(m, "Dev", "lorlatra:whale"), "on arriving from another level");
        // Late is built and placed straight through the player list, so the join path must send
        // the whale state too.
        ServerPlayer late = new ServerPlayer(s().server, level(), "Late");
        s().server.getPlayerList().placeNewPlayer(late);
        assertEquals(1, sent(m, "Late", "lorlatra:whale"), "on joining");
        s().server.getPlayerList().remove(late);

        tick(1);
        WhaleState w = state();
        long now = level().getGameTime();
        // The server pose must follow the state's formula: dist0 plus speed times the ticks since
        // t0, turned into a pose. For example, speed 0.5 and 10 ticks past t0 give dist0 + 5.
        WhalePose want = WhaleState.roundPose(w.dist0 + w.speed * (now - w.t0), new WhalePose());
        assertEquals(want.x, director().pose.x, 1e-6);
        assertEquals(want.z, director().pose.z, 1e-6);
        m = mark();
        tick(40);
        // The heartbeat falls on multiples of 40. With now at 1234, (1234 / 40 + 1) * 40 is 1240,
        // the next one, and its serverTime must appear once.
        assertEquals(1, sent(m, "Dev", "serverTime=" + (now / 40 + 1) * 40 + "]"), "the heartbeat");
        // If the next tick is a heartbeat, one tick is spent first. Otherwise the change payload
        // and a heartbeat with the same serverTime would both be counted.
        if ((level().getGameTime() + 1) % 40 == 0) tick(1);
        m = mark();
        cmd("berth");
        tick(1);
        assertEquals(1, sent(m, "Dev", "serverTime=" + level().getGameTime() + "]"), "on a change");
        // A further step of s() lets the client state take the berth target.
        s().tick(1);
        assertEquals(WhaleFight.BERTH_X, ClientWhale.state().tx);
    }

    @Test
    void isSavedWithTheLevelAndLoaded() throws Exception {
        fresh();
        cmd("free");
        tick(1);
        WhaleState w = state();
        s().server.saveEverything();
        // A second ServerLevel on the same dimension reads the data folder that saveEverything
        // wrote. Its director therefore comes from storage, not the live object, which
        // assertNotSame confirms.
        ServerLevel again = new ServerLevel(s().server, level().dimension(), level().dimensionType(),
                level().getChunkSource().getGenerator(), s().server.getWorldPath().resolve("dimensions/lorlatra/lorlatra/data"));
        WhaleDirector.tickLevel(again);
        WhaleState back = WhaleDirector.get(again).state;
        assertNotSame(w, back);
        // After free the saved values are story 2, health 0 and phase 5, with storyT0 and dist0
        // kept.
        assertEquals(2, back.story);
        assertEquals(w.storyT0, back.storyT0);
        assertEquals(0f, back.health);
        assertEquals(5, back.phase);
        assertEquals(w.dist0, back.dist0, 1e-9);
        assertNotNull(WhaleDirector.get(again).fight.seat(), "the clock went on, so her seat is there at once");
    }

    static void blow(ServerPlayer p) {
        // A new horn stack each time keeps the player's inventory out of it. The use must return
        // SUCCESS even when it only gives a hint.
        assertEquals(InteractionResult.SUCCESS, new ItemStack(EItems.SKYSONG_HORN).use(p.level(), p, InteractionHand.MAIN_HAND));
    }

    @Test
    void theHornAtTheDaisCallsHerToBerthWhereSheWaits() {
        fresh();
        ServerPlayer p = atDais("Hornist");
        int m = mark();
        blow(p);
        // Blowing at the dais moves the player to stage 4 and sets BERTH_X as her target.
        assertEquals(4, Progress.get(p).stage());
        assertEquals(1, sent(m, "Hornist", "hint.lorlatra.whale_coming"));
        assertEquals(WhaleFight.BERTH_X, state().tx);
        // Waiting out her transit's duration leaves her berthed.
        tick(state().duration);
        assertTrue(state().berthed);
        // Moved to x 2.5, the horn only sends the needs-dais hint.
        at("Hornist", 2.5, 97, 0.5);
        blow(p);
        assertEquals(1, sent(m, "Hornist", "hint.lorlatra.horn_needs_dais"));
        atDais("Hornist");
        blow(p);
        // 240 * 20 ticks is four minutes at 20 ticks a second. She is still berthed then and
        // leaves on the next tick, going back to TRANSIT.
        tick(240 * 20);
        assertTrue(state().berthed);
        tick(1);
        assertFalse(state().berthed, "nobody boarded in four minutes: she leaves");
        assertEquals(WhaleState.TRANSIT, state().motion);
    }

    /** Plays until the server counts Dev on the deck, at most n ticks. */
    static void untilAboard(int n) {
        // Stops as soon as the server counts Dev on the deck, so callers do not overshoot the
        // boarding tick.
        for (int i = 0; i < n && !WhaleDeck.isOn(s().player); i++) play(1);
        assertTrue(WhaleDeck.isOn(s().player), "Dev on the deck");
    }

    @Test
    void aPlayerDroppedOntoTheBerthedDeckLandsUnhurtAndWakesQuell() {
        fresh();
        ServerPlayer p = at("Dev", -358.5, 233, -159.5);
        play(20);
        assertTrue(p.onGround() && p.getHealth() < p.getMaxHealth(), "a drop of six onto the dais hurts");
        cmd("berth");
        // 41 ticks covers the 40-tick transit the berth word sets, shown in the word test, plus
        // one.
        tick(41);
        overDeck(20, 0, 6);
        int m = mark();
        untilAboard(20);
        assertEquals(p.getMaxHealth(), p.getHealth(), "the same drop onto the deck does not");
        // The story moves to 1 thirty ticks after boarding: it is still 0 after 29 steps and
        // becomes 1 on the 30th. Her stowaway line is set to start 40 ticks after that.
        play(29);
        assertEquals(0, state().story);
        play(1);
        long now = level().getGameTime();
        assertEquals(1, state().story);
        assertEquals(WhaleFight.L_STOWAWAY, state().line);
        assertEquals(now + 40, state().lineT0);
        assertEquals(1, sent(m, "Dev", "kind=2, a=1.0"), "cutscene 1");
        assertEquals(1, sent(m, "Dev", "kind=8, a=1.0"), "music");
        PlayerProgress pr = Progress.get(p);
        assertTrue(pr.has(PlayerProgress.FLAG_SEEN_WHALE));
        // The safe spot is now recorded on the deck at block (-357, 227, -160).
        assertEquals(Optional.of(new BlockPos(-357, 227, -160)), pr.safe());
    }

    static QuellEyeEntity eye(int index) {
        WhalePose at = director().pose;
        // The box reaches 90 blocks to each side, 60 down and 90 up from her pose. orElseThrow
        // fails the test if no eye has the index.
        return level().getEntitiesOfClass(QuellEyeEntity.class, new AABB(at.x - 90, at.y - 60, at.z - 90, at.x + 90, at.y + 90, at.z + 90))
                .stream().filter(e -> e.index() == index).findFirst().orElseThrow();
    }

    @Test
    void theFightHurtsThePlayersAndHerEyesUntilSheDies() {
        fresh();
        cmd("berth");
        tick(41);
        ServerPlayer p = overDeck(20, 0, 0);
        untilAboard(5);
        cmd("fight");
        cmd("slam");
        play(30);
        // Each arm has one bit in the eyes mask, so arm 2 is bit 4.
        int bit = 1 << state().arm;
        // The slam lands 30 steps after it starts and leaves the player at 12.
        assertEquals(12f, p.getHealth(), "the slam lands on the player");
        assertTrue(s().client.player.getDeltaMovement().y > 0.2, "and knocks them up");
        assertNotEquals(0, state().eyes & bit, "its arm's eye opens");
        QuellEyeEntity armEye = eye(state().arm);
        assertTrue(armEye.hurtServer(level(), p.damageSources().mobAttack(p), 10));
        // Health is a fraction of 300 points, so a hit of 10 takes 10/300 and leaves about 0.9667.
        assertEquals(1 - 10 / 300f, state().health, 1e-6);

        int m = mark();
        // 0.67 is just above two thirds. The 10-point hit takes about 0.033, down to about 0.637,
        // so phase 2 begins and its banner is sent.
        state().health = 0.67f;
        armEye.hurtServer(level(), p.damageSources().mobAttack(p), 10);
        assertEquals(2, state().phase);
        assertEquals(1, sent(m, "Dev", "kind=6, a=2.0"), "the phase banner");

        cmd("summon");
        play(22);
        // The mites found here are kept to check later that her death removes them.
        List<ClingmiteEntity> mites = level().getEntitiesOfClass(ClingmiteEntity.class, p.getBoundingBox().inflate(30));
        assertFalse(mites.isEmpty());
        // Up to 120 more steps for a mite to reach the player and hit it.
        for (int i = 0; i < 120 && !(p.getLastHurtByMob() instanceof ClingmiteEntity); i++) play(1);
        assertInstanceOf(ClingmiteEntity.class, p.getLastHurtByMob(), "a mite crawled, leapt and bit");

        p.setHealth(20);
        cmd("bite");
        play(29);
        // Mask 48 holds bits 16 and 32. Eye index 4 is bit 16, which eye(4) hits below.
        assertNotEquals(0, state().eyes & 48, "the bite opens the face eye");
        // 0.02 is less than the 10/300 a hit takes, so the next hit ends the fight with attack 8
        // and cutscene 2.
        state().health = 0.02f;
        m = mark();
        eye(4).hurtServer(level(), p.damageSources().mobAttack(p), 10);
        assertEquals(8, state().attack);
        assertEquals(1, sent(m, "Dev", "kind=2, a=2.0"), "cutscene 2");
        assertTrue(mites.stream().allMatch(ClingmiteEntity::isRemoved));
        // 120 more steps lead to story 2, FLAG_WON and stage 5.
        play(120);
        assertEquals(2, state().story);
        assertTrue(Progress.get(p).has(PlayerProgress.FLAG_WON));
        assertEquals(5, Progress.get(p).stage());
    }

    @Test
    void theFreedWhaleCarriesARiderWhoSteersHer() {
        fresh();
        cmd("free");
        tick(1);
        WhaleSeatEntity seat = director().fight.seat();
        ServerPlayer p = at("Dev", seat.getX(), seat.getY(), seat.getZ());
        // Interacting with the seat makes p the rider. After one tick her motion is RIDDEN and
        // FLAG_RODE is set.
        assertEquals(InteractionResult.SUCCESS, seat.interact(p, InteractionHand.MAIN_HAND, Vec3.ZERO));
        tick(1);
        WhaleState w = state();
        assertEquals(WhaleState.RIDDEN, w.motion);
        assertTrue(Progress.get(p).has(PlayerProgress.FLAG_RODE));
        double x = w.rx;
        // The rider's payload moves rx 2 blocks and is taken. One from Other, who is not riding,
        // is ignored. So is the rider's jump from x + 2 to x + 9, which is 7 blocks and over the
        // six-block limit.
        ServerPlayNetworking.receive(p, new RidePayload(x + 2, w.ry, w.rz, w.ryaw, 0, 0, 0.6f));
        assertEquals(x + 2, w.rx);
        ServerPlayNetworking.receive(atDais("Other"), new RidePayload(x + 3, w.ry, w.rz, w.ryaw, 0, 0, 0.6f));
        ServerPlayNetworking.receive(p, new RidePayload(x + 9, w.ry, w.rz, w.ryaw, 0, 0, 0.6f));
        assertEquals(x + 2, w.rx, "only the rider, and no jumps over six blocks");

        tick(5);
        p.stopRiding();
        play(40);
        assertTrue(WhaleDeck.isOn(p) && WhaleDeck.isOn(s().client.player), "off the seat it stands on her deck");
        ServerPlayer r = at("Rider", seat.getX(), seat.getY(), seat.getZ());
        seat.interact(r, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // Removing the player from the list is the disconnect path, and the seat must not keep the
        // removed rider.
        s().server.getPlayerList().remove(r);
        assertNull(r.getVehicle(), "a disconnecting rider is unseated");
        // 200 ticks with no rider take her from RIDDEN to HOLD.
        tick(200);
        assertEquals(WhaleState.HOLD, w.motion, "with no rider she coasts to a hold");
    }

    @Test
    void theDeckCarriesWhatStandsOnIt() {
        fresh();
        cmd("berth");
        tick(41);
        // The deck point at local x 20 and z 4, eight blocks above the deck height there, is
        // turned into world coordinates at the current game time, and the lampling is dropped from
        // there.
        double[] w = state().pose(level().getGameTime(), new WhalePose()).toWorld(20, WhaleShape.get().deckAt(20, 4) + 8, 4, new double[3]);
        LamplingEntity mob = EEntities.LAMPLING.create(level(), EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(w[0], w[1], w[2]);
        level().addFreshEntity(mob);
        LocalPlayer dev = s().client.player;
        overDeck(24, 2, 0);
        play(30);
        assertTrue(WhaleDeck.isOn(mob), "it landed on the deck's colliders");
        assertEquals(8f, mob.getHealth(), "with no fall damage");
        assertEquals(1.1f, mob.maxUpStep());
        assertTrue(WhaleDeck.isOn(dev), "and Dev stands on it");

        // The lampling's world x and z before the roll, to show later that she carried it away.
        double[] from = {mob.getX(), mob.getZ()};
        cmd("fight");
        cmd("quiet");
        play(5);
        assertTrue(Play.shows("guide.lorlatra.fight1"), "the guide's fight step");
        Cutscene.stop();
        // Only the sixth Input flag, shift, is set, so Dev sneaks and holds on through the roll.
        keys(new Input(false, false, false, false, false, true, false));
        cmd("roll");
        // Dev's deck-local position before the roll. Its index 2, the local z, must stay within
        // 0.05 while sneaking.
        double[] g0 = WhaleDeck.localOf(dev);
        play(80);
        assertTrue(Math.hypot(mob.getX() - from[0], mob.getZ() - from[1]) > 3, "she moved away");
        double[] l = WhaleDeck.localOf(mob);
        // Carried means the lampling is still on the deck and within 1.2 blocks of the deck height
        // at its local x and z.
        assertTrue(WhaleDeck.isOn(mob) && Math.abs(l[1] - WhaleShape.get().deckAt(l[0], l[2])) < 1.2, "carrying it");
        assertEquals(g0[2], WhaleDeck.localOf(dev)[2], 0.05, "the sneaking player held on");
        assertTrue(Play.shows("hud.lorlatra.holding", s().client.options.keyShift.getTranslatedKeyMessage()), "and is told so");

        double x = dev.getX();
        // A self move while sneaking on the deck must cover the full 0.5 blocks.
        dev.move(MoverType.SELF, new Vec3(0.5, 0, 0));
        assertEquals(x + 0.5, dev.getX(), 1e-6, "sneaking does not hold a player back on the deck");

        // Without sneak, a second roll must slide Dev more than a block on local z.
        keys(Input.EMPTY);
        cmd("roll");
        double[] s0 = WhaleDeck.localOf(dev);
        play(80);
        assertTrue(Math.abs(WhaleDeck.localOf(dev)[2] - s0[2]) > 1, "the roll slid the one standing");
    }

    @Test
    void everyWhaleWordDoesWhatItSays() throws Exception {
        fresh();
        overDeck(20, 0, 0);
        untilAboard(5);
        WhaleState w = state();
        long now = level().getGameTime();
        // cmd returns the feedback, "whale: " followed by the word, even for an unknown word.
        assertEquals("whale: berth", cmd("berth"));
        // berth starts a 40-tick transit to BERTH_X.
        assertTrue(w.motion == WhaleState.TRANSIT && w.duration == 40 && w.tx == WhaleFight.BERTH_X);
        assertEquals("whale: fight", cmd("fight"));
        // fight sets story 1 and attack 9. phase2 sets attack 7, and phase3 sets health to one
        // third.
        assertTrue(w.story == 1 && w.attack == 9);
        cmd("phase2");
        assertTrue(w.phase == 2 && w.attack == 7);
        cmd("phase3");
        assertTrue(w.phase == 3 && w.health == 1f / 3f);
        String[] attacks = {"slam", "sweep", "bite", "beam", "summon"};
        // The five attack words set attacks 1 to 5 in order.
        for (int i = 0; i < attacks.length; i++) {
            assertEquals("whale: " + attacks[i], cmd(attacks[i]));
            assertEquals(new int[]{1, 2, 3, 4, 5}[i], w.attack);
        }
        cmd("roll");
        // roll and dive both set attack 6 and a start 44 ticks after now. No tick runs after now
        // was read, so the sum is exact.
        assertTrue(w.attack == 6 && w.rollT0 == now + 44);
        cmd("dive");
        assertTrue(w.attack == 6 && w.diveT0 == now + 44);
        assertEquals("whale: quiet", cmd("quiet"));
        assertEquals("whale: loud", cmd("loud"));
        // win sets attack 8, and free moves to story 2 and phase 5. After the unknown word the
        // attack is 0, and story and phase are unchanged.
        cmd("win");
        assertEquals(8, w.attack);
        cmd("free");
        assertTrue(w.story == 2 && w.phase == 5);
        assertEquals("whale: nope", cmd("nope"));
        assertTrue(w.story == 2 && w.phase == 5 && w.attack == 0);
        // reset brings back story 0, health 1 and phase 0, and then the horn sends her to TRANSIT
        // again.
        cmd("reset");
        assertTrue(w.story == 0 && w.health == 1 && w.phase == 0);
        blow(atDais("Crew"));
        assertEquals(WhaleState.TRANSIT, w.motion, "after a reset the horn calls her to the berth again");

        var dir = Files.createTempDirectory("bare");
        // A bare server with only an overworld and no Lorlatra level. The whale command there
        // gives empty output.
        MinecraftServer bare = new MinecraftServer(dir, 1);
        bare.addLevel(new ServerLevel(bare, Level.OVERWORLD, DimensionType.OVERWORLD, null, dir.resolve("data")));
        bare.registerCommands();
        assertEquals("", bare.runCommand("lorlatra whale fight"), "no Lorlatra: fails without a message");
    }
}
