package lorlatra.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Fixed positions of Lorlatra's landmarks and the islands' extents.
 */
public final class LorlatraLayout {
    public static final int CLOUD_TOP = 26;
    public static final int CLOUD_CATCH = 12;
    public static final float ARRIVAL_YAW = 90.0F;

    private LorlatraLayout() {}

    /** Where arriving players are placed. */
    public static Vec3 arrivalPoint() {
        return new Vec3(2.5, 97, 0);
    }

    /** The landing gate beside the arrival point. */
    public static BlockPos landingGate() {
        return new BlockPos(4, 97, 0);
    }

    /** The dais. */
    public static BlockPos dais() {
        return new BlockPos(-359, 226, -160);
    }

    /** Which island a horizontal position lies over, or null if none. */
    public static String islandAt(double x, double z) {
        // Checked in order, so where areas overlap the earlier island wins. The meadow is an
        // ellipse with radii 50 and 42, centred on (-78, 14).
        if (Math.hypot(x - 0, z - 0) < 22) return "landing";
        if (Math.hypot((x + 78) / 50.0, (z - 14) / 42.0) < 1) return "meadow";
        if (Math.hypot(x + 176, z + 18) < 44) return "terraces";
        if (Math.hypot(x + 262, z - 44) < 42) return "hollow";
        if (Math.hypot(x + 334, z + 44) < 38) return "tallwater";
        if (Math.hypot(x + 322, z + 160) < 44) return "highmost";
        return null;
    }

}
