package lorlatra.whale;

import lorlatra.world.gen.Noise;

/**
 * Quell anatomy as voxel parts whose cells are flesh-kind bytes.
 *
 * Parts:
 *  - head    10x18x14  skull dome in the lower ten layers, crests above; the face looks to +x
 *  - neck     5x12x5   column tapering from 5x5 to 3x3, with a seam up one side
 *  - arm      3x21x3   limb; [0..8] full, [9..16] a plus, [17] full, [18..20] the claw
 *  - growth   20x12x20 mound on the back, each column set on the deck below it
 *  - saddle   5x4x3    seat with raised ends
 *
 * headExtra and armExtra hold per-cell scene flags (X_*).
 */
public final class QuellShape {
    // flesh kinds of the part cells
    public static final byte F1 = 32, F2 = 33, F3 = 34;
    public static final byte VEIN = 35, EYE = 36, FANG_DOWN = 38, MAW = 39;
    public static final byte CRY1 = 44, CRY2 = 45, ROOT = 46, SUCKER = 47, LIP = 48;
    public static final byte CLAW = 53, FANG_UP = 54, GREAT = 64;

    // scene flags
    public static final int X_NONE = 0, X_GREAT = 1, X_RING = 2, X_TIP = 3;

    // modelling geometry
    public static final int HEAD_X = 10, HEAD_Y = 18, HEAD_Z = 14;
    public static final int EYE_Y0 = 3, EYE_SIZE = 6;
    public static final int ARM_LEN = 21, NECK_LEN = 12;
    public static final int GROWTH_SIZE = 20, GROWTH_HEIGHT = 12, GROWTH_Y0 = GROWTH_HEIGHT;

    public final WhaleShape.Part head = new WhaleShape.Part(HEAD_X, HEAD_Y, HEAD_Z,
            5.0f, 0f, 7.0f);
    public final WhaleShape.Part neck;
    public final WhaleShape.Part arm;
    public final WhaleShape.Part growth;
    public final WhaleShape.Part saddle;

    // x + z*W + y*W*D
    public final byte[] headExtra = new byte[HEAD_X * HEAD_Y * HEAD_Z];
    // x + z*3 + y*9 — shares the arm's XZY grid
    public final byte[] armExtra;

    private static volatile QuellShape instance;

    public static QuellShape get() {
        QuellShape s = instance;
        if (s == null) {
            synchronized (QuellShape.class) {
                s = instance;
                if (s == null) {
                    // The field is volatile so a thread that reads a non-null instance sees it
                    // fully built. The local copy saves a second volatile read.
                    s = instance = new QuellShape();
                }
            }
        }
        return s;
    }

    // one of the three flesh kinds, picked by a salted cell hash
    private static byte flesh(int x, int y, int z, int salt) {
        // floorMod keeps the residue in 0..9 even for negative hashes. Residues 0-3 give F1, 4-6
        // give F2 and 7-9 give F3, so the split is about 40/30/30 percent.
        int r = Math.floorMod(Noise.hashInt(x, y, z, salt), 10);
        return r < 4 ? F1 : r < 7 ? F2 : F3;
    }

    private QuellShape() {
        // The head is created with its field, so buildHead can run first. The arm and armExtra
        // must exist before buildArm writes into both.
        buildHead();
        neck = buildNeck();
        arm = new WhaleShape.Part(3, ARM_LEN, 3, 1.5f, 0f, 1.5f);
        armExtra = new byte[3 * 3 * ARM_LEN];
        buildArm();
        growth = buildGrowth();
        saddle = buildSaddle();
    }

    private void mark(int x, int y, int z, int what) {
        headExtra[x + z * HEAD_X + y * HEAD_X * HEAD_Z] = (byte) what;
    }

    private int topOf(int x, int z) {
        for (int y = HEAD_Y - 1; y >= 0; y--) {
            if (head.get(x, y, z) != WhaleShape.NONE) return y;
        }
        return -1;
    }

    // a crest column on top of the head, the tip in CRY2
    private void spike(int x, int z, int tall) {
        // topOf reads the head as it is now, so a second spike on the same column stacks on the
        // first.
        int top = topOf(x, z);
        if (top < 0) return;
        // The spike stops below HEAD_Y, and a clipped spike gets no CRY2 tip. The dome tops out at
        // y 9, so the tallest spike, 8 high, reaches y 17 and fits.
        for (int k = 1; k <= tall && top + k < HEAD_Y; k++) {
            head.set(x, top + k, z, k == tall ? CRY2 : CRY1);
        }
    }

