/*
 * Builds the wild floating islands that fill the world between hero pieces, one lattice cell at a
 * time. cell() seeds a random stream from the cell coordinates and world seed, so a cell always
 * rolls the same result: at most one main piece plus up to three bare islets. Each is rejected if
 * it crowds a hero footprint, the whale path, a fixed area or, for islets, pieces already kept.
 * Accepted pieces are returned as Piece objects whose build() runs buildWild, which shapes the
 * rock with Kit.fillIsland and then decorates by kind. Each step draws from one shared Rng, so
 * reordering or adding draws changes every later result.
 */
package lorlatra.world.gen;

import lorlatra.whale.WhalePath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

/**
 * Wild islands scattered on a fixed lattice. Each cell may roll one main piece
 * (meadow, grove, terrace, spire, dark cave, ruin or falls) plus a few small
 * bare islets, all kept clear of the hero pieces and the whale path.
 */
public final class WildIslands {
    private WildIslands() {}

    /** Lattice pitch in blocks. */
    public static final int CELL = 96;

    /**
     * Loot table ids handed to Vol.chest: the first for the ruin's chest, the second for the chest
     * on a dark cave floor.
     */
    public static final String LOOT_RUIN = "chests/wild_ruin";
    public static final String LOOT_GEODE = "chests/wild_geode";

    /**
     * Kind codes chosen by pickKind. BARE is also the fixed kind of every fringe islet, and
     * buildWild's default branches rely on these exact values.
     */
    public static final int MEADOW = 0, GROVE = 1, TERRACE = 2, SPIRE = 3,
            DARK = 4, RUIN = 5, BARE = 6, FALLS = 7;

    /**
     * Roll the pieces for one lattice cell, keeping clear of the given hero pieces.
     */
    public static List<Piece> cell(int seed, int cellX, int cellZ,
                            Noise region, List<Piece> heroes) {
        List<Piece> out = new ArrayList<>();
        // Salt 77 separates this stream from the per-piece build seeds, which use salts 5 and 9 on
        // the piece centre instead.
        Noise.Rng rnd = new Noise.Rng(Noise.hashInt(cellX, cellZ, 77, seed));
        int bx = cellX * CELL, bz = cellZ * CELL;
        // One base altitude per cell, shared by the main piece and its islets. Neighbouring cells
        // sample noise only 0.31 apart, so heights drift gradually across the lattice.
        double alt = 118.0 + region.fbm2(cellX * 0.31 + 4.2, cellZ * 0.31 - 1.7, 2) * 95.0;

        // The piece proper. ~26% of cells stay empty — the air between islands.
        if (rnd.chance(0.74)) {
            // The product of two draws skews sizes small. For example, draws of 0.5 and 0.5 give
            // 7.5, so r = 18, while the largest radii need both draws near 1.
            int r = 11 + (int) (rnd.next() * rnd.next() * 30.0);
            // The centre is inset 20 blocks from each cell edge, so neighbouring main pieces keep
            // a gap of about 40 blocks before radius.
            int cx = bx + 20 + rnd.nextInt(CELL - 40);
            int cz = bz + 20 + rnd.nextInt(CELL - 40);
            int top = (int) Noise.clamp(alt + rnd.range(-14, 14), 62, 232);
            // The kind is chosen from the first radius. A spire then takes a new radius from 9 to
            // 16, and that new radius is the one clear() tests.
            int kind = pickKind(rnd, r);
            if (kind == SPIRE) r = 9 + rnd.nextInt(8); // spires get their own, narrower radius
            if (clear(cx, cz, top, r, heroes)) {
                // The build seed is hashed from the centre, not from this stream, so a piece's
                // look does not depend on how many draws came before it.
                out.add(wild(seed, cx, cz, top, r, kind, Noise.hashInt(cx, cz, 5, seed)));
            }
        }

        // The fringe: 0-3 lone shards hanging off the same cell.
        int islets = rnd.nextInt(4);
        // The islet count is drawn even when the main roll failed, and every islet's draws happen
        // whether or not it is kept.
        for (int i = 0; i < islets; i++) {
            int r = 3 + rnd.nextInt(5);
            int cx = bx + 8 + rnd.nextInt(CELL - 16);
            int cz = bz + 8 + rnd.nextInt(CELL - 16);
            // Islets spread much wider in height than the main piece, from 46 below to 52 above
            // the cell altitude, clamped to 52..250.
            int top = (int) Noise.clamp(alt + rnd.range(-46, 52), 52, 250);
            boolean free = clear(cx, cz, top, r, heroes);
            for (Piece p : out) { // shards keep off the main piece and each other
                // p.radius is the padded footprint, ceil(1.4 r) + 2, not the raw radius. Against a
                // main piece with r = 20 (radius 30), an islet with r = 5 clashes within 30 + 5 +
                // 8 = 43 blocks horizontally, but only if the tops are within 40 blocks. Shards
                // may therefore hang well above or below.
                if (Math.hypot(p.cx - cx, p.cz - cz) < p.radius + r + 8 && Math.abs(p.top - top) < 40) {
                    free = false;
                }
            }
            if (free) out.add(wild(seed, cx, cz, top, r, BARE, Noise.hashInt(cx, cz, 9, seed)));
        }
        return out;
    }

