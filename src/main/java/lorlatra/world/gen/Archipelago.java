package lorlatra.world.gen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The archipelago for one world seed: hero islands plus procedural wild islands, all derived
 * from the seed. Wild islands are generated per 96-block cell on demand and cached.
 */
public final class Archipelago {

    /**
     * Only one archipelago is cached at a time; a request for a different world seed replaces it,
     * and its cell and volume caches go with it.
     */
    private static volatile Archipelago current;

    public final long worldSeed;
    public final int seed;
    public final List<Piece> heroes;
    private final Noise region;          // region noise handed to wild-island generation
    private final Map<Long, List<Piece>> cells = new ConcurrentHashMap<>();
    /**
     * Access-ordered, so iteration starts at the least recently used piece. LinkedHashMap is not
     * thread-safe, which is why every use below locks on it.
     */
    private final LinkedHashMap<Piece, Boolean> builtWild = new LinkedHashMap<>(64, 0.75f, true);
    private static final int MAX_BUILT_WILD = 72;   // bounds how many wild volumes stay built

    private Archipelago(long worldSeed) {
        this.worldSeed = worldSeed;
        // The cast binds before the multiply: the high and low halves of the seed are XOR-folded
        // into 32 bits, then scaled with int wrap-around. A world seed of 0 gives 20261128.
        this.seed = (int) (worldSeed ^ (worldSeed >>> 32)) * 31 + 20261128;
        this.heroes = List.copyOf(HeroIslands.create(seed));
        this.region = new Noise(seed + 900);
    }

    /** Lazily create (or reuse) the archipelago for a world seed. Cheap: islands build on demand. */
    public static Archipelago get(long worldSeed) {
        // Double-checked locking. The field must stay volatile so a thread that skips the lock
        // sees a fully built instance.
        Archipelago a = current;
        if (a == null || a.worldSeed != worldSeed) {
            synchronized (Archipelago.class) {
                a = current;
                if (a == null || a.worldSeed != worldSeed) {
                    a = new Archipelago(worldSeed);
                    current = a;
                }
            }
        }
        return a;
    }

    private List<Piece> cell(int cx, int cz) {
        // Bit-pack the signed cell coords into one key.
        long key = ((long) cx << 32) ^ (cz & 0xffffffffL);
        // Each cell is generated at most once per archipelago. The list is stored as an immutable
        // copy because it is shared across generation threads.
        return cells.computeIfAbsent(key,
                k -> List.copyOf(WildIslands.cell(seed, cx, cz, region, heroes)));
    }

    /** Pieces whose bounding box overlaps a chunk. */
    public List<Piece> piecesForChunk(int chunkX, int chunkZ) {
        List<Piece> out = new ArrayList<>();
        for (Piece h : heroes) if (h.overlapsChunk(chunkX, chunkZ)) out.add(h);
        int minX = chunkX << 4, minZ = chunkZ << 4;
        // Scans every cell within 64 blocks west/north and 79 blocks (15 + 64) east/south of the
        // chunk's minimum corner. For chunk 0 this is cells -1..0.
        int reach = 64, margin = 15 + reach; // blocks a piece can extend into this chunk
        int c0x = Math.floorDiv(minX - reach, WildIslands.CELL);
        int c1x = Math.floorDiv(minX + margin, WildIslands.CELL);
        int c0z = Math.floorDiv(minZ - reach, WildIslands.CELL);
        int c1z = Math.floorDiv(minZ + margin, WildIslands.CELL);
        for (int cz = c0z; cz <= c1z; cz++)
            for (int cx = c0x; cx <= c1x; cx++)
                for (Piece w : cell(cx, cz))
                    if (w.overlapsChunk(chunkX, chunkZ)) out.add(w);
        return out;
    }

    /** Wild islands whose centre lies within a radius of a world position. cx/cz are world coords. */
    public List<Piece> wildNear(double x, double z, double range) {
        List<Piece> out = new ArrayList<>();
        // The cell range covers a square around the position; the hypot test below trims it to a
        // circle.
        int c0x = Math.floorDiv((int) Math.floor(x - range), WildIslands.CELL);
        int c1x = Math.floorDiv((int) Math.floor(x + range), WildIslands.CELL);
        int c0z = Math.floorDiv((int) Math.floor(z - range), WildIslands.CELL);
        int c1z = Math.floorDiv((int) Math.floor(z + range), WildIslands.CELL);
        for (int cz = c0z; cz <= c1z; cz++)
            for (int cx = c0x; cx <= c1x; cx++)
                for (Piece p : cell(cx, cz))
                    if (Math.hypot(p.cx - x, p.cz - z) <= range) out.add(p);
        return out;
    }

    /** Build (and cache) a piece's voxel volume; wild islands are LRU-bounded so memory can't grow unbounded. */
    public Vol volOf(Piece p) {
        // The volume is built before the LRU bookkeeping, so a failed build never enters
        // builtWild.
        Vol v = p.vol();
        if (!p.hero) {
            List<Piece> evict = null;
            synchronized (builtWild) {
                builtWild.put(p, Boolean.TRUE);
                if (builtWild.size() > MAX_BUILT_WILD) {
                    evict = new ArrayList<>();
                    Iterator<Piece> it = builtWild.keySet().iterator();
                    // Drops least recently used entries until the count is back at MAX_BUILT_WILD.
                    while (builtWild.size() > MAX_BUILT_WILD && it.hasNext()) {
                        evict.add(it.next());
                        it.remove();
                    }
                }
            }
            // Dropping happens outside the lock to keep it short. The piece being returned is
            // never dropped.
            if (evict != null) for (Piece e : evict) if (e != p) e.drop();
        }
        return v;
    }

    public Piece hero(String key) {
        for (Piece h : heroes) if (h.key.equals(key)) return h;
        // Returns null when no hero has this key.
        return null;
    }
}
