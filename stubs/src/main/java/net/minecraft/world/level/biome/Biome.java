// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.world.level.biome;

/** A biome's climate and colours. */
public final class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;
    private final int waterColor;
    private final int foliageColor;

    public Biome(float temperature, boolean hasPrecipitation, int waterColor, int foliageColor) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
        this.waterColor = waterColor;
        this.foliageColor = foliageColor;
    }

    public float getBaseTemperature() { return temperature; }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    public int getWaterColor() { return waterColor; }

    /**
     * Fixed per biome here; Minecraft uses an override or samples the foliage colormap by climate.
     */
    public int getFoliageColor() { return foliageColor; }
}
