// Stand-in for librestreaming's HardVideoGroupFilter: a plain holder of the filters it groups, in order.
// Written from this project's calls (CameraController).
package me.lake.librestreaming.filter.hardvideofilter;

import java.util.ArrayList;
import java.util.List;

public class HardVideoGroupFilter extends BaseHardVideoFilter {
    // A copy: the caller keeps changing its own list afterwards.
    private final List<BaseHardVideoFilter> filters;

    public HardVideoGroupFilter(List<BaseHardVideoFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }
}
