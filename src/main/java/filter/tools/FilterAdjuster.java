/*
 * Wraps one GPUImage filter and, on each adjust call, checks its type and writes a value placed
 * linearly between that type's fixed low and high ends.
 */
package filter.tools;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sets a filter's own parameter from a percent: 0 is the low end of the range that the filter
 * takes and 100 the high end. Filters of other types are left as they are.
 */
public class FilterAdjuster {
    private final GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int percent) {
        // The first matching type wins, so a subclass of one of these types is set as that type.
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 4f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
        } else if (filter instanceof GPUImageSepiaToneFilter) {
            ((GPUImageSepiaToneFilter) filter).setIntensity(range(percent, 0f, 1f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4f, 4f));
        }
    }

    private static float range(int percent, float start, float end) {
        // Percent 25 on brightness gives -1 + 2 * 25 / 100 = -0.5, and 50 on contrast gives 2.
        // Values outside 0 to 100 are not clamped and fall outside the range.
        return start + (end - start) * percent / 100f;
    }
}
