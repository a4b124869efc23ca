// Stand-in for librestreaming's BaseHardVideoFilter (me.lake.librestreaming): the camera's renderer can't be
// had here, so this is only the type the project passes around. Written from this project's calls (CameraController).
package me.lake.librestreaming.filter.hardvideofilter;

public class BaseHardVideoFilter {
}