    /**
     * Small islands (r < 15) choose SPIRE 30%, GROVE 25%, MEADOW 20%, DARK 15% and BARE 10%.
     * Larger ones choose MEADOW 24%, GROVE 18%, TERRACE 14%, DARK 12%, RUIN 16%, FALLS 10% and
     * SPIRE 6%. TERRACE, RUIN and FALLS therefore only appear at r ≥ 15.
     */
    private static int pickKind(Noise.Rng rnd, int r) {
        double u = rnd.next();
        if (r < 15) {
            return u < 0.30 ? SPIRE : u < 0.55 ? GROVE : u < 0.75 ? MEADOW : u < 0.90 ? DARK : BARE;
        }
        return u < 0.24 ? MEADOW : u < 0.42 ? GROVE : u < 0.56 ? TERRACE
                : u < 0.68 ? DARK : u < 0.84 ? RUIN : u < 0.94 ? FALLS : SPIRE;
    }

    /** Stand-off from every hero footprint, the whale path and the area around (-379, -160). */
    private static boolean clear(int cx, int cz, int top, int r, List<Piece> heroes) {
        for (Piece h : heroes) {
            // Box-overlap test: the island's square of half-width r + 26 against the hero's
            // x0..x1, z0..z1 bounds. Any overlap rejects.
            if (cx + r + 26 > h.x0 && cx - r - 26 < h.x1 && cz + r + 26 > h.z0 && cz - r - 26 < h.z1) {
                return false;
            }
        }
        // The path is probed ten blocks below the island top, with a horizontal threshold that
        // grows with r.
        if (WhalePath.near(cx, top - 10, cz, 74 + r, 46.0)) return false;
        // Horizontal distance only. For example, with r = 20 the centre must lie more than 130
        // blocks from that point.
        return Math.hypot(cx - -379, cz - -160) > 110 + r;
    }

    private static Piece wild(int seed, int cx, int cz, int top, int r, int kind, int islandSeed) {
        // The key is unique per centre. Two pieces can share a centre only if they share a key.
        String key = "wild_" + cx + "_" + cz;
        int margin = kind == SPIRE ? 10 : 12;
        // The footprint radius pads the build radius by 40% plus 2. Building is deferred to
        // build(), which captures every argument.
        return new Piece(key, null, cx, cz, top, (int) Math.ceil(r * 1.4) + 2, margin, false) {
            @Override protected Vol build() { return buildWild(cx, cz, top, r, kind, islandSeed); }
        };
    }

