/*
 * Checks the effect factory under Robolectric without rendering anything. The first test maps each
 * FilterType constant to the exact GPUImage filter class that createFilter must return. The same
 * map also serves as a completeness check against the enum. The second test builds contrast
 * filters from bar levels and reads the private strength field by reflection.
 */
package com.fenrolia.cakeanniversary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fenrolia.cakeanniversary.FilterTools.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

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
 * The rules of the editors' effects: GPUImage itself renders through EGL, which Robolectric
 * lacks, so the factory's choices are checked here and the rendering is left to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterToolsTest {
    /**
     * Application context that Robolectric builds for each test. It is passed to every factory
     * call, and the lookup filter it produces already carries a bitmap when it is returned.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachEffectGivesItsFilter() {
        // Map.ofEntries throws IllegalArgumentException on a repeated key, so listing one
        // FilterType twice fails the test before any assertion runs.
        Map<FilterType, Class<? extends GPUImageFilter>> filters = Map.ofEntries(
                Map.entry(FilterType.LOOKUP_AMATORKA, GPUImageLookupFilter.class),
                Map.entry(FilterType.COLOR_BALANCE, GPUImageColorBalanceFilter.class),
                Map.entry(FilterType.CONTRAST, GPUImageContrastFilter.class),
                Map.entry(FilterType.EMBOSS, GPUImageEmbossFilter.class),
                Map.entry(FilterType.EXPOSURE, GPUImageExposureFilter.class),
                Map.entry(FilterType.FALSE_COLOR, GPUImageFalseColorFilter.class),
                Map.entry(FilterType.GAMMA, GPUImageGammaFilter.class),
                Map.entry(FilterType.HAZE, GPUImageHazeFilter.class),
                Map.entry(FilterType.LEVELS_FILTER_MIN, GPUImageLevelsFilter.class),
                Map.entry(FilterType.HUE, GPUImageHueFilter.class),
                Map.entry(FilterType.KUWAHARA, GPUImageKuwaharaFilter.class),
                Map.entry(FilterType.MONOCHROME, GPUImageMonochromeFilter.class),
                Map.entry(FilterType.POSTERIZE, GPUImagePosterizeFilter.class),
                Map.entry(FilterType.SATURATION, GPUImageSaturationFilter.class),
                Map.entry(FilterType.SEPIA, GPUImageSepiaToneFilter.class),
                Map.entry(FilterType.SHARPEN, GPUImageSharpenFilter.class),
                Map.entry(FilterType.TONE_CURVE, GPUImageToneCurveFilter.class),
                Map.entry(FilterType.VIGNETTE, GPUImageVignetteFilter.class));
        // The keys are unique and the size must equal the number of enum constants, so every
        // FilterType has an expected class here. Adding a constant without adding an entry fails
        // at this line.
        assertEquals(FilterType.values().length, filters.size());
        // Comparing getClass exactly means that a subclass of the expected filter also fails. The
        // constant's name is the assertion message, so the failing effect is named in the report.
        filters.forEach((type, filter) -> assertEquals(type.name(), filter, FilterTools.createFilter(context, type).getClass()));
        // The cast holds because the line above already checked the class for LOOKUP_AMATORKA. The
        // assertion shows the factory attaches the lookup image itself rather than leaving it to
        // the caller.
        assertNotNull(((GPUImageLookupFilter) FilterTools.createFilter(context, FilterType.LOOKUP_AMATORKA)).getBitmap());
    }

    /**
     * The three points fit strength = 1 + 3 × level / 100: 0 gives 1.0, 50 gives 1 + 1.5 = 2.5,
     * and 100 gives 4.0. A delta of 0 demands exact float equality.
     */
    @Test
    public void theContrastBarsLevelRunsFromThePhotoAsItIsToTheStrongestContrast() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library's field is renamed, which
        // fails this test rather than silently passing.
        Field contrast = GPUImageContrastFilter.class.getDeclaredField("contrast");
        // setAccessible lets reflection read the field whatever its access modifier is.
        contrast.setAccessible(true);
        assertEquals(1.0f, contrast.getFloat(FilterTools.createFilterWithValue(context, FilterType.CONTRAST, 0)), 0);
        assertEquals(2.5f, contrast.getFloat(FilterTools.createFilterWithValue(context, FilterType.CONTRAST, 50)), 0);
        assertEquals(4.0f, contrast.getFloat(FilterTools.createFilterWithValue(context, FilterType.CONTRAST, 100)), 0);
    }
}
