// Stand-in for MapColor: an id per named map colour.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(1);
    public static final MapColor SAND = new MapColor(2);
    public static final MapColor SNOW = new MapColor(8);
    public static final MapColor DIRT = new MapColor(10);
    public static final MapColor STONE = new MapColor(11);
    public static final MapColor WATER = new MapColor(12);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor QUARTZ = new MapColor(14);
    public static final MapColor COLOR_ORANGE = new MapColor(15);
    public static final MapColor COLOR_YELLOW = new MapColor(18);
    public static final MapColor COLOR_PINK = new MapColor(20);
    public static final MapColor COLOR_GRAY = new MapColor(21);
    public static final MapColor COLOR_CYAN = new MapColor(23);
    public static final MapColor COLOR_PURPLE = new MapColor(24);
    public static final MapColor COLOR_BLUE = new MapColor(25);
    public static final MapColor COLOR_BROWN = new MapColor(26);
    public static final MapColor COLOR_GREEN = new MapColor(27);
    public static final MapColor COLOR_RED = new MapColor(28);
    public static final MapColor COLOR_BLACK = new MapColor(29);
    public static final MapColor GOLD = new MapColor(30);
    public static final MapColor PLANT = new MapColor(7);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(37);
    public static final MapColor TERRACOTTA_RED = new MapColor(50);

    public final int id;

    private MapColor(int id) { this.id = id; }
}