    private static Vol buildWild(int cx, int cz, int top, int r, int kind, int seed) {
        Noise.Rng rnd = new Noise.Rng(seed);
        // Horizontal half-size of the volume: the padded radius plus 14 blocks of room for
        // overhangs and trees.
        int reach = (int) Math.ceil(r * 1.4) + 14;
        // Underside depth by kind. Spires hang deepest at 2.6 r + 8, bare islets use 1.8 r + 3,
        // and others use 0.95 r + 8; r = 20 gives 27.
        double depth = kind == SPIRE ? r * 2.6 + 8 : kind == BARE ? r * 1.8 + 3 : r * 0.95 + 8;
        int up = kind == SPIRE ? (int) (r * 2.4) + 26 : kind == DARK ? r + 22 : kind == TERRACE ? 34 : 26;
        // The bottom leaves 1.7 × depth + 14 for hanging spikes. With depth 27 that is 45 + 14, so
        // the floor is at top − 59.
        Vol v = new Vol(cx - reach, top - (int) (depth * 1.7) - 14, cz - reach,
                cx + reach, top + up, cz + reach);

        // The two horizontal radii are jittered independently between 0.9 r and 1.15 r, which
        // makes the outline slightly oval.
        Kit.Spec o = new Kit.Spec(cx, cz, top, r * (0.9 + rnd.next() * 0.25),
                r * (0.9 + rnd.next() * 0.25), depth, seed);
        o.spike = 10 + r * 0.45;
        Kit.Isl isl;
        switch (kind) {
            case TERRACE -> {
                o.soil(Pal.DRY_TURF, Pal.LOAM, 1);
                o.edge = 0.10;
                o.rock = Kit.rockStrata(Kit.BANDS_TERRACE, 2.5);
                int steps = 3 + rnd.nextInt(3);
                // Quantises the inverse of a lightly noised rr into flat steps 3.2 blocks high.
                // For example, with steps = 4 and q = 0.3: floor(0.7 × 4) = 2, giving a lift of
                // 6.4.
                o.hill = (x, z, rr, n) -> {
                    double q = rr + n.fbm2(x * 0.05 + 9, z * 0.05, 2) * 0.05;
                    return Math.floor((1 - Noise.clamp(q, 0, 1)) * steps) * 3.2;
                };
                isl = Kit.fillIsland(v, o);
            }
            case SPIRE -> {
                o.rock = Kit.rockGrey();
                o.edge = 0.14;
                o.k = 0.6;
                double h = r * 2.0 + rnd.next() * 10;
                // Full height h holds while rr + noise stays under 0.45, then smoothsteps to
                // nothing by 0.80, giving a flat-topped stack with a steep drop.
                o.hill = (x, z, rr, n) -> h
                        * (1 - Noise.smoothstep(0.45, 0.80, rr + n.fbm2(x * 0.1, z * 0.1, 2) * 0.12))
                        + n.fbm2(x * 0.1 + 5, z * 0.1, 2) * 1.2;
                isl = Kit.fillIsland(v, o);
            }
            case DARK -> {
                o.rock = Kit.rockDark();
                o.edge = 0.16;
                // A dome of peak 0.75 r that falls off as (1 − rr²)^0.62, plus noise of up to
                // about 1.8.
                o.hill = (x, z, rr, n) -> r * 0.75 * Math.pow(Math.max(0, 1 - rr * rr), 0.62)
                        + n.fbm2(x * 0.09, z * 0.09, 3) * 1.8;
                isl = Kit.fillIsland(v, o);
            }
            case BARE -> {
                o.rock = rnd.chance(0.5) ? Kit.rockGrey() : rnd.chance(0.5) ? Kit.rockPale() : Kit.rockDark();
                o.soil(rnd.chance(0.6) ? Pal.MOSSBED : Pal.TURF, Pal.LOAM, 1);
                o.rim = 2.0;
                o.crag = 0.6;
                // A faint cone only 1.2 blocks higher at the centre than at rr = 1.
                o.hill = (x, z, rr, n) -> (1 - rr) * 1.2;
                isl = Kit.fillIsland(v, o);
            }
            default -> { // MEADOW, GROVE, RUIN, FALLS all take the rolling dish with one bump
                o.soil(Pal.TURF, Pal.LOAM, 2);
                o.rock = rnd.chance(0.5) ? Kit.rockMeadow(top) : Kit.rockPale();
                double bump = 2.0 + rnd.next() * 4.0;
                double hx = cx + rnd.range(-0.3, 0.3) * r, hz = cz + rnd.range(-0.3, 0.3) * r;
                // Rolling noise, plus a Gaussian bump at (hx, hz) whose spread divides by 3.5 r
                // rather than by r², minus up to 1.5 blocks over the outer rim from rr 0.82 to 1.
                o.hill = (x, z, rr, n) -> n.fbm2(x * 0.05, z * 0.05, 3) * 3.0
                        + bump * Math.exp(-(sq(x - hx) + sq(z - hz)) / (r * 3.5))
                        - Noise.smoothstep(0.82, 1.0, rr) * 1.5;
                isl = Kit.fillIsland(v, o);
            }
        }

        // Shares the island's own noise field, so moss, carving and wall breakage line up with the
        // shape fillIsland produced.
        Noise n = isl.n;
        // Top of the volume, used as the ceiling for every topSolid scan below.
        int hi = top + up;
        switch (kind) {
            case MEADOW, GROVE, RUIN, FALLS -> {
                // Watering first, ruins second, so every tree refuses the water.
                if (kind == FALLS || (kind == MEADOW && r > 20 && rnd.chance(0.5))) {
                    pondAndFall(v, isl, cx, cz, top, r, rnd);
                }
                if (kind == RUIN) ruin(v, isl, cx, cz, top, r, rnd);
                // A grove gets 4 + r/3 attempts, others 2 + r/6. For example, r = 21 gives 11 in a
                // grove and 5 elsewhere. Failed attempts are not retried.
                int trees = kind == GROVE ? 4 + r / 3 : 2 + r / 6;
                for (int i = 0; i < trees; i++) {
                    double a = rnd.next() * 6.283, d = rnd.next() * r * 0.68;
                    int tx = (int) Math.floor(cx + Math.cos(a) * d);
                    int tz = (int) Math.floor(cz + Math.sin(a) * d);
                    // A result of 0 or below means no solid block was found in the span, and the
                    // attempt is skipped.
                    int ty = v.topSolid(tx, tz, hi, top - 8);
                    // Needs turf, not pond gravel or plinth marble, with air one and four blocks
                    // up for trunk room.
                    if (ty > 0 && v.get(tx, ty, tz) == Pal.TURF
                            && v.isAir(tx, ty + 1, tz) && v.isAir(tx, ty + 4, tz)) {
                        byte leaf = kind == GROVE ? (rnd.chance(0.65) ? Pal.LEAVES_AMBER : Pal.LEAVES_PINK)
                                : rnd.chance(0.8) ? Pal.LEAVES : Pal.LEAVES_AMBER;
                        Kit.treeRound(v, tx, ty, tz, rnd, leaf, 1.0 + rnd.next() * 0.3);
                    }
                }
                // Integer division: islands with r < 7 get no boulders; r = 21 gets three.
                for (int i = 0; i < r / 7; i++) { // surface boulders
                    Kit.boulder(v, cx + (int) rnd.range(-r * 0.6, r * 0.6),
                            cz + (int) rnd.range(-r * 0.6, r * 0.6),
                            1.4 + rnd.next(), 1.3, rnd, Pal.STONE, Pal.MOSSY, hi);
                }
                Kit.tidy(v, Pal.TURF);
                Kit.plantCover(v, isl, rnd, 0.34);
                Kit.hang(v, isl, rnd, 0.06, 0.13, true);
                lamplings(v, cx, cz, top, r, rnd, 1 + r / 12);
            }
            case TERRACE -> {
                // Trees sit on a ring between 0.30 r and 0.85 r and only on dry turf, so they land
                // on the terrace steps.
                for (int i = 0; i < 3 + r / 6; i++) {
                    double a = rnd.next() * 6.283, d = r * (0.30 + rnd.next() * 0.55);
                    int tx = (int) Math.floor(cx + Math.cos(a) * d);
                    int tz = (int) Math.floor(cz + Math.sin(a) * d);
                    int ty = v.topSolid(tx, tz, hi, top - 8);
                    if (ty > 0 && v.get(tx, ty, tz) == Pal.DRY_TURF && v.isAir(tx, ty + 1, tz)) {
                        Kit.treeRound(v, tx, ty, tz, rnd,
                                rnd.chance(0.6) ? Pal.LEAVES_AMBER : Pal.LEAVES, 0.75);
                    }
                }
                Kit.tidy(v, Pal.DRY_TURF);
                Kit.plantCover(v, isl, rnd, 0.30);
                Kit.hang(v, isl, rnd, 0.06, 0.10, true);
                lamplings(v, cx, cz, top, r, rnd, 1);
            }
            case SPIRE -> {
                // Runs before the pines below, which only grow on MOSSBED. Swapping the two loops
                // would leave the spire treeless.
                for (int i = 0; i < isl.cols; i++) { // moss patches on the exposed stone
                    int x = isl.colX[i], z = isl.colZ[i];
                    int y = v.topSolid(x, z, hi, top - 6);
                    if (y > 0 && v.isAir(x, y + 1, z) && n.fbm2(x * 0.1 + 3, z * 0.1, 2) > -0.15) {
                        byte g = v.get(x, y, z);
                        if (g == Pal.STONE || g == Pal.SLATE || g == Pal.CREAM) {
                            v.set(x, y, z, Pal.MOSSBED);
                        }
                    }
                }
                for (int i = 0; i < 3 + r / 4; i++) {
                    double a = rnd.next() * 6.283, d = rnd.next() * r * 0.7;
                    int tx = (int) Math.floor(cx + Math.cos(a) * d);
                    int tz = (int) Math.floor(cz + Math.sin(a) * d);
                    int ty = v.topSolid(tx, tz, hi, top - 8);
                    if (ty > 0 && v.get(tx, ty, tz) == Pal.MOSSBED && v.isAir(tx, ty + 1, tz)) {
                        Kit.treePine(v, tx, ty, tz, rnd, Pal.LEAVES);
                    }
                }
                // Walks outward in half-block steps until the next step's surface is more than
                // five blocks lower, or has no solid block down to top − 20. Water is set at the
                // lip, sealed underneath with moss, and the block beyond is cleared for the fall.
                // break keeps it to one spring.
                if (rnd.chance(0.45)) { // a spring spilling over the first steep drop outward
                    double a = rnd.next() * 6.283;
                    for (double d = 1.0; d < r; d += 0.5) {
                        int x = (int) Math.floor(cx + Math.cos(a) * d);
                        int z = (int) Math.floor(cz + Math.sin(a) * d);
                        int y = v.topSolid(x, z, hi, top - 8);
                        int y2 = v.topSolid((int) Math.floor(cx + Math.cos(a) * (d + 1)),
                                (int) Math.floor(cz + Math.sin(a) * (d + 1)), hi, top - 20);
                        if (y > 0 && y2 < y - 5) {
                            v.set(x, y, z, Pal.WATER);
                            Kit.sealWater(v, x - 1, y - 1, z - 1, x + 1, y, z + 1, Pal.MOSSBED);
                            int fx = (int) Math.floor(cx + Math.cos(a) * (d + 1));
                            int fz = (int) Math.floor(cz + Math.sin(a) * (d + 1));
                            v.set(fx, y, fz, Pal.AIR);
                            Kit.fall(v, fx, fz, y, 22, 0, 1, 1);
                            break;
                        }
                    }
                }
                Kit.plantCover(v, isl, rnd, 0.30);
                Kit.hang(v, isl, rnd, 0.06, 0.20, true);
            }
            case DARK -> {
                double a = rnd.next() * 6.283;
                double px = cx + Math.cos(a) * r * 0.25, pz = cz + Math.sin(a) * r * 0.25;
                double py = top + r * 0.22;
                // q appears to be a normalised distance inside the ellipsoid. Noise moves the
                // cut-off around 0.9, so the cave wall is lumpy rather than smooth.
                Kit.Cell carve = (ax, ay, az, q) -> {
                    if (q < 1 - n.n3(ax * 0.3, ay * 0.3, az * 0.3) * 0.22 - 0.10) {
                        v.set(ax, ay, az, Pal.AIR);
                    }
                };
                // The chamber is centred 0.25 r off the middle and 0.22 r above the top, inside
                // the dome.
                Kit.sphere(px, py, pz, r * 0.36 + 2, r * 0.22 + 2, r * 0.36 + 2, carve);
                // Carving runs out to 1.3 r along the same heading, past the island's radius, so
                // the tunnel opens through the flank.
                for (double d = 0; d < r * 1.3; d += 0.7) { // a tunnel bored sideways out of the cave
                    Kit.sphere(px + Math.cos(a) * d, py + 0.5, pz + Math.sin(a) * d,
                            2.2, 2.4, 2.2, carve);
                }
                // A wider ellipsoid (+4.5) reached after carving. isCube keeps the crust to
                // remaining solid blocks, and q > 0.45 confines it to the outer band around the
                // cave.
                Kit.sphere(px, py, pz, r * 0.36 + 4.5, r * 0.22 + 4.5, r * 0.36 + 4.5, (x, y, z, q) -> {
                    if (v.isCube(x, y, z) && q > 0.45 && n.n3(x * 0.2, y * 0.2, z * 0.2) > -0.1) {
                        v.set(x, y, z, Pal.GEODE);
                    }
                });
                Kit.crystals(v, cx - r, top - 4, cz - r, cx + r, top + r, cz + r, rnd, 0.13, n);
                // Scans down from just above the cave centre to find its floor. fy is reused below
                // for the spawn height.
                int fy = v.topSolid((int) px, (int) pz, (int) py + 1, top - 6);
                // Only islands with r > 15 may get a chest, then with a 70% chance. The block is
                // cleared before placing it.
                if (fy > 0 && r > 15 && rnd.chance(0.7)) {
                    v.set((int) px, fy + 1, (int) pz, Pal.AIR);
                    v.chest((int) px, fy + 1, (int) pz, LOOT_GEODE,
                            Direction.from2DDataValue(rnd.nextInt(4)).get2DDataValue());
                }
                for (int i = 0; i < isl.cols; i++) { // moss on the basalt top
                    int x = isl.colX[i], z = isl.colZ[i];
                    int y = v.topSolid(x, z, hi, top - 4);
                    if (y > 0 && v.isAir(x, y + 1, z) && v.get(x, y, z) == Pal.BASALT
                            && n.fbm2(x * 0.08 + 12, z * 0.08 - 4, 3) > 0.05) {
                        v.set(x, y, z, Pal.MOSSY);
                    }
                }
                for (int i = 0; i < 2 + r / 8; i++) {
                    double b = rnd.next() * 6.283, d = rnd.next() * r * 0.6;
                    int tx = (int) Math.floor(cx + Math.cos(b) * d);
                    int tz = (int) Math.floor(cz + Math.sin(b) * d);
                    int ty = v.topSolid(tx, tz, hi, top - 4);
                    if (ty > 0 && v.isAir(tx, ty + 1, tz) && v.isAir(tx, ty + 3, tz)) {
                        Kit.treeDead(v, tx, ty, tz, rnd);
                    }
                }
                // There are r × 5 random probes in a box from top − 2 up r + 4 blocks. A glowcap
                // needs air, a solid block below, air above and a 50% roll.
                for (int i = 0; i < r * 5; i++) { // glowcaps on cave floors
                    int x = cx - r + rnd.nextInt(2 * r + 1);
                    int z = cz - r + rnd.nextInt(2 * r + 1);
                    int y = top - 2 + rnd.nextInt(r + 4);
                    if (v.isAir(x, y, z) && v.isCube(x, y - 1, z) && v.isAir(x, y + 1, z) && rnd.chance(0.5)) {
                        boolean roof = false; // really a cave patch, not a cliff ledge
                        // Requires solid within two to nine blocks overhead, which rejects
                        // open-sky ledges.
                        for (int k = 2; k < 10; k++) if (v.isCube(x, y + k, z)) { roof = true; break; }
                        if (roof) v.set(x, y, z, Pal.GLOWCAP);
                    }
                }
                Kit.plantCover(v, isl, rnd, 0.20);
                Kit.hang(v, isl, rnd, 0.10, 0.06, false);
                // The entry is {x, y, z, type}. When no floor was found it falls back to top + 2.
                // Lamplings use type 0.
                v.spawns.add(new int[]{(int) px, fy > 0 ? fy + 1 : top + 2, (int) pz + 2, 2});
            }
            default -> { // BARE: at most one tree in the middle
                // At most one tree, 55% of the time, at the exact centre column, split evenly
                // between pine and round.
                if (rnd.chance(0.55)) {
                    int ty = v.topSolid(cx, cz, hi, top - 4);
                    if (ty > 0) {
                        if (rnd.chance(0.5)) {
                            Kit.treePine(v, cx, ty, cz, rnd, rnd.chance(0.4) ? Pal.LEAVES_AMBER : Pal.LEAVES);
                        } else {
                            Kit.treeRound(v, cx, ty, cz, rnd,
                                    rnd.chance(0.4) ? Pal.LEAVES_AMBER : Pal.LEAVES, 0.8);
                        }
                    }
                }
                Kit.tidy(v, Pal.AIR);
                Kit.plantCover(v, isl, rnd, 0.30);
                Kit.hang(v, isl, rnd, 0.14, 0.20, true);
            }
        }
        return v;
    }

