// Stand-in for Minecraft, which cannot be had here: only what this mod calls.
package net.minecraft.util;

/** Packed 0xAARRGGBB colours. */
public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    public static int color(int red, int green, int blue) {
        return color(255, red, green, blue);
    }

    public static int color(float alpha, int rgb) {
        return as8BitChannel(alpha) << 24 | rgb & 0xFFFFFF;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color(as8BitChannel(alpha), as8BitChannel(red), as8BitChannel(green), as8BitChannel(blue));
    }

    /** Blend in linear light: channels are decoded from sRGB, mixed, and encoded again. */
    public static int srgbLerp(float delta, int from, int to) {
        return color(Mth.lerpInt(delta, alpha(from), alpha(to)), srgbMix(delta, red(from), red(to)),
                srgbMix(delta, green(from), green(to)), srgbMix(delta, blue(from), blue(to)));
    }

    private static int srgbMix(float delta, int a, int b) {
        double la = toLinear(a / 255.0), lb = toLinear(b / 255.0);
        return clamp8((float) (fromLinear(la + delta * (lb - la)) * 255.0));
    }

    private static double toLinear(double c) {
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double fromLinear(double c) {
        return c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }

    public static int as8BitChannel(float value) {
        return Mth.floor(value * 255.0F);
    }

    private static int clamp8(float v) {
        return Mth.clamp(Math.round(v), 0, 255);
    }
}
