package lorlatra.world.gen;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of blocks stored as {@link Pal} byte ids, with extra anchors for chests, marks, falls and
 * spawns.
 *
 * <p>Writes and reads outside the bounds are dropped or read as air rather than clamped.
 * {@link #seal} indexes each column's vertical extent.
 */
public final class Vol {

	public final int x0;
	public final int y0;
	public final int z0;
	public final int sx;
	public final int sy;
	public final int sz;
	private final byte[] d;

	/** Things the palette can't say. Positions are absolute. */
	public final List<Special> specials = new ArrayList<>();

	public final List<int[]> falls = new ArrayList<>();

	public final List<int[]> spawns = new ArrayList<>();

	/**
	 * Relative heights fit in a short because sy is at most 316.
	 */
	private short[] colMin;  // the column's lowest non-air cell, relative to y0 (32767 = none)
	private short[] colMax;  // the column's highest non-air cell (-1 = none)

	/**
	 * Set only by seal(). It stays 0 until then.
	 */
	public int count;

	/** An anchor at a position: a chest with its loot table and facing, or a named mark. */
	public record Special(int x, int y, int z, Kind kind, String arg, int facing) {
	}

	public enum Kind { CHEST, MARK }

	public Vol(int x0, int y0, int z0, int x1, int y1, int z1) {
		this.x0 = x0;
		// Heights are clamped to 1..316. Writes outside that range fall outside the box and are
		// dropped.
		this.y0 = Math.max(1, y0);
		this.z0 = z0;
		this.sx = x1 - x0 + 1;
		this.sy = Math.min(316, y1) - this.y0 + 1;
		this.sz = z1 - z0 + 1;
		// If y1 is below the clamped y0, sy is zero or negative. A negative size makes the array
		// allocation throw.
		this.d = new byte[sx * sy * sz];
	}

	public boolean in(int x, int y, int z) {
		return x >= x0 && y >= y0 && z >= z0 && x < x0 + sx && y < y0 + sy && z < z0 + sz;
	}

	private int idx(int x, int y, int z) {
		// The layout is y-major, then z, then x. For example, with sx 10 and sz 8, the cell (x0+3,
		// y0+2, z0+1) sits at (2*8+1)*10+3 = 173.
		return ((y - y0) * sz + (z - z0)) * sx + (x - x0);
	}

	/** Out-of-range writes are dropped, not clamped. */
	public void set(int x, int y, int z, byte id) {
		if (in(x, y, z)) d[idx(x, y, z)] = id;
	}

	/** Out-of-range reads are air. */
	public byte get(int x, int y, int z) {
		return in(x, y, z) ? d[idx(x, y, z)] : Pal.AIR;
	}

	public boolean isCube(int x, int y, int z) {
		return Pal.isCube(get(x, y, z));
	}

	public boolean isAir(int x, int y, int z) {
		return get(x, y, z) == Pal.AIR;
	}

	/** True for air or soft cover. */
	public boolean isOpen(int x, int y, int z) {
		byte b = get(x, y, z);
		return b == Pal.AIR || Pal.isSoft(b);
	}

	/** The highest cube at {@code (x, z)} in {@code [yTo, yFrom]}, or −1. */
	public int topSolid(int x, int z, int yFrom, int yTo) {
		// The loop range is clipped to the volume so that no read falls outside it.
		for (int y = Math.min(yFrom, y0 + sy - 1); y >= Math.max(yTo, y0); y--) {
			if (isCube(x, y, z)) return y;
		}
		return -1;
	}

	/** The highest cube anywhere in the column, or −1. */
	public int topSolid(int x, int z) {
		return topSolid(x, z, y0 + sy - 1, y0);
	}

	public int x1() {
		return x0 + sx - 1;
	}

	public int y1() {
		return y0 + sy - 1;
	}

	public int z1() {
		return z0 + sz - 1;
	}

	public void chest(int x, int y, int z, String lootTable, int facing) {
		specials.add(new Special(x, y, z, Kind.CHEST, lootTable, facing));
	}

	public void mark(int x, int y, int z, String what) {
		specials.add(new Special(x, y, z, Kind.MARK, what, 0));
	}

	/** Indexes every column's vertical extent and counts non-air cells. */
	public Vol seal() {
		colMin = new short[sx * sz];
		colMax = new short[sx * sz];
		int n = 0;
		for (int z = 0; z < sz; z++) {
			for (int x = 0; x < sx; x++) {
				int lo = Short.MAX_VALUE;
				int hi = -1;
				for (int y = 0; y < sy; y++) {
					// Zero is AIR's palette id, so any non-zero cell counts as filled.
					if (d[(y * sz + z) * sx + x] != 0) {
						if (lo == Short.MAX_VALUE) {
							lo = y;
						}
						hi = y;
						n++;
					}
				}
				// The short cast loses nothing, since lo is at most 315 or is the none marker.
				colMin[z * sx + x] = (short) lo;
				colMax[z * sx + x] = (short) hi;
			}
		}
		this.count = n;
		return this;
	}

	/** The column's lowest non-air cell in absolute y, or {@link Integer#MAX_VALUE} — seal()'d volumes only. */
	public int colLo(int x, int z) {
		// There is no bounds check. x and z must lie inside the box, and seal() must have run, or
		// colMin is still null.
		short v = colMin[(z - z0) * sx + (x - x0)];
		return v == Short.MAX_VALUE ? Integer.MAX_VALUE : v + y0;
	}

	/** The column's highest non-air cell in absolute y, or {@link Integer#MIN_VALUE} — seal()'d volumes only. */
	public int colHi(int x, int z) {
		short v = colMax[(z - z0) * sx + (x - x0)];
		return v < 0 ? Integer.MIN_VALUE : v + y0;
	}

	/** Raw read with no bounds check — for hot loops that have clamped {@code x,y,z} themselves. */
	public byte raw(int x, int y, int z) {
		// An out-of-range coordinate may not throw. One step past x1 lands on the next z row's
		// first cell.
		return d[idx(x, y, z)];
	}
}
