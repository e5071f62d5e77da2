package com.sf.flat.da;

/**
 * Screen metrics of the bound activity, cached by DAManager.bindActivity for the ad delegates:
 * sizes in pixels and in dp, and the density that converts one into the other.
 */
public class DAConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static float mDensity;

    /**
     * dp to pixels at the cached density, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        // 16 dp at density 2.75 gives 44 px. Before the density is set it is 0, and every result
        // is 0.
        return Math.round(dp * mDensity);
    }
}
