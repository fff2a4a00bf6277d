package filter.tools;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

// TODO(issue 7)
public class FilterAdjuster {
    public FilterAdjuster(GPUImageFilter filter) {
    }

    public void adjust(int percent) {
    }
}