    private void buildHead() {
        WhaleShape.Part h = head;
        // the skull dome fills the lower ten layers; the crests grow above it
        for (int y = 0; y < 10; y++) {
            // The chin factor narrows the lower layers in z: 0.8 at y 0, 0.9 at y 2, and 1.0 from
            // y 4 up.
            double chin = 0.8 + 0.2 * Math.min(1.0, y / 4.0);
            for (int z = 0; z < HEAD_Z; z++) {
                for (int x = 0; x < HEAD_X; x++) {
                    double ex = (x + 0.5 - HEAD_X * 0.5) / (HEAD_X * 0.5);
                    // The dome spans ten layers, so y is normalised by 5 rather than by HEAD_Y.
                    double ey = (y + 0.5 - 5.0) / 5.0;
                    double ez = (z + 0.5 - HEAD_Z * 0.5) / (HEAD_Z * 0.5 * chin);
                    // superellipsoid: a boxy skull rather than a ball
                    if (Math.pow(Math.abs(ex), 2.6) + Math.pow(Math.abs(ey), 2.6)
                            + Math.pow(Math.abs(ez), 2.6) <= 1.0) {
                        byte c = flesh(x, y, z, 5);
                        // Layer y 0 is always ROOT. Above it, only cells with x below 7 can turn
                        // SUCKER (about 9%) or, failing that, VEIN (about 6%), so the three front
                        // layers stay plain.
                        if (y == 0) {
                            c = ROOT;      // the underside of the jaw
                        } else if (x < 7 && Math.floorMod(Noise.hashInt(x, y, z, 11), 100) < 9) {
                            c = SUCKER;
                        } else if (x < 7 && Math.floorMod(Noise.hashInt(x, y, z, 12), 100) < 6) {
                            c = VEIN;
                        }
                        h.set(x, y, z, c);
                    }
                }
            }
        }

        // foremost filled x per (y, z): the face the features are placed on
        int[][] front = new int[10][HEAD_Z];
        // front holds -1 for a row with no filled cell. It is indexed [y][z] and covers only the
        // dome layers.
        for (int y = 0; y < 10; y++) {
            for (int z = 0; z < HEAD_Z; z++) {
                front[y][z] = -1;
                for (int x = HEAD_X - 1; x >= 0; x--) {
                    if (h.get(x, y, z) != WhaleShape.NONE) {
                        front[y][z] = x;
                        break;
                    }
                }
            }
        }

        // z0 4 with EYE_SIZE 6 centres the eye across HEAD_Z 14, covering z 4..9 and y 3..8.
        int z0 = 4;

        // the great eye: a 6x6 block at the front face, filled up to the face
        for (int y = EYE_Y0; y < EYE_Y0 + EYE_SIZE; y++) {
            for (int z = z0; z < z0 + EYE_SIZE; z++) {
                int x = 9;
                // This fills from just behind the face up to x 9, so the eye sits flush at the
                // front even where the dome curves back. An empty row (-1) fills from x 0. With
                // front 7, cells 8 and 9 get F1 and cell 9 then becomes GREAT.
                for (int k = Math.max(0, front[y][z] + 1); k <= x; k++) h.set(k, y, z, F1);
                h.set(x, y, z, GREAT);
                mark(x, y, z, X_GREAT);
                front[y][z] = x;
            }
        }

        // eight ring eyes around it
        int[][] ring = {{9, 5}, {9, 8}, {8, 2}, {8, 11}, {5, 1}, {5, 12}, {3, 2}, {3, 11}};
        // Pairs are {y, z}. Each eye goes on the foremost cell of its row and is skipped where the
        // row is empty.
        for (int[] e : ring) {
            int x = front[e[0]][e[1]];
            if (x >= 0) {
                h.set(x, e[0], e[1], EYE);
                mark(x, e[0], e[1], X_RING);
            }
        }

        // the mouth: alternating fangs, downward on the upper row and upward on the lower
        for (int z = 2; z <= HEAD_Z - 3; z++) {
            for (int y = EYE_Y0 - 2; y <= EYE_Y0 - 1; y++) {
                int x = front[y][z];
                if (x < 0) continue;
                boolean fang = (y == EYE_Y0 - 1) ? (z % 2 == 0) : (z % 2 == 1);
                h.set(x, y, z, fang ? (y == EYE_Y0 - 1 ? FANG_DOWN : FANG_UP) : MAW);
            }
        }
        // the mouth corners: maw, no teeth
        for (int z : new int[]{1, HEAD_Z - 2}) {
            for (int y = EYE_Y0 - 1; y <= EYE_Y0; y++) {
                int x = front[y][z];
                if (x >= 0) h.set(x, y, z, MAW);
            }
        }

        // veins on the face, only where no eye was placed
        int[][] cracks = {{6, 2}, {6, HEAD_Z - 3}, {4, 3}, {4, HEAD_Z - 4},
                {7, 3}, {7, HEAD_Z - 4}, {9, 6}, {9, 7}};
        for (int[] c : cracks) {
            int x = front[c[0]][c[1]];
            // Cells flagged in headExtra hold the great or ring eyes, and a vein must not
            // overwrite them. Pairs are {y, z}.
            if (x >= 0 && headExtra[x + c[1] * HEAD_X + c[0] * HEAD_X * HEAD_Z] == 0) {
                h.set(x, c[0], c[1], VEIN);
            }
        }

        // great horns as 2x2 clusters of stepped spikes, then single lesser spikes
        int[][] great = {{3, 6, 8}, {5, 3, 6}, {5, 9, 6}, {1, 4, 5}, {1, 8, 5}};
        // Each entry is {x, z, tall}, and the cluster steps down by one per spike. For example,
        // {3, 6, 8} gives heights 8, 7, 6 and 5 at (3,6), (4,6), (3,7) and (4,7).
        for (int[] s : great) {
            spike(s[0], s[1], s[2]);
            spike(s[0] + 1, s[1], s[2] - 1);
            spike(s[0], s[1] + 1, s[2] - 2);
            spike(s[0] + 1, s[1] + 1, s[2] - 3);
        }
        int[][] lesser = {{7, 6, 4}, {7, 7, 3}, {4, 1, 4}, {4, HEAD_Z - 2, 4},
                {2, 2, 3}, {2, HEAD_Z - 3, 3}, {7, 2, 2}, {7, HEAD_Z - 3, 2},
                {8, 5, 2}, {8, 8, 2}, {0, 6, 3}, {0, 7, 4}, {3, HEAD_Z - 4, 3}, {3, 3, 3}};
        for (int[] s : lesser) {
            spike(s[0], s[1], s[2]);
        }
    }

