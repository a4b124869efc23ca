// Stand-in for librestreaming's StreamAVOption: the camera options the project sets. Written from this
// project's calls (SuperCameraActivity, StoryboardCameraActivity).
package me.lake.librestreaming.ws;

public class StreamAVOption {
    public int previewWidth;
    public int previewHeight;
    public int videoBitrate;
    public int videoFramerate;
}
