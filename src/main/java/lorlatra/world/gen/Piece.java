package lorlatra.world.gen;

/**
 * One authored structure: its key, footprint and bounds, and a lazily built {@link Vol}.
 *
 * <p>The volume is built at most once on first use and kept until {@link #drop} is called.
 */
public abstract class Piece {

	/** The piece's unique key. */
	public final String key;

	/** The piece's name, or null for a piece created from explicit bounds. */
	public final String name;

	public final int cx;
	public final int cz;

	/** The design top of the piece. */
	public final int top;

	/** Footprint radius around the centre. */
	public final int radius;

	public final int x0;
	public final int z0;
	public final int x1;
	public final int z1;

	public final boolean hero;

	/** The built volume, built at most once until dropped. */
	private volatile Vol vol;

	protected Piece(String key, String name, int cx, int cz, int top, int radius, int margin, boolean hero) {
		this.key = key;
		this.name = name;
		this.cx = cx;
		this.cz = cz;
		this.top = top;
		this.radius = radius;
		// The bounds are inclusive and padded by margin on every side. For example, cx 100, radius
		// 20 and margin 4 give x0 76 and x1 124.
		this.x0 = cx - radius - margin;
		this.z0 = cz - radius - margin;
		this.x1 = cx + radius + margin;
		this.z1 = cz + radius + margin;
		this.hero = hero;
	}

	/** A piece whose bounds are given directly; centre and radius are derived from them. */
	protected Piece(String key, int x0, int z0, int x1, int z1, int top) {
		this.key = key;
		this.name = null;
		// Integer division truncates toward zero. For example, bounds -5..0 give a centre of -2.
		this.cx = (x0 + x1) / 2;
		this.cz = (z0 + z1) / 2;
		this.top = top;
		// This takes half of the larger span. For example, spans of 40 by 30 give 20.
		this.radius = Math.max(x1 - x0, z1 - z0) / 2;
		this.x0 = x0;
		this.z0 = z0;
		this.x1 = x1;
		this.z1 = z1;
		this.hero = true;
	}

	/** Whether the piece's bounds overlap the given chunk at all. */
	public boolean overlapsChunk(int chunkX, int chunkZ) {
		// Chunk -1 covers blocks -16..-1. The shift keeps negative chunks right where dividing
		// would not.
		int bx = chunkX << 4;
		int bz = chunkZ << 4;
		return x1 >= bx && x0 <= bx + 15 && z1 >= bz && z0 <= bz + 15;
	}

	/** Builds the piece's volume; called at most once until {@link #drop}. */
	protected abstract Vol build();

	public Vol vol() {
		// Double-checked locking on the volatile field runs build() once per drop. seal() runs
		// before the field is published, so no reader sees an unsealed volume.
		Vol v = vol;
		if (v == null) {
			synchronized (this) {
				v = vol;
				if (v == null) vol = v = build().seal();
			}
		}
		return v;
	}

	/** Whether the volume is currently built. */
	public boolean built() {
		return vol != null;
	}

	/**
	 * Forgets the built volume so the next {@link #vol} call builds it again.
	 */
	public void drop() {
		// This takes no lock. A caller that has already read the field keeps using the old volume.
		vol = null;
	}
}
