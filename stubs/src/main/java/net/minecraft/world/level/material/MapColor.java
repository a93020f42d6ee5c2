// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.material;

/** The colours a block shows on maps, by their vanilla ids. */
public class MapColor {
    private static final MapColor[] MATERIAL_COLORS = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor QUARTZ = new MapColor(14, 0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor DIAMOND = new MapColor(31, 0x5CDBD5);
    public static final MapColor LAPIS = new MapColor(32, 0x4A80FF);
    public static final MapColor EMERALD = new MapColor(33, 0x00D93A);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(36, 0xD1B1A1);
    public static final MapColor WARPED_WART_BLOCK = new MapColor(56, 0x14B485);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);
    public static final MapColor RAW_IRON = new MapColor(60, 0xD8AF93);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        MATERIAL_COLORS[id] = this;
    }

    public static MapColor byId(int id) {
        // Out-of-range ids give NONE here; Minecraft's byId throws for them.
        MapColor color = id >= 0 && id < 64 ? MATERIAL_COLORS[id] : null;
        return color != null ? color : NONE;
    }

    /** The colour in ARGB, shaded. NONE is transparent. */
    public int calculateARGBColor(Brightness brightness) {
        if (this == NONE) return 0;
        int r = (col >> 16 & 0xFF) * brightness.modifier / 255;
        int g = (col >> 8 & 0xFF) * brightness.modifier / 255;
        int b = (col & 0xFF) * brightness.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id & 3);
    }

    public static int getColorFromPackedId(int packed) {
        // Minecraft masks the packed value to 0..255 first; here a sign-extended byte stays
        // negative: DEEPSLATE at LOW packs to byte -20, -20 >> 2 is -5, and NONE comes back.
        return byId(packed >> 2).calculateARGBColor(Brightness.byId(packed & 3));
    }

    public enum Brightness {
        LOW(0, 180),
        NORMAL(1, 220),
        HIGH(2, 255),
        LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        public static Brightness byId(int id) {
            // Masks to 0..3 where Minecraft checks the range and throws.
            return values()[id & 3];
        }
    }
}
