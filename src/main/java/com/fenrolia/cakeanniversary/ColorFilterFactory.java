package com.fenrolia.cakeanniversary;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The colour filter behind the editors' brightness bar.
 */
public class ColorFilterFactory {

    /**
     * Adds value to the red, green and blue of every pixel and leaves alpha as it is, so 0 shows
     * the photo unchanged and the bar's maximum brightens it most.
     */
    public static ColorMatrixColorFilter getBrightnessFilter(int value) {
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0}));
    }
}
