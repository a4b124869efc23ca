// Stand-in for librestreaming's GPUImageCompatibleFilter: wraps a GPUImageFilter as a camera filter; a plain
// holder here (no renderer runs). Written from this project's calls (CameraController, StoryboardCameraController).
package me.lake.librestreaming.ws.filter.hardfilter.extra;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class GPUImageCompatibleFilter<T extends GPUImageFilter> extends BaseHardVideoFilter {
    private final T gpuImageFilter;

    public GPUImageCompatibleFilter(T gpuImageFilter) {
        this.gpuImageFilter = gpuImageFilter;
    }
}
