// Stand-in for MapColor: the named map colours the mod gives its blocks.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor GRASS = new MapColor();
    public static final MapColor SAND = new MapColor();
    public static final MapColor SNOW = new MapColor();
    public static final MapColor DIRT = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor WATER = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor QUARTZ = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor COLOR_YELLOW = new MapColor();
    public static final MapColor COLOR_PINK = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_CYAN = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_BROWN = new MapColor();
    public static final MapColor COLOR_GREEN = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor GOLD = new MapColor();
    public static final MapColor PLANT = new MapColor();
    public static final MapColor TERRACOTTA_ORANGE = new MapColor();
    public static final MapColor TERRACOTTA_RED = new MapColor();

    /**
     * Carries no id or colour, whereas each of Minecraft's map colours holds an id and an RGB
     * value.
     */
    private MapColor() { }
}
