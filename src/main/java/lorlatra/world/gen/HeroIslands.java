/*
 * Builds the catalogue of world pieces for a chain of six floating islands and the five links
 * between them. create only assembles Piece objects. Each Piece's build() later calls one private
 * builder with the captured seed plus a fixed per-piece offset. Every island builder follows one
 * order: open a Vol, shape terrain through a Kit.Spec and Kit.fillIsland, carve and place features
 * that probe that terrain with topSolid, then dress and add spawns. The static lip arrays are read
 * both by the island builders, for tongues, walkways and lanterns, and by the link pieces, so the
 * two ends of each link must keep matching.
 */
package lorlatra.world.gen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;

/**
 * The six hero islands and the pieces that link them.
 *
 *   THE LANDING  (0, 96)     Portal shrine, lanterns, a cache, spawn points.
 *   THE MEADOW   (-78, 100)  Pond and stream, hero tree, orchard, shrine.
 *   THE TERRACES (-176,106)  Stepped rings with stair flights to a paved summit.
 *   THE HOLLOW   (-262,126)  Cave chambers with geodes, crystals and a vault.
 *   TALLWATER    (-334,150)  Three-tier waterfall with a spiral ramp.
 *   HIGHMOST     (-322,226)  Pale-stone crown: arena, towers, dais.
 *
 * Islands that face the next piece sprout a short tongue so their walkways
 * have something to land on.
 */
public final class HeroIslands {

    // ---------------------------------------------------------------------
    // Published coordinates
    // ---------------------------------------------------------------------

    public static final int LX = 0,    LZ = 0,   LT = 96;
    /**
     * Each row holds an island's centre x, centre z and base height. create passes them to Piece
     * and each builder passes them to Kit.Spec. Builders also derive feature heights from the
     * third value, such as TT + TERR_H[k] for the Terrace steps and WT for the lowest Tallwater
     * pool.
     */
    public static final int MX = -78,  MZ = 14,  MT = 100;
    public static final int TX = -176, TZ = -18, TT = 106;
    public static final int HX = -262, HZ = 44,  HT = 126;
    public static final int WX = -334, WZ = -44, WT = 150;
    public static final int SX = -322, SZ = -160,ST = 226;

    private HeroIslands() {}

    // ---------------------------------------------------------------------
    // Internal geometry (each island's exit lip, used by the bridges)
    // ---------------------------------------------------------------------

    /** (x, surface-y, z) of each island's outgoing cliff edge. */
    static final double[] L_WEST = {-17, 97, 0};     // Landing -> Meadow
    /**
     * Lips pair up across links. L_WEST and M_EAST are the first bridge's ends, and M_WEST and
     * T_EAST the second's. T_BRIDGE to H_MOUTH is the third bridge, H_PROW to W_FOOT carries the
     * stepping stones, and W_STAIR to S_STAIR the broken stair. Moving one entry also moves the
     * tongue, walkway or lantern its island builder places there.
     */
    static final double[] M_EAST = {-31, 99, 6};     // Meadow east lip
    static final double[] M_WEST = {-124, 102, 4};   // Meadow west lip
    static final double[] T_EAST = {-136, 107, -6};  // Terraces east lip
    static final int      T_PEAK = 134;              // Terraces summit surface
    /**
     * Its height 135 is one above the summit surface that terraces computes as TT + TERR_H[8] =
     * 106 + 28 = 134. The summit column stubs are skipped within 2.6 blocks of this point so the
     * bridge lands on open paving.
     */
    static final double[] T_BRIDGE = {-181, 135, -14.5}; // lip on summit
    static final double[] H_MOUTH = {-241.5, 135, 29}; // Hollow cave mouth
    /**
     * The Hollow's cave walkway ends here and the stepping stones start here, so its y of 153 sets
     * both the last path point and the first islet's height.
     */
    static final double[] H_PROW = {-282, 153, 20};  // Hollow prow
    /**
     * Its y of 151 equals WT + 1, the height of the first Tallwater ramp point, so the walkway
     * joining them is level.
     */
    static final double[] W_FOOT = {-314, 151, -20}; // Tallwater mouth
    static final int      W_PEAK = 190;              // Tallwater summit surface
    static final double[] W_STAIR = {-331, 191, -68}; // stair head on Tallwater
    /**
     * The broken stair's upper end, and also where Highmost's walkway to the arena starts. The
     * stair's last fragment stops 3 blocks short of it along the span.
     */
    static final double[] S_STAIR = {-324, 227, -135};// Highmost stair landing

    /** Dais surface position. */
    public static final int DAIS_X = -359, DAIS_Y = 227, DAIS_Z = -160;

    // Loot table names.
    public static final String LOOT_MEADOW   = "chests/meadow_shrine";
    public static final String LOOT_TERRACES = "chests/terrace_ruin";
    public static final String LOOT_HOLLOW   = "chests/hollow_vault";
    public static final String LOOT_TALLWATER= "chests/tallwater_cache";
    public static final String LOOT_HIGHMOST = "chests/highmost_tower";
    public static final String LOOT_LANDING  = "chests/landing_cache";

    // ---------------------------------------------------------------------
    // Catalogue
    // ---------------------------------------------------------------------

    public static List<Piece> create(int seed) {
        // The six islands are added first and the five links after, in route order. create never
        // calls build(), so no voxels exist until a caller builds a piece.
        List<Piece> list = new ArrayList<>();

        // Each anonymous Piece captures seed and defers all work to its builder inside build().
        list.add(new Piece("landing", "The Landing", LX, LZ, LT, 15, 14, true) {
            @Override protected Vol build() { return landing(seed); }
        });
        list.add(new Piece("meadow", "The Meadow", MX, MZ, MT, 44, 16, true) {
            @Override protected Vol build() { return meadow(seed); }
        });
        list.add(new Piece("terraces", "The Terraces", TX, TZ, TT, 38, 14, true) {
            @Override protected Vol build() { return terraces(seed); }
        });
        list.add(new Piece("hollow", "The Hollow", HX, HZ, HT, 36, 16, true) {
            @Override protected Vol build() { return hollow(seed); }
        });
        list.add(new Piece("tallwater", "Tallwater", WX, WZ, WT, 30, 18, true) {
            @Override protected Vol build() { return tallwater(seed); }
        });
        list.add(new Piece("highmost", "Highmost", SX, SZ, ST, 28, 22, true) {
            @Override protected Vol build() { return highmost(seed); }
        });

        // Bridges and links between the islands.
        list.add(bridge("bridge_lm", L_WEST, M_EAST,
                new double[][]{{ 6.5, 8.6}}, 2.0, seed + 11));
        // Explicit gaps are distances along the span's horizontal length. From M_WEST to T_EAST
        // that length is hypot(12, 10) ≈ 15.6, so one hole runs from 5.2 to 8.4 blocks out. The
        // first bridge's hypot(14, 6) ≈ 15.2 span holds its 6.5..8.6 hole.
        list.add(bridge("bridge_mt", M_WEST, T_EAST,
                new double[][]{{ 5.2, 8.4}}, 1.6, seed + 12));
        // This span is hypot(60.5, 43.5) ≈ 74.5 long, so the derived holes fall near 17.9–21.1,
        // 37.3–41.5 and 57.4–60.6 blocks from T_BRIDGE.
        list.add(bridge("bridge_th", T_BRIDGE, H_MOUTH,
                null, 1.6, seed + 13)); // gaps derived from the span length
        // Link seeds use offsets + 11 to + 15, separate from the island offsets + 1..+ 6 for Spec
        // and + 101..+ 106 for Rng.
        list.add(stones("stones_hw", H_PROW, W_FOOT, seed + 14));
        list.add(brokenStair("stair_ws", W_STAIR, S_STAIR, seed + 15));

        return list;
    }

    // =====================================================================
    // THE LANDING
    // =====================================================================

    private static Vol landing(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 101);
        // The Vol spans x and z from -30 to 30 and y from 62 to 122. The tongue's tip at L_WEST x
        // = -17 and the plaza near x = 4 both fall inside it.
        Vol v = new Vol(-30, 62, -30, 30, 122, 30);

        Kit.Spec o = new Kit.Spec(LX, LZ, LT, 15, 14, 19, seed + 1)
                .soil(Pal.TURF, Pal.LOAM, 2);
        o.k = 0.75; o.spike = 14; o.rock = Kit.rockMeadow(LT);
        // Height offset per column: low-frequency fbm scaled by 1.2, plus (1 - r). That dome term
        // adds 1 block at the centre (r = 0) and nothing at the rim (r = 1).
        o.hill = (x, z, r, noise) -> noise.fbm2(x * 0.08, z * 0.08, 2) * 1.2 + (1 - r) * 1.0;
        Kit.Isl isl = Kit.fillIsland(v, o);

        // --- Portal plaza --------------------------------------------------
        final int gx = 4, gz = 0, py = 96;
        // clear a round plaza and pave its middle
        for (int dz = -5; dz <= 5; dz++)
            for (int dx = -5; dx <= 5; dx++) {
                // The disc is centred on x = gx - 1 = 3, one block west of the gate line, and
                // takes every cell within 5.6 of it.
                double q = Math.hypot(dx, dz);
                if (q > 5.6) continue;
                int x = gx - 1 + dx, z = gz + dz;
                // Seven blocks of headroom are cleared above py. Up to three blocks of loam fill
                // gaps beneath, so the paving never sits over a hole.
                for (int k = 1; k <= 7; k++) v.set(x, py + k, z, Pal.AIR);
                for (int k = py - 3; k < py; k++)
                    if (!v.isCube(x, k, z)) v.set(x, k, z, Pal.LOAM);
                // Cells with q < 3.6 are always paved. The ring from 3.6 to 5.6 is paved with 55%
                // chance and otherwise left as turf, which ragged the edge. Paved cells are plain
                // marble 75% of the time, otherwise Kit.marbleMix.
                byte floor = (q < 3.6 || rnd.chance(0.55))
                        ? (rnd.chance(0.75) ? Pal.MARBLE : Kit.marbleMix(rnd)) : Pal.TURF;
                v.set(x, py, z, floor);
            }
        // pillars
        for (int k = 0; k <= 4; k++) {
            // Posts stand at z = -2 and z = 1 from y 96 to 100. The rows at py and py + 4 across z
            // -2..1 close the frame, leaving an opening two wide (z -1, 0) and three tall (y
            // 97..99) for the portal blocks.
            v.set(gx, py + k, -2, Pal.GATESTONE);
            v.set(gx, py + k,  1, Pal.GATESTONE);
        }
        for (int z = -2; z <= 1; z++) { v.set(gx, py, z, Pal.GATESTONE); v.set(gx, py + 4, z, Pal.GATESTONE); }
        // portal fill and crystal caps
        for (int k = 1; k <= 3; k++) {
            v.set(gx, py + k, -1, Pal.PORTAL_Z);
            v.set(gx, py + k,  0, Pal.PORTAL_Z);
        }
        // Clusters cap both posts at py + 5. Two more sit one block west at z = -3 and z = 2, just
        // outside each post.
        v.set(gx, py + 5, -2, Pal.cluster(true, Direction.UP));
        v.set(gx, py + 5,  1, Pal.cluster(true, Direction.UP));
        v.set(gx - 1, py + 1, -3, Pal.cluster(true, Direction.UP));
        v.set(gx - 1, py + 1,  2, Pal.cluster(true, Direction.UP));