    // the neck: a tapering column with a vein/sucker seam up one side
    private static WhaleShape.Part buildNeck() {
        WhaleShape.Part n = new WhaleShape.Part(5, NECK_LEN, 5, 2.5f, 0f, 2.5f);
        for (int s = 0; s < NECK_LEN; s++) {
            // r runs from 2.55 at s 0 to 1.55 at s 11. At 2.55 every cell except the four corners
            // (distance 2.83) is kept; at 1.55 only the 3x3 around the centre remains.
            double r = 2.55 - 1.0 * s / (NECK_LEN - 1); // 5x5 at the head to 3x3 at the far end
            for (int z = 0; z < 5; z++) {
                for (int x = 0; x < 5; x++) {
                    if (Math.hypot(x - 2.0, z - 2.0) > r) continue;
                    byte c = flesh(x, s, z, 21);
                    // The seam is the two +x cells of the centre row, alternating VEIN and SUCKER
                    // by layer. Layers 3, 7 and 11 also turn about a third of the other cells to
                    // ROOT.
                    if (x >= 3 && z == 2) {
                        c = (s % 2 == 0) ? VEIN : SUCKER; // the seam
                    } else if (s % 4 == 3 && Math.floorMod(Noise.hashInt(x, s, z, 23), 3) == 0) {
                        c = ROOT;
                    }
                    n.set(x, s, z, c);
                }
            }
        }
        return n;
    }

    // the arm: full segments, a plus-shaped stretch and a two-pronged claw
    private void buildArm() {
        WhaleShape.Part a = arm;
        for (int s = 0; s < ARM_LEN; s++) {
            for (int z = 0; z < 3; z++) {
                for (int x = 0; x < 3; x++) {
                    // A corner has both x and z off-centre. Layers 0..8 and 17 are full, layers
                    // 9..16 drop the corners, and layers 18..20 keep only (0,1) and (2,1), the two
                    // prongs.
                    boolean corner = x != 1 && z != 1;
                    boolean in;
                    if (s < 9) {
                        in = true;
                    } else if (s == 17) {
                        in = true;
                    } else if (s < 17) {
                        in = !corner;
                    } else {
                        in = z == 1 && x != 1;
                    }
                    if (!in) continue;
                    byte c = flesh(x, s, z, 31);
                    // Order matters here: CLAW beats everything, and the base eyes at s 17 beat
                    // the +x seam that would otherwise cover (2, 17, 1).
                    if (s >= 18) {
                        c = CLAW;
                    } else if (s == 17 && z == 1 && x != 1) {
                        c = EYE; // eyes at the claw's base, flagged X_TIP
                        // 3 is X_TIP. The index layout must match armExtra(x, y, z).
                        armExtra[x + z * 3 + s * 9] = X_TIP;
                    } else if (x == 2 && z == 1) {
                        c = (s % 2 == 0) ? VEIN : SUCKER;
                    } else if (x == 2) {
                        c = SUCKER;
                    }
                    a.set(x, s, z, c);
                }
            }
        }
    }