    /** Adds up to {@code count} lampling spawn points on open ground near the centre. */
    private static void lamplings(Vol v, int cx, int cz, int top, int r, Noise.Rng rnd, int count) {
        // count is only a number of attempts: each failed probe is dropped, so fewer spawns may
        // result.
        for (int i = 0; i < count; i++) {
            double a = rnd.next() * 6.283, d = rnd.next() * r * 0.55;
            int x = (int) Math.floor(cx + Math.cos(a) * d);
            int z = (int) Math.floor(cz + Math.sin(a) * d);
            // The scan spans top + 14 down to top − 6. Both cells above the ground must be open
            // for a spawn.
            int y = v.topSolid(x, z, top + 14, top - 6);
            if (y > 0 && v.isOpen(x, y + 1, z) && v.isOpen(x, y + 2, z)) {
                v.spawns.add(new int[]{x, y + 1, z, 0});
            }
        }
    }

    /**
     * Carves a pond near the centre, sculpts the ground around it down to the
     * water, and runs a channel from it over the nearest rim into a waterfall.
     */
    private static void pondAndFall(Vol v, Kit.Isl isl, int cx, int cz, int top, int r,
                                    Noise.Rng rnd) {
        double a = rnd.next() * 6.283;
        // The pond centre lies 0.2 r from the island centre, in a random direction.
        int px = (int) Math.round(cx + Math.cos(a) * r * 0.2);
        int pz = (int) Math.round(cz + Math.sin(a) * r * 0.2);
        int py = v.topSolid(px, pz, top + 12, top - 6);
        if (py < 0) return;
        py = Math.min(py, top + 1); // the pond never sits above top + 1
        // The radius is r/5 clamped to 3..5. For example, r = 22 gives 4, and r = 15 gives 3.
        int prad = Math.max(3, Math.min(5, r / 5));

        // The basin: the ground curls into the pond on every side.
        for (int dz = -prad - 4; dz <= prad + 4; dz++) for (int dx = -prad - 4; dx <= prad + 4; dx++) {
            double q = Math.hypot(dx, dz);
            if (q > prad + 4) continue;
            int x = px + dx, z = pz + dz;
            int t = v.topSolid(x, z, top + 14, top - 10);
            if (t < 0) continue;
            // Height blends from pond level at q ≤ prad + 0.5 back to the original ground at prad
            // + 4. Halfway, at prad + 2.25, the column sits midway between py and t. Excess is cut
            // to air, gaps are filled with loam, and the top becomes turf.
            int want = (int) Math.round(py + (t - py) * Noise.smoothstep(prad + 0.5, prad + 4, q));
            for (int y = want + 1; y <= t; y++) v.set(x, y, z, Pal.AIR);
            for (int y = t + 1; y <= want; y++) v.set(x, y, z, Pal.LOAM);
            v.set(x, want, z, Pal.TURF);
        }
        Kit.pond(v, px, pz, py, prad, 2.2, Pal.TURF, Pal.GRAVEL);

        // The channel: pick the axis direction with the shortest run to the edge
        // and cut a level bed that way.
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        // Probes are capped at 2 r (at most 80) and start at 999, so best is always set. Ties keep
        // the earlier direction.
        int best = -1, bestLen = 999;
        for (int i = 0; i < 4; i++) {
            int len = 0;
            while (len < r * 2 && v.topSolid(px + dirs[i][0] * (prad + len),
                    pz + dirs[i][1] * (prad + len), top + 12, top - 30) > 0) len++;
            if (len < bestLen) { bestLen = len; best = i; }
        }
        int dx = dirs[best][0], dz = dirs[best][1];
        // (ex, ez) is the first column along the chosen axis with no ground, just past the brink.
        int ex = px + dx * (prad + bestLen), ez = pz + dz * (prad + bestLen);
        // The bed is six columns wide (w −2..3), centred on the half-block at w = 0.5. It runs
        // from just inside the pond to the brink.
        for (int s = prad - 1; s <= prad + bestLen; s++) for (int w = -2; w <= 3; w++) {
            int x = px + dx * s + (dx == 0 ? w : 0), z = pz + dz * s + (dz == 0 ? w : 0);
            int t = v.topSolid(x, z, top + 12, top - 30);
            if (t < 0) continue;
            double edgeDist = Math.abs(w - 0.5);
            // the middle four columns sit at pond level, the outer ones rise toward the ground
            int want = edgeDist < 1.6 ? py
                    : Math.min(t, py + (int) Math.round((edgeDist - 1.5) * 1.2));
            for (int y = want + 1; y <= t; y++) v.set(x, y, z, Pal.AIR);   // cut
            // Fill is skipped on the last two steps so the bed is not built out over open air at
            // the edge.
            if (t < want && s < prad + bestLen - 1) {                     // and fill, except at the brink
                for (int y = t + 1; y <= want; y++) v.set(x, y, z, Pal.LOAM);
            }
            if (v.isCube(x, want, z)) v.set(x, want, z, Pal.TURF);
        }
        // Shifts the stream half a block across the channel so it follows the bed's centre line at
        // w = 0.5. The end is pulled back 0.2 from the brink.
        double ox = dx == 0 ? 0.5 : 0, oz = dz == 0 ? 0.5 : 0;
        Kit.stream(v, px + dx * (prad - 1) + 0.5 + ox, pz + dz * (prad - 1) + 0.5 + oz,
                ex + 0.5 + ox - dx * 0.2, ez + 0.5 + oz - dz * 0.2, py, Pal.TURF, true);
        Kit.fall(v, ex + dx, ez + dz, py, 22, dx, dz, 2);
    }

