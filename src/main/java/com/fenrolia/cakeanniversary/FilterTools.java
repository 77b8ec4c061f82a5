/*
 * Maps each effect button to a new GPUImage filter set to a fixed, visible strength. Contrast
 * alone also takes a level from a 0 to 100 bar and turns it into GPUImage's contrast value. Each
 * call builds a new filter, so a filter can be set up without touching one already in use.
 */
package com.fenrolia.cakeanniversary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.fenrolia.anniversarycakephotoframes.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The GPUImage filters behind the editors' effect buttons and their contrast bar.
 */
public class FilterTools {

    /**
     * The editors build their buttons from these constants; createFilter matches every constant
     * but VIGNETTE by name.
     */
    public enum FilterType {
        LOOKUP_AMATORKA, COLOR_BALANCE, CONTRAST, EMBOSS, EXPOSURE, FALSE_COLOR, GAMMA, HAZE,
        LEVELS_FILTER_MIN, HUE, KUWAHARA, MONOCHROME, POSTERIZE, SATURATION, SEPIA, SHARPEN,
        TONE_CURVE, VIGNETTE
    }

    /**
     * The effect of one button, at a strength that shows.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        // Switching on a null type throws a NullPointerException.
        switch (type) {
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The lookup image is decoded again from resources on each call.
                lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookup;
            case COLOR_BALANCE:
                GPUImageColorBalanceFilter balance = new GPUImageColorBalanceFilter();
                // Shifts the midtones of red, green and blue by +0.2, 0 and -0.2, warming the
                // photo.
                balance.setMidtones(new float[]{0.2f, 0.0f, -0.2f});
                return balance;
            case CONTRAST:
                // 1.0 leaves the photo unchanged; 2.0 doubles the contrast.
                return new GPUImageContrastFilter(2.0f);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case EXPOSURE:
                // 0 leaves the exposure unchanged; 1.0 brightens the photo.
                return new GPUImageExposureFilter(1.0f);
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case GAMMA:
                // 1.0 leaves the photo unchanged.
                return new GPUImageGammaFilter(2.0f);
            case HAZE:
                return new GPUImageHazeFilter();
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // The minimum, middle and maximum levels are 0, 3 and 1 for all three colour
                // channels together.
                levels.setMin(0.0f, 3.0f, 1.0f);
                return levels;
            case HUE:
                // Turns every hue by 90 degrees around the colour wheel.
                return new GPUImageHueFilter(90.0f);
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case SATURATION:
                // 1.0 keeps the colours as they are; 2.0 doubles their saturation.
                return new GPUImageSaturationFilter(2.0f);
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case SHARPEN:
                // 0 leaves the photo unsharpened.
                return new GPUImageSharpenFilter(2.0f);
            case TONE_CURVE:
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                // The ends stay fixed while the middle grey rises from 0.5 to 0.65, brightening
                // the midtones.
                curve.setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0.0f, 0.0f), new PointF(0.5f, 0.65f), new PointF(1.0f, 1.0f)});
                return curve;
            // Any constant with no case of its own lands here.
            default: // VIGNETTE
                return new GPUImageVignetteFilter();
        }
    }

    /**
     * The filter at the level of a bar that runs from 0 to 100. Contrast maps 0 onto the photo
     * unchanged (1.0) and 100 onto GPUImage's strongest contrast (4.0); the other effects have no
     * level and come as createFilter gives them.
     */
    public static GPUImageFilter createFilterWithValue(Context context, FilterType type, float value) {
        if (type == FilterType.CONTRAST) {
            // The bar is not clamped: 50 gives 1 + 150 / 100 = 2.5, and 0 gives 1.0.
            return new GPUImageContrastFilter(1.0f + 3.0f * value / 100);
        }
        return createFilter(context, type);
    }
}