    // a mound on the back around local (8, 0): each column starts at the deck height below it,
    // the part's cells sitting GROWTH_Y0 below the deck level, and a few columns carry crests
    private static WhaleShape.Part buildGrowth() {
        WhaleShape shape = WhaleShape.get();
        // A fixed seed gives the same mound on every build.
        Noise n = new Noise(977);
        int h = GROWTH_HEIGHT, base = GROWTH_Y0;
        WhaleShape.Part g = new WhaleShape.Part(GROWTH_SIZE, h, GROWTH_SIZE, 2.0f, -base, 10.0f);
        for (int gz = 0; gz < GROWTH_SIZE; gz++) {
            for (int gx = 0; gx < GROWTH_SIZE; gx++) {
                // body-local centre of this column
                double lx = gx - GROWTH_SIZE / 2 + HEAD_X * 0.8f + 0.5;
                double lz = gz - GROWTH_SIZE / 2 + 0.5;
                float deck = shape.deckAt(lx, lz);
                // -999 means there is no deck under the column, and the column is left empty.
                if (deck == WhaleShape.NO_DECK) continue;

                double d = Math.hypot(lx - HEAD_X * 0.8f, lz);
                // height falls off with distance from the centre, noisy, with a raised core
                double lump = 3.7 - 0.66 * d
                        + n.fbm2(lx * 0.35, lz * 0.35, 2) * 1.5
                        + (d < 2.4 ? 1.6 : 0);
                int mh = d < 5.4 ? (int) Math.round(Math.max(0, lump)) : 0;

                // The cast truncates, so a deck of 14.7 with GROWTH_Y0 12 puts the first cell in
                // row 2.
                int base0 = (int) deck - GROWTH_Y0;
                for (int mk = 0; mk < mh; mk++) {
                    byte c = flesh(gx, mk, gz, 41);
                    int r = Math.floorMod(Noise.hashInt(gx, mk, gz, 43), 100);
                    if (r < 14) c = VEIN;
                    else if (r < 30) c = ROOT;
                    g.set(gx, base0 + mk, gz, c);
                }
                // crests on some columns of the outer ring
                if (d > 2.6 && d < 5.6
                        && Math.floorMod(Noise.hashInt(gx, gz, 7, 47), 100) < 11) {
                    int tall = 2 + Math.floorMod(Noise.hashInt(gx, gz, 9, 49), 4);
                    for (int k = 0; k < tall; k++) {
                        g.set(gx, base0 + mh + k, gz, k == tall - 1 ? CRY2 : CRY1);
                    }
                }
            }
        }
        return g;
    }

    // the saddle: a 5x3 seat with raised posts at both ends
    private static WhaleShape.Part buildSaddle() {
        WhaleShape.Part s = new WhaleShape.Part(5, 4, 3, 2.5f, 0f, 1.5f);
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 3; z++) {
                s.set(x, 0, z, x == 0 || x == 4 ? WhaleShape.SADDLE_WOOD : WhaleShape.SADDLE_CLOTH);
            }
        }
        // The x 0 end gets a full row at y 1 plus its centre at y 2; the x 4 end gets only its
        // centre, two high.
        s.set(0, 1, 0, WhaleShape.SADDLE_WOOD);
        s.set(0, 1, 1, WhaleShape.SADDLE_WOOD);
        s.set(0, 1, 2, WhaleShape.SADDLE_WOOD);
        s.set(0, 2, 1, WhaleShape.SADDLE_WOOD);
        s.set(4, 1, 1, WhaleShape.SADDLE_WOOD);
        s.set(4, 2, 1, WhaleShape.SADDLE_WOOD);
        return s;
    }

    // scene flag of a cell (X_*); 0 = none
    public int headExtra(int x, int y, int z) {
        // This uses the same layout as mark: x + z*10 + y*140.
        return headExtra[x + z * HEAD_X + y * HEAD_X * HEAD_Z];
    }

    public int armExtra(int x, int y, int z) {
        return armExtra[x + z * 3 + y * 9];
    }
}