    /**
     * A marble plinth near the centre with one of three ruins on it — broken
     * walls, a ring of columns, or a broken tower — plus a chest, urns and a
     * lantern post.
     */
    private static void ruin(Vol v, Kit.Isl isl, int cx, int cz, int top, int r, Noise.Rng rnd) {
        // The plinth centre is within ±0.25 r of the island centre. y is its level, and every
        // plinth column is cut or filled to it.
        int rx = cx + (int) rnd.range(-r * 0.25, r * 0.25);
        int rz = cz + (int) rnd.range(-r * 0.25, r * 0.25);
        int y = v.topSolid(rx, rz, top + 12, top - 6);
        if (y < 0) return;
        // half is 3 or 4, so the plinth is 7 or 9 blocks square. Paving extends 2.5 beyond it.
        int half = 3 + rnd.nextInt(2);
        Kit.pave(v, rx, rz, half + 2.5, rnd, top + 12, 0.75); // paving around the plinth
        for (int dz = -half; dz <= half; dz++) for (int dx = -half; dx <= half; dx++) {
            int t = v.topSolid(rx + dx, rz + dz, top + 12, top - 8);
            if (t >= 0) {
                for (int yy = y + 1; yy <= t; yy++) v.set(rx + dx, yy, rz + dz, Pal.AIR);
                for (int yy = t + 1; yy <= y; yy++) v.set(rx + dx, yy, rz + dz, Pal.LOAM);
                v.set(rx + dx, y, rz + dz, rnd.chance(0.75) ? Pal.MARBLE : Kit.marbleMix(rnd));
            }
        }
        int variant = rnd.nextInt(3);
        if (variant == 0) { // three broken walls
            int wallH = 5 + rnd.nextInt(3);
            // The back wall runs along x at rz − half, and the returns run along z at rx ± half.
            // The +z side stays open.
            for (int k = 1; k <= wallH; k++) for (int d = -half; d <= half; d++)
                for (int side = 0; side < 3; side++) { // back + two returns, never the open front
                    int x = side == 0 ? rx + d : side == 1 ? rx - half : rx + half;
                    int z = side == 0 ? rz - half : rz + d;
                    // The (wallH − k) term grows toward the base, so walls survive low and crumble
                    // near the top. The top course depends on noise alone.
                    double broken = isl.n.n3(x * 0.4, k * 0.3, z * 0.4) * 4.0 + (wallH - k);
                    boolean window = k == 3 && Math.abs(d) % 3 == 1;
                    if (broken > 0.8 && !window) {
                        v.set(x, y + k, z, k == wallH ? Pal.GILDED : Kit.marbleMix(rnd));
                    }
                }
            for (int dz = -half; dz <= 0; dz++) for (int dx = -half; dx <= half; dx++) {
                // Slabs roof only the back half (dz ≤ 0), and only under columns where the back
                // wall reached full height.
                if (rnd.chance(0.7) && v.isCube(rx + dx, y + wallH, rz - half)) {
                    v.set(rx + dx, y + wallH + 1, rz + dz, Pal.BRICK_SLAB);
                }
            }
        } else if (variant == 1) { // a ring of eight columns, some broken off
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0;
                int x = rx + (int) Math.round(Math.cos(a) * half);
                int z = rz + (int) Math.round(Math.sin(a) * half);
                boolean whole = rnd.chance(0.4);
                // About 40% stand whole at height 6; the rest are stumps 1 to 4 tall.
                Kit.column(v, x, y + 1, z, whole ? 6 : 1 + rnd.nextInt(4), whole);
            }
        } else { // a short broken tower
            int th = 9 + rnd.nextInt(8);
            for (int k = 1; k <= th; k++) for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
                // Only the ring of the 5×5 square is built, leaving a 3×3 hollow inside.
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue; // shell only
                double broken = isl.n.n3((rx + dx) * 0.4, k * 0.25, (rz + dz) * 0.4) * 5.0 + (th - k);
                boolean window = (k % 5 == 3) && (dx == 0 || dz == 0);
                // The doorway is on the +z face, two blocks high. Windows open on the face
                // mid-lines at layers 3, 8, 13; gilded bands sit at every fifth layer.
                boolean door = k <= 2 && dx == 0 && dz == 2;
                if (broken > 1.2 && !window && !door) {
                    v.set(rx + dx, y + k, rz + dz, k % 5 == 0 ? Pal.GILDED : Kit.marbleMix(rnd));
                }
            }
        }
        // The chest is centred on the plinth. The cell is cleared first in case a column or slab
        // landed there.
        v.set(rx, y + 1, rz, Pal.AIR);
        v.chest(rx, y + 1, rz, LOOT_RUIN, Direction.from2DDataValue(rnd.nextInt(4)).get2DDataValue());
        for (int i = 0, urns = 2 + rnd.nextInt(3); i < urns; i++) { // urns strewn around the chest
            // nextInt(2·half − 1) shifted by −(half − 1) keeps urns inside the plinth edge. The
            // chest cell and occupied cells are skipped.
            int ux = rx + rnd.nextInt(2 * half - 1) - half + 1;
            int uz = rz + rnd.nextInt(2 * half - 1) - half + 1;
            if ((ux != rx || uz != rz) && v.isAir(ux, y + 1, uz)) v.set(ux, y + 1, uz, Pal.URN);
        }
        // Placed just outside the plinth's +x/+z corner.
        Kit.lanternPost(v, rx + half + 1, rz + half + 1, 3, top + 12);
    }

    /**
     * Squares its argument, used for the Gaussian bump distance.
     */
    private static double sq(double a) { return a * a; }
}