        // a tongue west to the Landing lip
        Kit.tongue(v, isl, -7, 0, L_WEST[0], L_WEST[2], (int) L_WEST[1],
                2.6, 5.0, Pal.TURF);
        // The lantern posts flank the tongue at x = -13, four blocks inside the lip at x = -17.
        Kit.lanternPost(v, -13, -3, 3, 102);
        Kit.lanternPost(v, -13,  3, 3, 102);
        Kit.boulder(v, 6, -8, 2.6, 2.2, rnd, Pal.STONE, Pal.SLATE, 104);
        Kit.boulder(v, -4, -9, 1.5, 1.3, rnd, Pal.STONE, Pal.MOSSY, 104);

        // a small side tree and a survivor's cache
        int ty = v.topSolid(3, 9, 104, 92);
        // A topSolid result of 0 or less is treated as no ground in the band, so the tree is grown
        // only when ty > 0.
        if (ty > 0) Kit.treeRound(v, 3, ty, 9, rnd, Pal.LEAVES_AMBER, 1.1);
        int cy = v.topSolid(7, 4, 104, 92);
        // The chest goes one above the surface found at (7, 4). WEST.get2DDataValue() is
        // Minecraft's horizontal index 1.
        v.chest(7, cy + 1, 4, LOOT_LANDING, Direction.WEST.get2DDataValue());
        v.set(8, cy + 1, 5, Pal.URN);

