// Stand-in for librestreaming's GPUImageBeautyFilter: a plain GPUImageFilter (no renderer runs here).
// Written from this project's calls (CameraController, StoryboardCameraController).
package me.lake.librestreaming.ws.filter.hardfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageBeautyFilter extends GPUImageFilter {
}
