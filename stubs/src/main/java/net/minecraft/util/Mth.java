// Stand-in for the host's math helpers (float trig, clamp, lerp, angle wrap).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos are used here, while the game's Mth.sin and Mth.cos read a
     * precomputed table, so results differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int floor(double v) { return (int) Math.floor(v); }
    /** Wraps to [-180, 180). */
    public static float wrapDegrees(float deg) {
        float w = deg % 360f;
        if (w >= 180f) w -= 360f;
        if (w < -180f) w += 360f;
        return w;
    }
}