        // Dressing runs after all carving and placement, so tidy, plantCover and hang work on the
        // finished island.
        Kit.tidy(v, Pal.TURF);
        Kit.plantCover(v, isl, rnd, 0.34);
        Kit.hang(v, isl, rnd, 0.06, 0.13, true);
        // Spawn entries are {x, y, z, value}, with value 0 on the open islands and 2 in the Hollow
        // chamber. These two sit at y 98, two above the base height.
        v.spawns.add(new int[]{-4, 98, 5, 0});
        v.spawns.add(new int[]{-8, 98,-4, 0});
        return v;
    }

    // =====================================================================
    // THE MEADOW
    // =====================================================================

    private static Vol meadow(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 102);
        // The Vol reaches z = 68, just past the stream scan's z < 66 limit, so the outflow stays
        // inside it.
        Vol v = new Vol(-140, 46, -40, -16, 134, 68);

        final int hillX = -87, hillZ = 7;
        Kit.Spec o = new Kit.Spec(MX, MZ, MT, 44, 36, 34, seed + 2).soil(Pal.TURF, Pal.LOAM, 2);
        o.spike = 20; o.rock = Kit.rockMeadow(MT);
        // Height offset: fbm noise scaled by 3.2, plus a Gaussian bump of 5.5 centred on (-87, 7)
        // that falls to 5.5/e ≈ 2.0 at distance √90 ≈ 9.5. A smoothstep over r from 0.82 to 1 then
        // lowers the rim by up to 1.5.
        o.hill = (x, z, r, noise) -> noise.fbm2(x * 0.045, z * 0.045, 3) * 3.2
                + 5.5 * Math.exp(-(sq(x - hillX) + sq(z - hillZ)) / 90.0)
                - Noise.smoothstep(0.82, 1.0, r) * 1.5;
        Kit.Isl isl = Kit.fillIsland(v, o);

        // --- the pond and stream ------------------------------------------
        final int px = -66, pz = 10;
        // Capping at 100 (MT) keeps the pond from perching on a local rise.
        int pondY = Math.min(v.topSolid(px, pz, 112, 90), 100);
        for (int dz = -10; dz <= 10; dz++)
            for (int dx = -10; dx <= 10; dx++) {
                double q = Math.hypot(dx, dz);
                if (q > 10) continue;
                int x = px + dx, z = pz + dz;
                int t = v.topSolid(x, z, 114, 86);
                if (t < 0) continue;
                // blend the ground toward the pond level near the middle
                int want = (int) Math.round(pondY + (t - pondY) * Noise.smoothstep(6, 10, q));
                for (int y = want + 1; y <= t; y++) v.set(x, y, z, Pal.AIR);
                for (int y = t + 1; y <= want; y++) v.set(x, y, z, Pal.LOAM);
                v.set(x, want, z, Pal.TURF);
            }
        Kit.pond(v, px, pz, pondY, 6, 2.6, Pal.TURF, Pal.GRAVEL);
        // The stream starts at x = -65, six blocks toward +z from the pond centre.
        int sx = px + 1, sz0 = pz + 6;
        int szEnd = sz0;
        // The scan moves along +z until both stream columns have no ground in the 112..60 band,
        // marking where the water leaves the island. If no such row is found before z = 66, szEnd
        // stays at sz0.
        for (int z = sz0; z < 66; z++) {
            if (v.topSolid(sx, z, 112, 60) < 0 && v.topSolid(sx + 1, z, 112, 60) < 0) {
                szEnd = z; break;
            }
        }
        // grade the stream bed from the pond down to its escape point, so the
        // water has a channel and a way off the island
        for (int z = sz0 - 1; z <= szEnd; z++)
            for (int dx = -2; dx <= 3; dx++) {
                int x = sx + dx;
                int t = v.topSolid(x, z, 112, 60);
                if (t < 0) continue;
                // edge measures distance from the midline between sx and sx + 1. Offsets -1..2
                // (edge 0.5 or 1.5) are dug to pondY. Offsets -2 and 3 (edge 2.5) become banks at
                // pondY + round(1.0 × 1.2) = pondY + 1, or lower if the ground already is.
                double edge = Math.abs(dx - 0.5);
                int want = edge < 1.6 ? pondY
                        : Math.min(t, pondY + (int) Math.round((edge - 1.5) * 1.2));
                for (int y = want + 1; y <= t; y++) v.set(x, y, z, Pal.AIR);
                // Raising stops two rows before szEnd, so the channel's outlet is not walled in.
                if (t < want && z < szEnd - 1)
                    for (int y = t + 1; y <= want; y++) v.set(x, y, z, Pal.LOAM);
                if (v.isCube(x, want, z)) v.set(x, want, z, Pal.TURF);
            }
        // The stream runs along the graded bed at pondY, and the fall begins at szEnd where the
        // scan found no ground.
        Kit.stream(v, sx + 0.5, sz0, sx + 0.5, szEnd, pondY, Pal.TURF, true);
        Kit.fall(v, sx, szEnd, pondY, 22, 0, 1, 2);

        // --- walkways east and west ---------------------------------------
        Kit.tongue(v, isl, -40, 12, M_EAST[0], M_EAST[2], (int) M_EAST[1],
                2.8, 6.0, Pal.TURF);
        // The walkway starts one block inside M_EAST, over the tongue just laid, and ends on the
        // ground at (-42, 12), one above its surface.
        Kit.walkway(v, new double[][]{
                {M_EAST[0] - 1, M_EAST[1], M_EAST[2]},
                {-42, v.topSolid(-42, 12, 112, 92) + 1, 12}},
                new Kit.Way().width(3).mat(Pal.TURF, Pal.LOAM).head(5).support(3), isl.n);

        Kit.tongue(v, isl, -116, 10, M_WEST[0], M_WEST[2], (int) M_WEST[1],
                2.6, 6.0, Pal.TURF);
        Kit.walkway(v, new double[][]{
                {M_WEST[0] + 1, M_WEST[1], M_WEST[2]},
                {-114, v.topSolid(-114, 10, 112, 92) + 1, 10}},
                new Kit.Way().width(3).mat(Pal.TURF, Pal.LOAM).head(5).support(3), isl.n);

        // --- interior: lanterns, hero tree, orchard, boulders --------------
        Kit.lanternPost(v, (int) M_EAST[0] + 2, (int) M_EAST[2] + 3, 3, 108);
        // Lanterns sit a few blocks in from each lip: (-29, 9) by the east lip and (-121, 1) by
        // the west lip.
        Kit.lanternPost(v, (int) M_WEST[0] + 3, (int) M_WEST[2] - 3, 3, 108);

        int hy = v.topSolid(hillX, hillZ, 114, 92);
        // The hero tree stands on (-87, 7), the peak of the Gaussian bump in the height function.
        Kit.treeHero(v, hillX, hy, hillZ, rnd, Pal.LEAVES_PINK);

        // Each entry is an offset from (MX, MZ) plus a flag; 1 gives amber leaves.
        int[][] spots = {
                {22, 13, 0}, {-20, 14, 0}, {2, 20, 1}, {-27, -14, 0},
                {-9, -24, 0}, {7, -24, 1}, {30, -12, 0}, {-33, 6, 1}
        };
        for (int[] s : spots) {
            int x = MX + s[0], z = MZ + s[1];
            int y = v.topSolid(x, z, 114, 92);
            // Trees grow only where the found surface is still turf, so stream bed, pond and paved
            // cells are skipped.
            if (y > 0 && v.get(x, y, z) == Pal.TURF)
                Kit.treeRound(v, x, y, z, rnd, s[2] == 1 ? Pal.LEAVES_AMBER : Pal.LEAVES,
                        1.0 + rnd.next() * 0.25);
        }
        for (int[] b : new int[][]{{-8, 10}, {20, -2}, {-18, -2}, {26, 20}}) {
            // Radii start at 1.6 plus rnd.next(), with a 1.5 vertical value.
            Kit.boulder(v, MX + b[0], MZ + b[1], 1.6 + rnd.next(), 1.5, rnd,
                    Pal.STONE, Pal.MOSSY, 114);
        }

        // --- the shrine at (-98, -2) ---------------------------------------
        int shx = -98, shz = -2;
        // shy is read before paving and is the height the 7×7 floor is levelled to.
        int shy = v.topSolid(shx, shz, 114, 92);
        Kit.pave(v, shx, shz, 4.6, rnd, 114, 0.8);
        // level the shrine floor
        for (int dz = -3; dz <= 3; dz++)
            for (int dx = -3; dx <= 3; dx++) {
                int t = v.topSolid(shx + dx, shz + dz, 114, 92);
                // Higher columns are cut down to shy and capped with marble. Lower ones that have
                // ground (t > 0) are built up with loam and capped with marble at shy. Columns
                // already at shy keep their paving.
                if (t > shy) {
                    for (int y = shy + 1; y <= t; y++) v.set(shx + dx, y, shz + dz, Pal.AIR);
                    v.set(shx + dx, shy, shz + dz, Pal.MARBLE);
                } else if (t < shy && t > 0) {
                    for (int y = t + 1; y <= shy; y++)
                        v.set(shx + dx, y, shz + dz, y == shy ? Pal.MARBLE : Pal.LOAM);
                }
            }
        // four columns, a lintel, fallen pillars and a chiseled altar
        Kit.column(v, shx - 3, shy + 1, shz - 3, 5, true);
        // Corner columns start at shy + 1. The two at shz - 3 are 5 tall, and the lintel row at
        // shy + 6 spans between them. The south pair is 3 and 4 tall.
        Kit.column(v, shx + 3, shy + 1, shz - 3, 5, true);
        Kit.column(v, shx - 3, shy + 1, shz + 3, 3, false);
        Kit.column(v, shx + 3, shy + 1, shz + 3, 4, true);
        for (int x = shx - 2; x <= shx + 2; x++) v.set(x, shy + 6, shz - 3, Pal.MARBLE_SLAB);
        v.set(shx - 5, shy + 1, shz + 4, Pal.PILLAR_X);
        v.set(shx - 6, shy + 1, shz + 4, Pal.PILLAR_X);
        // The chiseled block is the altar; the chest sits on it at shy + 2, and the same cell is
        // marked.
        v.set(shx, shy + 1, shz, Pal.CHISELED);
        v.chest(shx, shy + 2, shz, LOOT_MEADOW, Direction.SOUTH.get2DDataValue());
        v.set(shx + 2, shy + 1, shz - 1, Pal.URN);
        v.set(shx - 2, shy + 1, shz + 1, Pal.URN);
        v.mark(shx, shy + 2, shz, "piece_mouthpiece");

        // --- dressing ------------------------------------------------------
        Kit.tidy(v, Pal.TURF);
        Kit.plantCover(v, isl, rnd, 0.36);
        Kit.hang(v, isl, rnd, 0.06, 0.13, true);
        // spawn points on the open grass
        for (int[] s : new int[][]{{-2, 4}, {16, 8}, {-16, 6}, {-4, -12}, {22, -9}, {30, 4}}) {
            // Spawns are added only where ground is found, one block above it.
            int y = v.topSolid(MX + s[0], MZ + s[1], 114, 92);
            if (y > 0) v.spawns.add(new int[]{MX + s[0], y + 1, MZ + s[1], 0});
        }
        return v;
    }

    // =====================================================================
    // THE TERRACES
    // =====================================================================
    //
    // Nine stepped rings rise to a paved summit with a broken ring of columns.
    // Stair flights between the rings pinwheel around the island, and the odd
    // steps hold shallow water.

    private static final double[] TERR_R  = {1.0, .86, .72, .60, .50, .41, .33, .26, .20};
    /**
     * TERR_R holds the outer r of each ring, shrinking toward the centre. TERR_H holds each ring's
     * height above TT, alternating rises of 3 and 4.
     */
    private static final int[]    TERR_H  = {  0,   3,   7,  10,  14,  17,  21,  24,  28};

    /**
     * The result is the last index whose threshold exceeds r, and because TERR_R decreases this is
     * the innermost ring containing r. For example, r = 0.55 passes 0.86, 0.72 and 0.60 but not
     * 0.50, giving level 3 (height 10). r ≥ 0.86 gives 0, and r < 0.20 gives 8 (height 28).
     */
    private static int terrLevel(double r) {
        int k = 0;
        for (int i = 1; i < TERR_R.length; i++) if (r < TERR_R[i]) k = i;
        return k;
    }

    /**
     * Brings an angle into [-π, π] so angular differences can be compared with a plain absolute
     * value.
     */
    private static double wrapAng(double a) {
        while (a >  Math.PI) a -= Math.PI * 2;
        while (a < -Math.PI) a += Math.PI * 2;
        return a;
    }

    private static Vol terraces(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 103);
        Vol v = new Vol(-230, 58, -72, -122, 156, 36);

        final int TCX = TX, TCZ = TZ;
        final double R = 38.0;
        Kit.Spec o = new Kit.Spec(TCX, TCZ, TT, R, R, 34, seed + 3)
                .soil(Pal.DRY_TURF, Pal.LOAM, 1);
        o.k = 0.72; o.edge = 0.10; o.rock = Kit.rockStrata(Kit.BANDS_TERRACE, 2.5);
        // The surface is a pure step function of r. The fbm term scaled by 0.035 only jitters
        // where ring boundaries fall.
        o.hill = (x, z, r, noise) -> TERR_H[terrLevel(r + noise.fbm2(x * 0.05 + 9, z * 0.05, 2) * 0.035)];
        Kit.Isl isl = Kit.fillIsland(v, o);
        Noise n = isl.n;

        // Recompute terrace level per column (cheap classification).
        IntBinaryOperator levelAt = (x, z) -> {
            // levelAt redoes the ring classification from column position. It uses the same
            // +9-offset fbm term as the height function and divides the radius by a warp built
            // from o.edge and the island's Noise.
            double r0 = Math.hypot((x - TCX) / R, (z - TCZ) / R);
            double warp = 1 + o.edge * 1.6 * n.fbm2(x * 0.05, z * 0.05, 3);
            return terrLevel(r0 / warp + n.fbm2(x * 0.05 + 9, z * 0.05, 2) * 0.035);
        };

        // --- paddy water on the odd steps ----------------------------------
        for (int i = 0; i < isl.cols; i++) {
            int x = isl.colX[i], z = isl.colZ[i];
            int k = levelAt.applyAsInt(x, z);
            // Besides even levels, k > 6 also drops level 7, so water lies only on levels 1, 3 and
            // 5, at y 109, 116 and 123.
            if (k < 1 || k > 6 || (k & 1) == 0) continue; // only odd steps hold water
            int y = TT + TERR_H[k];
            // The check at the step height skips columns whose surface is not this ring's turf.
            if (v.get(x, y, z) != Pal.DRY_TURF) continue;
            // keep water away from the stair flights
            double ang = Math.atan2(z - TCZ, x - TCX);
            // Flight k - 1 climbs onto this ring and flight k leaves it. Water is kept more than
            // 0.75 radians from either.
            boolean nearStair = false;
            for (int s = k - 1; s <= k; s++) {
                double sa = stairAng(s);
                if (Math.abs(wrapAng(ang - sa)) < 0.75) nearStair = true;
            }
            if (nearStair) continue;
            // Noise below -0.05 leaves gaps, so the pools form patches rather than full rings.
            if (n.fbm2(x * 0.06 + 70, z * 0.06 + k * 13, 2) < -0.05) continue;
            // skip cells on the step's rim so the water stays enclosed
            boolean lip = false;
            // A cell is skipped if any of its eight neighbours is on a lower ring or is not solid
            // at the water height.
            for (int dz = -1; dz <= 1 && !lip; dz++)
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dz == 0) continue;
                    if (levelAt.applyAsInt(x + dx, z + dz) < k || !v.isCube(x + dx, y, z + dz)) {
                        lip = true; break;
                    }
                }
            if (lip) continue;
            v.set(x, y, z, Pal.WATER);
            // The gravel replaces whatever block was under the water.
            v.set(x, y - 1, z, Pal.GRAVEL); // gravel bed under the water
        }

        // Seal the paddy water inside its box.
        Kit.sealWater(v, -218, TT, -60, -134, 136, 24, Pal.DRY_TURF);

        // stair flights: one from each ring to the next, k = 0..7
        List<double[]> stairEnds = new ArrayList<>();
        // Flight k climbs from ring k to ring k + 1. stairAng spaces them 0.82 radians apart
        // starting at 0.25, and dirSign alternates the sweep.
        for (int k = 0; k < 8; k++) {
            final int kk = k;
            double ang = stairAng(k);
            // y0 is one above ring k's surface. rise alternates 3 and 4, giving runs of 4.05 or
            // 5.4.
            int y0 = TT + TERR_H[k] + 1;
            int rise = TERR_H[k + 1] - TERR_H[k];
            int dirSign = (k & 1) == 0 ? 1 : -1; // spiral alternately clockwise / counter
            double run = rise * 1.35;
            // radius of the riser up to ring k + 1 along angle th
            DoubleUnaryOperator rOf = th -> {
                // rOf marches inward from R + 3 = 41 in 0.25 steps until the column is on ring k +
                // 1 or higher. This finds the riser along angle th, with 2.0 as a fallback near
                // the centre.
                for (double rr = R + 3.0; rr > 1.0; rr -= 0.25) {
                    if (levelAt.applyAsInt((int) Math.floor(TCX + Math.cos(th) * rr),
                            (int) Math.floor(TCZ + Math.sin(th) * rr)) >= kk + 1) {
                        return rr;
                    }
                }
                return 2.0;
            };
            // off[0] is an arc offset converted to an angle by dividing by 22. off[1] shifts the
            // radius: positive moves outward onto ring k, negative inward onto ring k + 1.
            BiFunction<double[], Integer, double[]> at = (off, lift) -> {
                double th = ang + dirSign * (off[0] / 22.0);
                double rr = rOf.applyAsDouble(th) + off[1];
                return new double[]{TCX + Math.cos(th) * rr, lift, TCZ + Math.sin(th) * rr};
            };
            // The foot sits 1.7 outside the riser at y0. The top sits 1.9 inside it at y0 + rise,
            // turned by (run + 2.2) / 22; for k = 0 that is 6.25 / 22 ≈ 0.28 radians.
            double[] foot = at.apply(new double[]{0, 1.7}, y0);
            double[] topPt = at.apply(new double[]{run + 2.2, -1.9}, y0 + rise);
            stairEnds.add(foot);
            stairEnds.add(topPt);
            // Ends are stored before this skip, so tree placement still avoids the two unbuilt
            // flights.
            if (k == 3 || k == 6) continue; // no stair on these two flights
            double[][] pts = new double[6][];
            pts[0] = foot;
            for (int s = 1; s <= 4; s++)
                pts[s] = at.apply(new double[]{run * s / 4.0, 1.7}, y0 + rise * s / 4);
            pts[5] = topPt;
            // Steps are stone with o.rock underneath.
            Kit.Way w = new Kit.Way().width(2.0).head(3).support(6);
            w.mat = Pal.STONE; w.underFn = o.rock;
            Kit.walkway(v, pts, w, n);
        }

        // --- summit: paved court with a broken ring of columns -------------
        int topY = TT + TERR_H[8]; // 134
        // The court is paved within 6.5 of the centre.
        Kit.pave(v, TCX, TCZ, 6.5, rnd, topY + 2, 0.9);
        // broken ring: six short stubs
        for (int i = 0; i < 6; i++) {
            // Stubs stand at radius 5, starting at 0.3 radians and 60 degrees apart. i = 0 and 3
            // are 5 tall and the rest are 2 plus rnd.nextInt(3).
            double a = i * Math.PI / 3 + 0.3;
            int x = TCX + (int) Math.round(Math.cos(a) * 5.0);
            int z = TCZ + (int) Math.round(Math.sin(a) * 5.0);
            int y = v.topSolid(x, z, topY + 2, topY - 4);
            if (y <= 0 || Math.hypot(x - T_BRIDGE[0], z - T_BRIDGE[2]) <= 2.6) continue;
            Kit.column(v, x, y + 1, z, i % 3 == 0 ? 5 : 2 + rnd.nextInt(3), i % 3 == 0);
        }
        // The gilded block at (-175, 135, -17) holds the chest and mark one above.
        v.set(TCX + 1, topY + 1, TCZ + 1, Pal.GILDED);
        v.chest(TCX + 1, topY + 2, TCZ + 1, LOOT_TERRACES, Direction.NORTH.get2DDataValue());
        v.mark(TCX + 1, topY + 2, TCZ + 1, "piece_coil");
        v.set(TCX - 2, topY + 1, TCZ + 3, Pal.URN);
        // The lantern stands at (-179, -12), two east and 3.5 toward +z of the bridge landing.
        Kit.lanternPost(v, (int) Math.floor(T_BRIDGE[0]) + 2, (int) Math.floor(T_BRIDGE[2]) + 3, 3, topY + 4);

        // --- lip to the Meadow ---------------------------------------------
        Kit.tongue(v, isl, -144, -12, T_EAST[0], T_EAST[2], (int) T_EAST[1],
                2.6, 6.0, Pal.DRY_TURF);

        // --- dressing: tidy-up and trees -----------------------------------
        Kit.tidy(v, Pal.DRY_TURF);
        Kit.plantCover(v, isl, rnd, 0.30);
        for (int i = 0; i < 11; i++) {
            // Eleven attempts are made at 15 to 35 blocks from the centre. A tree is placed only
            // if it is at least 4.5 from every stair end and the surface there is dry turf.
            double a = rnd.next() * 6.283, rr = 15 + rnd.next() * 20;
            int x = (int) Math.floor(TCX + Math.cos(a) * rr);
            int z = (int) Math.floor(TCZ + Math.sin(a) * rr);
            int y = v.topSolid(x, z, topY + 4, TT - 4);
            boolean clear = true;
            for (double[] e : stairEnds)
                if (Math.hypot(e[0] - x, e[2] - z) < 4.5) clear = false;
            if (y <= 0 || !clear || v.get(x, y, z) != Pal.DRY_TURF) continue;
            // Any soft block on top is cleared so the trunk has room.
            if (Pal.isSoft(v.get(x, y + 1, z))) v.set(x, y + 1, z, Pal.AIR);
            Kit.treeRound(v, x, y, z, rnd,
                    rnd.chance(0.6) ? Pal.LEAVES_AMBER : Pal.LEAVES, 0.72);
        }
        Kit.hang(v, isl, rnd, 0.06, 0.10, true);

        v.spawns.add(new int[]{-150, 108, -13, 0});
        v.spawns.add(new int[]{-196, 111, -34, 0});
        return v;
    }

    /** Angle of stair flight k around the Terraces centre. */
    private static double stairAng(int k) { return 0.25 + k * 0.82; }

    // =====================================================================
    // THE HOLLOW
    // =====================================================================

    private static Vol hollow(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 104);
        Vol v = new Vol(-316, 74, -10, -208, 174, 98);
        final int HCX = HX, HCZ = HZ;
        double R = 36.0;
        // lean = norm(-72, -88) ≈ (-0.633, -0.774), a unit vector toward -x and -z.
        double[] lean = norm(-72, -88); // direction the hill rises toward
        Kit.Spec o = new Kit.Spec(HCX, HCZ, HT, R, R, 38, seed + 4);
        o.k = 0.70; o.spike = 22; o.edge = 0.16; o.rock = Kit.rockDark();
        // along projects the column's offset onto lean in units of R. l then runs from 0.5 on the
        // far side (along ≤ -0.9) to 1.0 toward the high side (along ≥ 0.55). The dome 32 × (1 -
        // r²)^0.62 gives, for example, 32 × 0.837 ≈ 26.8 at r = 0.5 before l scales it.
        o.hill = (x, z, r, noise) -> {
            double along = ((x - HCX) * lean[0] + (z - HCZ) * lean[1]) / R;
            double l = 0.5 + 0.5 * Noise.smoothstep(-0.9, 0.55, along);
            return 32 * Math.pow(Math.max(0, 1 - r * r), 0.62) * l
                    + noise.fbm2(x * 0.09, z * 0.09, 3) * 1.8;
        };
        Kit.Isl isl = Kit.fillIsland(v, o);
        Noise n = isl.n;

        // --- cave tunnels and chambers: mouth -> main chamber -> upper room -> prow
        Kit.Cell carve = (x, y, z, q) -> {
            // Cells are cleared only where q is below about 0.9, moved by 0.22 times 3D noise, so
            // chamber walls come out rough.
            if (q > 1.0 - n.n3(x * 0.30, y * 0.30, z * 0.30) * 0.22 - 0.10) return;
            v.set(x, y, z, Pal.AIR);
        };
        double[] ent = H_MOUTH;
        // dirIn = norm(-20.5, 15) ≈ (-0.807, 0.591), pointing from the mouth toward the island
        // centre. That puts ch1 near (-263.6, 132, 45.2).
        double[] dirIn = norm(HX - ent[0], HZ - ent[2]); // into the hill
        double[] ch1 = {HX + dirIn[0] * 2, ent[1] - 3, HZ + dirIn[1] * 2};
        // side is lean turned 90 degrees, ≈ (0.774, -0.633). With it ch2 lands near (-267.1, 143,
        // 31.4).
        double[] side = {-lean[1], lean[0]};
        double[] ch2 = {HX + lean[0] * 13 + side[0] * 4, ent[1] + 8, HZ + lean[1] * 13 + side[1] * 4};
        // The exit is pulled 6 blocks back from the prow against lean, to about (-278.2, 153,
        // 24.6), so the last tunnel ends inside the rock.
        double[] exit = {H_PROW[0] - lean[0] * 6, H_PROW[1], H_PROW[2] - lean[1] * 6};

        // The tunnel starts two blocks outside the mouth so the entrance opens fully.
        tunnel(carve, ent[0] - dirIn[0] * 2, ent[1], ent[2] - dirIn[1] * 2, ch1[0], ch1[1], ch1[2], 2.3);
        // The chamber spheres follow ch1 and the side axis; the smaller two sit on opposite sides,
        // 6 and 7 blocks out.
        Kit.sphere(ch1[0], ch1[1] + 4.5, ch1[2], 11.5, 7, 10.5, carve);           // main chamber
        Kit.sphere(ch1[0] + side[0] * 6, ch1[1] + 3.5, ch1[2] + side[1] * 6, 7, 4.8, 7, carve);
        Kit.sphere(ch1[0] - side[0] * 7, ch1[1] + 3, ch1[2] - side[1] * 7, 5.5, 4.0, 5.5, carve);
        tunnel(carve, ch1[0] + lean[0] * 6, ch1[1] + 1, ch1[2] + lean[1] * 6, ch2[0], ch2[1], ch2[2], 2.2);
        Kit.sphere(ch2[0], ch2[1] + 3, ch2[2], 6, 4.4, 6, carve);                 // upper room
        // The three tunnels chain mouth, main chamber, upper room and exit, so moving ch1 or ch2
        // moves both connections.
        tunnel(carve, ch2[0], ch2[1], ch2[2], exit[0], exit[1], exit[2], 2.1);    // out to the prow

        // --- chamber floor: fill open ground below the floor level ---------
        int fy = (int) Math.round(ch1[1]);
        // fy = round(132) = 132. The scan covers a 25 × 25 square around ch1 and fills cells that
        // are open at fy and fy + 1 but have no solid block below.
        for (int dz = -12; dz <= 12; dz++)
            for (int dx = -12; dx <= 12; dx++) {
                int x = (int) Math.floor(ch1[0]) + dx, z = (int) Math.floor(ch1[2]) + dz;
                if (!v.isAir(x, fy, z) || !v.isAir(x, fy + 1, z)) continue;
                // The in check keeps the fill from reaching below the Vol.
                if (v.isCube(x, fy - 1, z) || !v.in(x, fy - 1, z)) continue;
                // only under a roof
                boolean cave = false;
                // A cell counts as cave only if something solid lies 2 to 11 blocks above it, so
                // open ground outside is left alone.
                for (int k = 2; k < 12; k++) if (v.isCube(x, fy + k, z)) { cave = true; break; }
                if (!cave) continue;
                // Up to six blocks are filled downward until solid is met. The top layer is geode
                // 30% of the time.
                for (int y = fy - 1; y >= fy - 6 && !v.isCube(x, y, z); y--)
                    v.set(x, y, z, y == fy - 1 && rnd.chance(0.3) ? Pal.GEODE : Pal.BASALT);
            }
        // The pond sits in the lesser chamber on the -side side, one level below the floor.
        Kit.pond(v, (int) Math.round(ch1[0] - side[0] * 6), (int) Math.round(ch1[2] - side[1] * 6),
                fy - 1, 4, 2.0, Pal.BASALT, Pal.GEODE);

        // --- basalt path through the caves ---------------------------------
        Kit.Way cw = new Kit.Way().width(2).head(3).support(8).mat(Pal.BASALT, Pal.BASALT);
        // keepFloor is set on both cave walkways.
        cw.keepFloor = true;
        // The path runs mouth, ch1 approach, ch1, a raised point toward ch2, ch2, exit and prow.
        // Its floor points use fy and fy + 1 so it matches the filled chamber floor.
        Kit.walkway(v, new double[][]{
                {ent[0], ent[1], ent[2]},
                {ch1[0] - dirIn[0] * 6, fy, ch1[2] - dirIn[1] * 6},
                {ch1[0], fy, ch1[2]},
                {ch1[0] + lean[0] * 6, fy + 1, ch1[2] + lean[1] * 6},
                {ch2[0], ch2[1], ch2[2]},
                {exit[0], exit[1], exit[2]},
                {H_PROW[0], H_PROW[1], H_PROW[2]}
        }, cw, n);

        // --- geode pockets around the main chamber -------------------------
        for (int g = 0; g < 9; g++) {
            // Nine pockets are centred 6 to 15 blocks from ch1 and 2 to 9 blocks above it.
            double a = rnd.next() * 6.283, d = 6 + rnd.next() * 9;
            double gx = ch1[0] + Math.cos(a) * d, gz = ch1[2] + Math.sin(a) * d;
            double gy = ch1[1] + 2 + rnd.next() * 7;
            // This cell only converts solid blocks inside the shape; it never opens air.
            Kit.sphere(gx, gy, gz, 3.2, 2.6, 3.2, (x, y, z, q) -> {
                if (v.isCube(x, y, z) && q < 1.0) v.set(x, y, z, Pal.GEODE);
            });
        }
        Kit.crystals(v, HCX - 30, 120, 14, HCX + 30, 160, 74, rnd, 0.11, n);

        // --- a narrower second pass along the same path --------------------
        Kit.Way sweep = new Kit.Way().width(1.4).head(3).support(0).mat(Pal.BASALT, Pal.BASALT);
        sweep.keepFloor = true;
        // This pass runs after the geode pockets and crystals and repeats the first path without
        // the prow point. Its later writes take precedence over earlier ones along the route.
        Kit.walkway(v, new double[][]{
                {ent[0], ent[1], ent[2]},
                {ch1[0] - dirIn[0] * 6, fy, ch1[2] - dirIn[1] * 6},
                {ch1[0], fy, ch1[2]},
                {ch1[0] + lean[0] * 6, fy + 1, ch1[2] + lean[1] * 6},
                {ch2[0], ch2[1], ch2[2]},
                {exit[0], exit[1], exit[2]}
        }, sweep, n);

        // the vault chest beside the upper room
        int vx = (int) Math.round(ch2[0] + side[0] * 3), vz = (int) Math.round(ch2[2] + side[1] * 3);
        // The vault column lands near (-265, 30), three blocks along side from ch2. Ground is
        // searched between 145 and 139.
        int vy = v.topSolid(vx, vz, (int) ch2[1] + 2, (int) ch2[1] - 4);
        if (vy > 0) { v.set(vx, vy, vz, Pal.GLOW_BLOCK_VIOLET); v.set(vx, vy + 1, vz, Pal.AIR);
            // atan2(side[0], -side[1]) is about 50.7 degrees. fromYRot rounds that to the nearest
            // quarter turn, which is Minecraft's index 1, west.
            v.chest(vx, vy + 1, vz, LOOT_HOLLOW,
                    Direction.fromYRot(Math.toDegrees(Math.atan2(side[0], -side[1]))).get2DDataValue());
            v.mark(vx, vy + 1, vz, "piece_bell");
        }

        // --- a widening, rising passage west from the main chamber ---------
        for (int i = 0; i < 26; i++) {
            double t = i / 25.0;
            // Twenty-six spheres march from 4 to 26 blocks west of ch1, climbing from 5 to 12.5
            // blocks above it and drifting ±1.5 in z.
            double x = ch1[0] - 4 - t * 22, y = ch1[1] + 5 + t * 7.5, z = ch1[2] + (t - 0.5) * 3;
            // Radii grow with t, from (1.3, 1.5, 1.2) to (2.7, 2.7, 2.4). This cell ignores q, so
            // everything the sphere hands it is cleared.
            Kit.sphere(x, y, z, 1.3 + t * 1.4, 1.5 + t * 1.2, 1.2 + t * 1.2,
                    (ax, ay, az, q) -> v.set(ax, ay, az, Pal.AIR));
        }

        // --- dressing: moss on the top, dead trees outside -----------------
        for (int i = 0; i < isl.cols; i++) {
            int x = isl.colX[i], z = isl.colZ[i];
            int y = v.topSolid(x, z, 172, 122);
            if (y < 0 || !v.isAir(x, y + 1, z)) continue;
            // Only exposed basalt is changed: noise above 0.02 gives mossy, above 0.20 moss bed.
            double m = n.fbm2(x * 0.08 + 12, z * 0.08 - 4, 3);
            if (m > 0.02 && v.get(x, y, z) == Pal.BASALT)
                v.set(x, y, z, m > 0.20 ? Pal.MOSSBED : Pal.MOSSY);
        }
        // Six attempts are made 6 to 24 blocks from the centre, and each needs air at one and
        // three blocks above the surface.
        for (int i = 0; i < 6; i++) {
            double a = rnd.next() * 6.283, rr = 6 + rnd.next() * 18;
            int x = (int) Math.floor(HCX + Math.cos(a) * rr);
            int z = (int) Math.floor(HCZ + Math.sin(a) * rr);
            int y = v.topSolid(x, z, 172, 122);
            if (y > 0 && v.isAir(x, y + 1, z) && v.isAir(x, y + 3, z))
                Kit.treeDead(v, x, y, z, rnd);
        }
        // glowcaps on covered floors
        for (int i = 0; i < 260; i++) {
            // 260 random tries cover a square about 57 blocks wide around the centre and heights
            // 122 to 155.
            int x = HCX - 28 + rnd.nextInt(57), z = HCZ - 28 + rnd.nextInt(57);
            int y = 122 + rnd.nextInt(34);
            // A cell needs solid below, air at it and above it, and a roof 2 to 11 blocks up, then
            // passes a 55% roll.
            if (v.isAir(x, y, z) && v.isCube(x, y - 1, z) && v.isAir(x, y + 1, z)) {
                boolean roof = false;
                for (int k = 2; k < 12; k++) if (v.isCube(x, y + k, z)) { roof = true; break; }
                if (roof && rnd.chance(0.55)) v.set(x, y, z, Pal.GLOWCAP);
            }
        }

        // tongue at the prow, lanterns at the prow and the mouth
        Kit.tongue(v, isl, exit[0], exit[2], H_PROW[0], H_PROW[2], (int) H_PROW[1],
                2.4, 6.0, Pal.BASALT);
        // Both lantern bases come from the lip heights: prow y + 3 and mouth y + 2.
        Kit.lanternPost(v, (int) Math.round(H_PROW[0] + 2), (int) Math.round(H_PROW[2] + 3), 3,
                (int) H_PROW[1] + 3);
        Kit.lanternPost(v, (int) Math.round(ent[0] + 1), (int) Math.round(ent[2] - 3), 2,
                (int) ent[1] + 2);

        Kit.plantCover(v, isl, rnd, 0.20);
        Kit.hang(v, isl, rnd, 0.10, 0.06, false);
        // spawn points in the main chamber
        for (int[] s : new int[][]{{0, 0}, {5, -4}, {-6, 5}}) {
            // All three spawns sit at fy + 1 on the filled chamber floor.
            v.spawns.add(new int[]{(int) ch1[0] + s[0], fy + 1, (int) ch1[2] + s[1], 2});
        }
        return v;
    }

    /**
     * Strings spheres along a straight line, passing each cell to carve.
     */
    private static void tunnel(Kit.Cell carve, double x0, double y0, double z0,
                               double x1, double y1, double z1, double rad) {
        // Steps are 1.5 per block of 3D length, so centres are at most 2/3 of a block apart. The
        // mouth tunnel, about 29.6 long, takes 45 steps.
        int steps = (int) Math.ceil(Math.hypot(Math.hypot(x1 - x0, z1 - z0), y1 - y0) * 1.5);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // Centres sit rad × 0.55 above the line with vertical value rad × 1.15; for rad 2.3
            // that is 1.27 and 2.65.
            Kit.sphere(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t + rad * 0.55,
                    z0 + (z1 - z0) * t, rad, rad * 1.15, rad, carve);
        }
    }

    // =====================================================================
    // TALLWATER
    // =====================================================================

    private static Vol tallwater(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 105);
        Vol v = new Vol(-384, 94, -94, -282, 216, 6);
        final int WCX = WX, WCZ = WZ;     // -334, -44
        // The rim is three blocks west of the island centre, and the falls and pools step east
        // from it.
        final int RX = -337, RZ = -44;    // head rim
        double R = 30.0;
        Kit.Spec o = new Kit.Spec(WCX, WCZ, WT, R, R, 44, seed + 5);
        o.k = 0.72; o.spike = 24; o.edge = 0.14; o.rock = Kit.rockGrey();
        o.hill = (x, z, r, noise) -> {
            // a tall plug under the head rim, a low shoulder around it
            double q = Math.hypot((x - (RX)) / 17.0, (z - RZ) / 17.0)
                    + noise.fbm2(x * 0.08, z * 0.08, 2) * 0.10;
            // q is the distance from the rim in units of 17, jittered by 0.10 × fbm. The plug is a
            // full 40 blocks for q ≤ 0.92 (about 15.6 blocks) and is gone by q = 1.10 (about 18.7
            // blocks).
            double plug = 40.0 * (1.0 - Noise.smoothstep(0.92, 1.10, q));
            return plug + noise.fbm2(x * 0.10 + 5, z * 0.10, 2) * (q < 0.9 ? 0.9 : 1.6);
        };
        Kit.Isl isl = Kit.fillIsland(v, o);
        Noise n = isl.n;

        // --- the three-tier falls down the east face -----------------------
        // a pond per tier, stream -> waterfall between them.
        int topY = v.topSolid(RX, RZ, 196, 150);
        // The pool levels follow the plug's found top. For example, with topY 190 the tiers are
        // 178, 167 and WT = 150.
        int y1 = topY - 12;
        int y2 = topY - 23;
        int y3 = WT;

        // Ledges cut into the face for the lower pools.
        ledge(v, o, n, RX + 19, RZ, y1, 6);
        // Ledges at x -318, -311 and -303 are cut before any pond, so each pool sits on the rock
        // the ledge fills in.
        ledge(v, o, n, RX + 26, RZ, y2, 6);
        ledge(v, o, n, RX + 34, RZ, y3, 6.5);

        // Head pool on top of the plug, then down the tiers.
        Kit.pond(v, RX, RZ, topY, 5, 2.2, Pal.MOSSBED, Pal.GRAVEL);
        // The brink scan moves east from RX + 5 while the block beside it one below topY is solid,
        // stopping at RX + 33. The stream ends there and the fall starts one block past it.
        int brink = RX + 5;
        while (brink < RX + 33 && v.isCube(brink + 1, topY - 1, RZ)) brink++;
        Kit.stream(v, RX + 5.0, RZ + 0.5, brink - 0.2, RZ + 0.5, topY, Pal.MOSSBED, true);
        // The fall drops to y1 + 1, one above the next pool's level.
        Kit.fall(v, brink + 1, RZ, topY, y1 + 1, 1, 0, 2);

        // The lower tiers use fixed stream ends and fall columns, three or four blocks past each
        // pool's centre.
        Kit.pond(v, RX + 19, RZ, y1, 4, 1.8, Pal.MOSSY, Pal.GRAVEL);
        Kit.stream(v, RX + 21, RZ + 0.5, RX + 24.8, RZ + 0.5, y1, Pal.MOSSY, true);
        Kit.fall(v, RX + 25, RZ, y1, y2 + 1, 1, 0, 2);

        Kit.pond(v, RX + 26, RZ, y2, 4, 1.8, Pal.MOSSY, Pal.GRAVEL);
        Kit.stream(v, RX + 28, RZ + 0.5, RX + 31.8, RZ + 0.5, y2, Pal.MOSSY, true);
        Kit.fall(v, RX + 32, RZ, y2, y3 + 1, 1, 0, 2);

        Kit.pond(v, RX + 34, RZ, y3, 4, 1.8, Pal.MOSSY, Pal.GRAVEL);
        // splitting flow: two channels run out to the rim
        int rim = RX + 36;
        while (rim < RX + 51 && v.isCube(rim + 1, y3 - 1, RZ)) rim++;
        // The rim scan is like the brink scan, from RX + 36 up to RX + 51. Two parallel channels
        // at z -44.5 and -42.5 feed one four-wide fall.
        Kit.stream(v, RX + 36.0, RZ - 0.5, rim - 0.2, RZ - 0.5, y3, Pal.MOSSY, true);
        Kit.stream(v, RX + 36.0, RZ + 1.5, rim - 0.2, RZ + 1.5, y3, Pal.MOSSY, true);
        Kit.fall(v, rim + 1, RZ - 1, y3, 22, 1, 0, 4); // the waterfall

        // --- a cave under the first pool -----------------------------------
        Kit.sphere(RX + 17, y1 - 6.5, RZ + 0.5, 4.2, 2.8, 3.6,
                (x, y, z, q) -> v.set(x, y, z, Pal.AIR));
        // clear a three-high mouth into the cave
        for (int x = RX + 18; x <= RX + 24; x++)
            for (int k = 0; k < 3; k++) {
                // The mouth runs east from x RX + 18 to RX + 24 at heights y1 - 8 to y1 - 6, two
                // blocks wide. It meets the sphere centred at RX + 17.
                v.set(x, y1 - 8 + k, RZ, Pal.AIR);
                v.set(x, y1 - 8 + k, RZ + 1, Pal.AIR);
            }
        // the cave cache
        int cvy = v.topSolid(RX + 15, RZ, y1 - 5, y1 - 12);
        // The cache is placed only if ground is found between y1 - 5 and y1 - 12.
        if (cvy > 0) {
            v.chest(RX + 15, cvy + 1, RZ, LOOT_TALLWATER, Direction.EAST.get2DDataValue());
            v.set(RX + 16, cvy + 1, RZ + 2, Pal.cluster(false, Direction.UP));
            v.set(RX + 15, cvy + 1, RZ - 2, Pal.GLOWCAP);
        }

        // --- the spiral ramp from the foot up to the head pool -------------
        double[][] ramp = new double[9][];
        for (int i = 0; i < 9; i++) {
            // Angles go 140, 183 and so on up to 484 degrees, a 344-degree sweep. Height rises
            // linearly from WT + 1 to topY; point 4, at 312 degrees, is halfway.
            double a = Math.toRadians(140 + i * 43);
            // The last point pulls in from radius 20.5 to 14.5 so the ramp ends on the plug top.
            double rad = 20.5 - (i == 8 ? 6 : 0);
            double y = WT + 1 + (topY - WT) * (i / 8.0);
            ramp[i] = new double[]{RX + Math.cos(a) * rad, y, RZ + Math.sin(a) * rad};
        }
        Kit.Way rw = new Kit.Way().width(2.4).head(4).support(5);
        rw.mat = Pal.MOSSY; rw.underFn = o.rock;
        Kit.walkway(v, ramp, rw, n);
        // join the mouth to the foot of the ramp
        Kit.walkway(v, new double[][]{W_FOOT, ramp[0]},
                new Kit.Way().width(2.6).head(4).support(4).mat(Pal.MOSSY, Pal.STONE), n);
        // ramp[0] lies near (-352.7, 151, -30.8), so the join and tongue span about 40 blocks east
        // to W_FOOT.
        Kit.tongue(v, isl, ramp[0][0], ramp[0][2], W_FOOT[0], W_FOOT[2], (int) W_FOOT[1],
                2.6, 6.0, Pal.MOSSY);

        // --- moss on the wet ground along the falls ------------------------
        for (int i = 0; i < isl.cols; i++) {
            int x = isl.colX[i], z = isl.colZ[i];
            int y = v.topSolid(x, z, 198, 144);
            if (y < 0) continue;
            byte g = v.get(x, y, z);
            // wet is 1 on the line z = WZ and falls to 0 at 16 blocks away, plus fbm × 0.6. At 8
            // blocks away it is 0.5 before noise.
            double wet = 1.0 - Math.min(1, Math.abs(z - WZ) / 16.0)
                    + n.fbm2(x * 0.09, z * 0.09, 2) * 0.6;
            // Only stone, slate and cream with air above change: above 0.35 becomes moss bed,
            // above 0 mossy, and anything else stays.
            if ((g == Pal.STONE || g == Pal.SLATE || g == Pal.CREAM) && v.isAir(x, y + 1, z))
                v.set(x, y, z, wet > 0.35 ? Pal.MOSSBED : (wet > 0.0 ? Pal.MOSSY : g));
        }
        // moss on exposed stone faces
        for (int y = 130; y <= 190; y++)
            for (int z = -78; z <= -10; z++)
                for (int x = -368; x <= -294; x++) {
                    // This pass only touches stone with air beside it horizontally, and only where
                    // 3D noise exceeds 0.12.
                    if (v.get(x, y, z) != Pal.STONE) continue;
                    boolean open = v.isAir(x + 1, y, z) || v.isAir(x - 1, y, z)
                            || v.isAir(x, y, z + 1) || v.isAir(x, y, z - 1);
                    if (open && n.n3(x * 0.13, y * 0.2, z * 0.13) > 0.12) v.set(x, y, z, Pal.MOSSY);
                }

        // --- a few trees on the summit and a lower tier --------------------
        Kit.treeRound(v, RX - 8, v.topSolid(RX - 8, RZ - 6, 198, topY - 4), RZ - 6, rnd, Pal.LEAVES, 1.25);
        // These heights come straight from topSolid; three trees sit near the summit and one on
        // the second tier.
        Kit.treePine(v, RX - 9, v.topSolid(RX - 9, RZ + 7, 198, topY - 4), RZ + 7, rnd, Pal.LEAVES);
        Kit.treePine(v, RX + 5, v.topSolid(RX + 5, RZ - 12, 198, topY - 4), RZ - 12, rnd, Pal.LEAVES);
        Kit.treePine(v, RX + 25, v.topSolid(RX + 25, RZ + 4, y2 + 4, y2 - 4), RZ + 4, rnd, Pal.LEAVES);

        // --- path up to the stair head, with columns and a lantern ---------
        Kit.walkway(v, new double[][]{{RX, topY + 1, RZ - 8}, W_STAIR},
                new Kit.Way().width(2.2).head(4).support(8).mat(Pal.MARBLE_BRICK, Pal.MARBLE), n);
        // The two columns stand 2 blocks either side of the stair head in x and 2 toward +z.
        Kit.column(v, (int) W_STAIR[0] - 2, (int) W_STAIR[1], (int) W_STAIR[2] + 2, 4, true);
        Kit.column(v, (int) W_STAIR[0] + 2, (int) W_STAIR[1], (int) W_STAIR[2] + 2, 2, false);
        Kit.lanternPost(v, (int) W_STAIR[0] + 3, (int) W_STAIR[2] + 5, 3, 198);

        // Tallwater tidies with air, where the other islands pass their turf block.
        Kit.tidy(v, Pal.AIR);
        Kit.plantCover(v, isl, rnd, 0.30);
        Kit.hang(v, isl, rnd, 0.06, 0.20, true);
        v.spawns.add(new int[]{-342, topY + 2, -41, 0});
        v.spawns.add(new int[]{-304, y3 + 2, -47, 0});
        return v;
    }

    /** Cuts a ledge: clears headroom above and fills rock below, deepest at the centre. */
    private static void ledge(Vol v, Kit.Spec o, Noise n, int cx, int cz, int y, double rad) {
        // The extra 1 in rc covers z, where the 0.9 factor stretches reach to rad / 0.9, about
        // 6.67 for rad 6.
        int rc = (int) Math.ceil(rad) + 1;
        for (int dz = -rc; dz <= rc; dz++)
            for (int dx = -rc; dx <= rc; dx++) {
                double q = Math.hypot(dx, dz * 0.9) / rad;
                if (q > 1) continue;
                int x = cx + dx, z = cz + dz;
                // Twelve blocks above the ledge are always cleared, even where solid.
                for (int yy = y + 1; yy <= y + 12; yy++) v.set(x, yy, z, Pal.AIR);
                // Fill depth is round(9 × (1 − q²)) + 3: 12 at the centre, 10 at q = 0.5 and 3 at
                // the rim. Only non-solid cells are filled, with the island's rock.
                int depth = (int) Math.round(9 * (1 - q * q)) + 3;
                for (int yy = y - depth; yy <= y; yy++)
                    if (!v.isCube(x, yy, z)) v.set(x, yy, z, o.rock.at(x, yy, z, n));
            }
    }

    // =====================================================================
    // HIGHMOST
    // =====================================================================

    private static Vol highmost(int seed) {
        Noise.Rng rnd = new Noise.Rng(seed + 106);
        // The Vol covers y 180 to 266 and includes the causeway's west end at x -362 and the dais.
        Vol v = new Vol(-374, 180, -204, -278, 266, -116);
        final int CX = SX, CZ = SZ;
        double R = 28.0;
        Kit.Spec o = new Kit.Spec(CX, CZ, ST, R, R, 38, seed + 6).soil(Pal.TURF, Pal.LOAM, 2);
        o.k = 0.75; o.spike = 26; o.edge = 0.15; o.rock = Kit.rockPale();
        o.hill = (x, z, r, noise) -> noise.fbm2(x * 0.07, z * 0.07, 2) * 1.2
                - Noise.smoothstep(0.80, 1.0, r) * 1.2;
        Kit.Isl isl = Kit.fillIsland(v, o);
        Noise n = isl.n;
        int y0 = ST;

        // --- the circular arena --------------------------------------------
        Kit.pave(v, CX, CZ, 15, rnd, y0 + 4, 0.82);
        // a stepped platform in the middle
        for (int ring = 0; ring < 3; ring++) {
            // Tiers have radii 5.2, 3.6 and 2.0 at y 227, 228 and 229.
            double rad = 5.2 - ring * 1.6;
            int rc = (int) Math.ceil(rad);
            for (int dz = -rc; dz <= rc; dz++)
                for (int dx = -rc; dx <= rc; dx++) {
                    if (Math.hypot(dx, dz) > rad) continue;
                    // Rings run outward-in. Each ring clears headroom above its own level, then
                    // the next ring sets its smaller disc one higher. Reversing the order would
                    // erase the upper tiers.
                    v.set(CX + dx, y0 + 1 + ring, CZ + dz,
                            ring == 2 ? Pal.MARBLE : (rnd.chance(0.25) ? Pal.GILDED : Pal.MARBLE_BRICK));
                    // clear headroom above each step
                    for (int k = 2 + ring; k < 8; k++) v.set(CX + dx, y0 + k, CZ + dz, Pal.AIR);
                }
        }
        // a chiseled centre stand topped by glow blocks and a gilded cap
        v.set(CX, y0 + 4, CZ, Pal.CHISELED);
        // The stand starts at y 230, on top of the 229 tier. Its gilded cap at 233 is the top of
        // the cleared space.
        v.set(CX, y0 + 5, CZ, Pal.GLOW_BLOCK);
        v.set(CX, y0 + 6, CZ, Pal.GLOW_BLOCK);
        v.set(CX, y0 + 7, CZ, Pal.GILDED);

        // Ring of columns, whole or broken, with lintels between whole pairs.
        final int cols = 12;
        int[] colH = new int[cols];
        int[][] colP = new int[cols][];
        for (int i = 0; i < cols; i++) {
            double a = i * 2 * Math.PI / cols;
            int x = CX + (int) Math.round(Math.cos(a) * 11), z = CZ + (int) Math.round(Math.sin(a) * 11);
            int tt = v.topSolid(x, z, y0 + 4, y0 - 4);
            // Columns stand at radius 11, 30 degrees apart. i = 1, 2, 5, 6, 9 and 10 are whole at
            // height 8 and the rest are 2 plus rnd.nextInt(5).
            boolean whole = (i % 4) == 1 || (i % 4) == 2;
            colH[i] = whole ? 8 : 2 + rnd.nextInt(5);
            colP[i] = new int[]{x, tt, z};
            // Only i = 6, at exactly π (toward -x and the dais), is within 0.35 radians. Its
            // height is zeroed, so it is neither built nor counted for lintels.
            if (Math.abs(wrapAng(a - Math.PI)) < 0.35) { colH[i] = 0; continue; } // gap toward the dais stair
            Kit.column(v, x, tt + 1, z, colH[i], whole);
            // a fallen pillar beside some broken columns
            if (!whole && rnd.chance(0.6)) {
                // Fallen pieces lie 3 blocks further out. They use the x-axis pillar when the
                // angle runs mostly along x, otherwise the z-axis one.
                int fx = x + (int) Math.round(Math.cos(a) * 3), fz = z + (int) Math.round(Math.sin(a) * 3);
                int fy = v.topSolid(fx, fz, y0 + 4, y0 - 4);
                if (fy > 0) v.set(fx, fy + 1, fz, Math.abs(Math.cos(a)) > 0.7 ? Pal.PILLAR_X : Pal.PILLAR_Z);
            }
        }
        // lintels between adjacent complete columns = fractured arches
        for (int i = 0; i < cols; i++) {
            // With column 6 removed, only pairs (1, 2) and (9, 10) qualify. j wraps 11 back to 0.
            int j = (i + 1) % cols;
            if (colH[i] == 8 && colH[j] == 8) {
                int steps = 8;
                for (int s = 0; s <= steps; s++) {
                    // Nine points from s = 0 to 8 are interpolated between the two bases, all at
                    // the first column's base + 10.
                    int x = (int) Math.round(colP[i][0] + (double)(colP[j][0] - colP[i][0]) * s / steps);
                    int z = (int) Math.round(colP[i][2] + (double)(colP[j][2] - colP[i][2]) * s / steps);
                    v.set(x, colP[i][1] + 10, z, Pal.MARBLE_BRICK);
                }
            }
        }

        // --- three ruined towers -------------------------------------------
        int[][] towers = {{17, -10, 17}, {21, 3, 24}, {14, 15, 13}};
        for (int t = 0; t < towers.length; t++) {
            // Towers sit at (-305, -170), (-301, -157) and (-308, -145) with 17, 24 and 13
            // storeys.
            int tx = CX + towers[t][0], tz = CZ + towers[t][1], th = towers[t][2];
            int ty = v.topSolid(tx, tz, y0 + 4, y0 - 6);
            for (int k = 1; k <= th; k++) {
                for (int dz = -2; dz <= 2; dz++)
                    for (int dx = -2; dx <= 2; dx++) {
                        boolean shell = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                        // Only the outer ring of each 5×5 square is walled.
                        if (!shell) continue;
                        // walls fray toward the top
                        double broken = n.n3((tx + dx) * 0.4, k * 0.25, (tz + dz) * 0.4) * 5.0
                                + (th - k);
                        // th − k keeps lower storeys standing. At the top storey a cell needs
                        // noise of 0.24 or more, one storey lower 0.04, two lower -0.16.
                        if (broken < 1.2) continue;
                        // Windows are the middle cell of each face on storeys 3, 8, 13 and so on.
                        // Storeys at multiples of 5 are gilded bands, and below th − 2 those
                        // storeys also get a 3×3 plank deck, 70% filled.
                        boolean window = (k % 5 == 3) && (dx == 0 || dz == 0);
                        if (!window) v.set(tx + dx, ty + k, tz + dz,
                                (k % 5 == 0) ? Pal.GILDED : Kit.marbleMix(rnd));
                    }
                // plank decks every 5 storeys
                if (k % 5 == 0 && k < th - 2)
                    for (int dz = -1; dz <= 1; dz++)
                        for (int dx = -1; dx <= 1; dx++)
                            if (rnd.chance(0.7)) v.set(tx + dx, ty + k, tz + dz, Pal.PLANKS);
            }
            if (t == 1) { // the loot tower: chest, fence post and lantern
                // In the 24-storey tower the chest sits at ty + 6, one above the first plank deck
                // at storey 5.
                v.chest(tx, ty + 6, tz, LOOT_HIGHMOST, Direction.WEST.get2DDataValue());
                // two doorways at the foot
                v.set(tx, ty + 1, tz - 2, Pal.AIR); v.set(tx, ty + 2, tz - 2, Pal.AIR);
                v.set(tx - 2, ty + 1, tz, Pal.AIR); v.set(tx - 2, ty + 2, tz, Pal.AIR);
                // The fence post stands one cell in from a corner. The lantern hangs beside it on
                // storey 4.
                for (int k = 1; k <= 5; k++) v.set(tx + 1, ty + k, tz + 1, Pal.FENCE);
                v.set(tx + 1, ty + 4, tz, Pal.LANTERN);
            }
        }

        // --- the causeway west to the Order's dais -------------------------
        int py = 227;
        // The causeway runs 27 columns west from x -336 to -362 at walking level 227, the same as
        // DAIS_Y.
        for (int x = -336; x >= -362; x--) {
            // SX − 33 = -355: half-width is 2 from -336 to -354 and 3 from -355 westward.
            int w = x > SX - 33 ? 2 : 3; // widens near the dais
            for (int dz = -w; dz <= w; dz++) {
                double edge = Math.abs(dz);
                boolean hole = edge == w && n.n3(x * 0.35, 3.3, (SZ + dz) * 0.35) > 0.25;
                // Holes are allowed only on edge cells between x -343 and -354, and a skipped cell
                // gets no baluster.
                if (hole && x < SX - 20 && x > SX - 33) continue;
                v.set(x, py - 1, SZ + dz, edge == w ? Pal.MARBLE_BRICK
                        : (rnd.chance(0.2) ? Pal.MARBLE_CRACKED : Pal.MARBLE));
                // West of -346, a thin layer hangs below with pillars at x = -348, -354 and -360,
                // each 1 to 5 blocks long. East of it the deck is backed by rock down to solid, at
                // most 7 blocks.
                if (x < SX - 24) {
                    v.set(x, py - 2, SZ + dz, Math.abs(dz) <= 1 ? Pal.MARBLE_BRICK : Pal.MARBLE_SLAB_TOP);
                    if (Math.abs(dz) == 0 && x % 6 == 0) {
                        for (int k = 3, end = 3 + rnd.nextInt(5); k <= end; k++) v.set(x, py - k, SZ, Pal.PILLAR);
                    }
                } else { // near the arena: fill down to the rock
                    for (int k = 2; k <= 8 && !v.isCube(x, py - k, SZ + dz); k++)
                        v.set(x, py - k, SZ + dz, o.rock.at(x, py - k, SZ + dz, n));
                }
                // Headroom of six blocks is cleared, except at walking level on edge cells where x
                // is a multiple of 4 east of -355, which are baluster spots.
                for (int k = 0; k < 6; k++)
                    if (k != 0 || edge != w || x % 4 != 0 || x <= SX - 33) v.set(x, py + k, SZ + dz, Pal.AIR);
                // balusters with lanterns along the edges
                if (edge == w && x % 4 == 0 && x > SX - 33 && x < SX - 16) {
                    // Balusters stand at x -340, -344, -348 and -352. The two divisible by 8, -344
                    // and -352, also carry a fence and lantern.
                    v.set(x, py, SZ + dz, Pal.MARBLE_BRICK);
                    if (x % 8 == 0) { v.set(x, py + 1, SZ + dz, Pal.FENCE);
                        v.set(x, py + 2, SZ + dz, Pal.LANTERN); }
                }
            }
        }
        // the dais on a gilded square
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++)
                v.set(DAIS_X + dx, py - 1, DAIS_Z + dz, Pal.GILDED);
        // The dais block and its mark sit at y 226, one below walking level, in the middle of the
        // gilded square at x -359.
        v.set(DAIS_X, py - 1, DAIS_Z, Pal.DAIS);
        v.mark(DAIS_X, py - 1, DAIS_Z, "dais");
        // two columns capped with crystal clusters beside the dais
        for (int s = -1; s <= 1; s += 2) {
            // Columns stand three blocks east of the dais, three to either side in z, starting at
            // walking level.
            Kit.column(v, DAIS_X + 3, py, DAIS_Z + s * 3, 5, true);
            v.set(DAIS_X + 3, py + 6, DAIS_Z + s * 3, Pal.cluster(false, Direction.UP));
        }
        // Lone trees — keep the plateau open, not forest.
        for (int[] t : new int[][]{{-6, 18}, {8, 19}, {-4, -19}, {9, -18}}) {
            int x = CX + t[0], z = CZ + t[1];
            int y = v.topSolid(x, z, y0 + 4, y0 - 6);
            // Trees go about 19 blocks from the centre, and only where air is directly above the
            // ground.
            if (y > 0 && v.isAir(x, y + 1, z))
                Kit.treeRound(v, x, y, z, rnd, Pal.LEAVES_AMBER, 0.95);
        }
        // path from the broken stair's landing up to the arena
        Kit.walkway(v, new double[][]{S_STAIR, {CX - 1, y0 + 1, CZ + 14}},
                new Kit.Way().width(2.4).head(4).support(8).mat(Pal.MARBLE_BRICK, Pal.MARBLE), n);

        Kit.tidy(v, Pal.TURF);
        Kit.plantCover(v, isl, rnd, 0.40);
        Kit.hang(v, isl, rnd, 0.07, 0.14, true);
        v.spawns.add(new int[]{CX + 4, y0 + 2, CZ + 8, 0});
        v.spawns.add(new int[]{CX - 6, y0 + 2, CZ - 9, 0});
        return v;
    }

    // =====================================================================
    // Bridges & shared features
    // =====================================================================

    private static Piece bridge(String key, double[] a, double[] b, double[][] gapsIn,
                                double width, int seed) {
        // Bounds pad the span by 4 horizontally. Height runs from 10 below the lower end to 6
        // above the higher, so the bridge_lm box is x -35..-13, z -4..10, y 87..105.
        int x0 = (int) Math.floor(Math.min(a[0], b[0])) - 4;
        int x1 = (int) Math.ceil(Math.max(a[0], b[0])) + 4;
        int z0 = (int) Math.floor(Math.min(a[2], b[2])) - 4;
        int z1 = (int) Math.ceil(Math.max(a[2], b[2])) + 4;
        int yLo = (int) Math.min(a[1], b[1]) - 10;
        int yHi = (int) Math.max(a[1], b[1]) + 6;
        return new Piece(key, x0, z0, x1, z1, (int) a[1]) {
            @Override protected Vol build() {
                Noise.Rng rnd = new Noise.Rng(seed);
                Vol v = new Vol(x0, yLo, z0, x1, yHi, z1);
                // len is horizontal only, matching the gap distances and post spacing.
                double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
                double[][] gaps = gapsIn != null ? gapsIn
                        : new double[][]{{len * 0.24, len * 0.24 + 3.2},
                                         {len * 0.50, len * 0.50 + 4.2},
                                         {len * 0.77, len * 0.77 + 3.2}};
                // head and support are 0 and no Noise is passed, so the walkway gets only the
                // plank deck with its gaps.
                Kit.Way w = new Kit.Way().width(width).head(0).support(0)
                        .mat(Pal.PLANKS, Pal.PLANKS).gaps(gaps);
                Kit.walkway(v, new double[][]{a, b}, w, null);
                // fence posts along both sides, with a log and hanging roots below
                double dx = (b[0] - a[0]) / len, dz = (b[2] - a[2]) / len;
                // Posts every 4.3 blocks from d = 1 are dropped within 0.8 of a gap. On bridge_lm
                // (len 15.2, gap 6.5–8.6) the posts at 1, 5.3, 9.6 and 13.9 all survive.
                for (double d = 1; d < len; d += 4.3) {
                    boolean inGap = false;
                    for (double[] g : gaps) if (d > g[0] - 0.8 && d < g[1] + 0.8) inGap = true;
                    if (inGap) continue;
                    double t = d / len;
                    int y = (int) Math.round(a[1] + (b[1] - a[1]) * t);
                    for (int s = -1; s <= 1; s += 2) {
                        // The perpendicular is (-dz, dx) times s. Posts stand width / 2 + 0.6 out,
                        // which is 1.6 for width 2.
                        int x = (int) Math.floor(a[0] + dx * d - dz * s * (width / 2 + 0.6));
                        int z = (int) Math.floor(a[2] + dz * d + dx * s * (width / 2 + 0.6));
                        // A post is placed only if a surface is found between y + 1 and y - 3.
                        int fy = v.topSolid(x, z, y + 1, y - 3);
                        if (fy < 0) continue;
                        v.set(x, fy + 1, z, Pal.FENCE);
                        v.set(x, fy - 1, z, Pal.LOG);
                        // rnd.nextInt(4) sets the root count; 0 gives none. With 3, cells fy - 2
                        // and fy - 3 are roots and fy - 4 is the tip.
                        int roots = rnd.nextInt(4);
                        for (int k = 2; k < 2 + roots; k++)
                            v.set(x, fy - k, z, k == 1 + roots ? Pal.ROOT_TIP : Pal.ROOT);
                    }
                }
                return v;
            }
        };
    }

    /** Four small stepping-stone islets between two points. */
    private static Piece stones(String key, double[] a, double[] b, int seed) {
        // The 8-block padding leaves room for the islet radii plus the ±1.5 jitter on their
        // centres.
        int x0 = (int) Math.floor(Math.min(a[0], b[0])) - 8;
        int x1 = (int) Math.ceil(Math.max(a[0], b[0])) + 8;
        int z0 = (int) Math.floor(Math.min(a[2], b[2])) - 8;
        int z1 = (int) Math.ceil(Math.max(a[2], b[2])) + 8;
        return new Piece(key, x0, z0, x1, z1, (int) a[1]) {
            @Override protected Vol build() {
                Noise.Rng rnd = new Noise.Rng(seed);
                Vol v = new Vol(x0, (int) Math.min(a[1], b[1]) - 16, z0,
                        x1, (int) Math.max(a[1], b[1]) + 12, z1);
                int count = 4;
                for (int i = 1; i <= count; i++) {
                    // Islets sit at t = 0.2, 0.4, 0.6 and 0.8. From H_PROW to W_FOOT that is near
                    // x -288, -295, -301, -308 and z 12, 4, -4, -12 before jitter.
                    double t = i / (count + 1.0);
                    int cx = (int) Math.round(a[0] + (b[0] - a[0]) * t + (rnd.next() - 0.5) * 3);
                    int cz = (int) Math.round(a[2] + (b[2] - a[2]) * t + (rnd.next() - 0.5) * 3);
                    // Tops are interpolated and lowered by one, so with y 153 to 151 they come out
                    // 152, 151, 151 and 150.
                    int top = (int) Math.round(a[1] + (b[1] - a[1]) * t) - 1;
                    // Every islet is filled into the shared Vol, with its own seed + i × 7 and its
                    // own rnd-varied radii.
                    Kit.Spec o = new Kit.Spec(cx, cz, top, 3.4 + rnd.next() * 1.2, 3.4 + rnd.next() * 1.2, 8,
                            seed + i * 7).soil(Pal.MOSSBED, Pal.LOAM, 1);
                    o.spike = 8; o.rim = 2; o.edge = 0.10; o.crag = 0.5;
                    // Even islets use grey rock and odd ones dark. Only the second gets a pine.
                    o.rock = (i % 2 == 0) ? Kit.rockGrey() : Kit.rockDark();
                    Kit.Isl isl = Kit.fillIsland(v, o);
                    if (i == 2) {
                        int y = v.topSolid(cx, cz, top + 2, top - 3);
                        if (y > 0) Kit.treePine(v, cx, y, cz, rnd, Pal.LEAVES);
                    }
                    Kit.plantCover(v, isl, rnd, 0.30);
                    Kit.hang(v, isl, rnd, 0.20, 0.20, true);
                }
                return v;
            }
        };
    }

    /** A broken marble stairway: bowed fragments with gaps, hanging pillars and lanterns. */
    private static Piece brokenStair(String key, double[] a, double[] b, int seed) {
        // x is padded by 12 because the span bows up to 7 blocks toward -x.
        int x0 = (int) Math.floor(Math.min(a[0], b[0])) - 12;
        int x1 = (int) Math.ceil(Math.max(a[0], b[0])) + 12;
        int z0 = (int) Math.floor(Math.min(a[2], b[2])) - 6;
        int z1 = (int) Math.ceil(Math.max(a[2], b[2])) + 6;
        return new Piece(key, x0, z0, x1, z1, (int) a[1]) {
            @Override protected Vol build() {
                Noise.Rng rnd = new Noise.Rng(seed);
                Vol v = new Vol(x0, (int) a[1] - 14, z0, x1, (int) b[1] + 10, z1);
                // W_STAIR to S_STAIR gives len = hypot(7, -67) ≈ 67.4 and rise 36.
                double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
                int rise = (int) (b[1] - a[1]);
                int frags = 6;
                // Seven gaps of 3, including one at each end, leave fragments of (67.4 − 21) / 6 ≈
                // 7.7. The stair therefore starts 3 blocks past a and stops 3 short of b.
                double gap = 3.0, fragLen = (len - gap * (frags + 1)) / frags;
                double d = gap;
                for (int f = 0; f < frags; f++) {
                    double d0 = d, d1 = d + fragLen;
                    // About three samples per block along a fragment; 24 for 7.7 blocks.
                    int steps = (int) Math.ceil(fragLen * 3.0);
                    for (int i = 0; i <= steps; i++) {
                        double dd = d0 + (d1 - d0) * i / steps;
                        double t = dd / len;
                        // The bow is 0 at both ends and a full 7 blocks toward -x at mid-span.
                        double sag = Math.sin(t * Math.PI) * 7.0; // bow sideways along the span
                        double x = a[0] + (b[0] - a[0]) * t - sag;
                        double z = a[2] + (b[2] - a[2]) * t;
                        int y = (int) Math.round(a[1] + rise * t);
                        // The deck is three cells wide in x, which is across this mostly z-running
                        // span.
                        for (int w = -1; w <= 1; w++) {
                            int ix = (int) Math.floor(x) + w, iz = (int) Math.floor(z);
                            v.set(ix, y - 1, iz, rnd.chance(0.2) ? Pal.MARBLE_CRACKED : Pal.MARBLE_BRICK);
                            // The under layer is added only where nothing solid already sits.
                            if (!v.isCube(ix, y - 2, iz))
                                v.set(ix, y - 2, iz, Math.abs(w) == 1 ? Pal.MARBLE_SLAB_TOP : Pal.MARBLE);
                        }
                    }
                    // a hanging pillar under the fragment's middle
                    double tm = (d0 + d1) / 2 / len;
                    // The pillar hangs under the middle of the fragment, starting three below the
                    // deck level y with a gilded top. It is 3 plus rnd.nextInt(6) long.
                    int px = (int) Math.floor(a[0] + (b[0] - a[0]) * tm - Math.sin(tm * Math.PI) * 7);
                    int pz = (int) Math.floor(a[2] + (b[2] - a[2]) * tm);
                    int pyy = (int) Math.round(a[1] + rise * tm) - 3;
                    int plen = 3 + rnd.nextInt(6);
                    for (int k = 0; k < plen; k++) v.set(px, pyy - k, pz, k == 0 ? Pal.GILDED : Pal.PILLAR);
                    // Fragments 1, 3 and 5 get a lantern post two blocks east of the centreline at
                    // the fragment's end, just outside the deck.
                    if ((f & 1) == 1) { // lantern beside the fragment's end
                        int ly = (int) Math.round(a[1] + rise * (d1 / len));
                        int lx = (int) Math.floor(a[0] + (b[0] - a[0]) * (d1 / len)
                                - Math.sin(d1 / len * Math.PI) * 7) + 2;
                        int lz = (int) Math.floor(a[2] + (b[2] - a[2]) * (d1 / len));
                        v.set(lx, ly - 1, lz, Pal.MARBLE); v.set(lx, ly, lz, Pal.PILLAR);
                        v.set(lx, ly + 1, lz, Pal.LANTERN);
                    }
                    // The next fragment starts one gap past this one's end.
                    d = d1 + gap;
                }
                return v;
            }
        };
    }

    // ---------------------------------------------------------------------

    private static double sq(double a) { return a * a; }
    private static double[] norm(double x, double z) {
        // A zero vector is divided by 1 instead of 0, so norm(0, 0) returns (0, 0).
        double l = Math.hypot(x, z); if (l == 0) l = 1; return new double[]{x / l, z / l};
    }
}
