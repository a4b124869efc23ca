// Stand-in for librestreaming's StreamLiveCameraView: the phone's camera and encoder can't be had here, so this
// view stands for them. When recording stops it writes a clip of the recorded length at the asked size (scaled
// down to a short side of 240) to the asked path with Debian's ffmpeg, from a plain coloured picture (one colour
// per camera side) and silence; the length is SystemClock.elapsedRealtime() between start and stop (at least
// 1 s; under Robolectric that is the test's clock). Written from this project's calls (CameraController, StoryboardCameraController,
// SuperCameraActivity, StoryboardCameraActivity).
package me.lake.librestreaming.ws;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Locale;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class StreamLiveCameraView extends FrameLayout {
    private boolean isRecord;
    private boolean frontCamera;
    private boolean flashOn;
    private BaseHardVideoFilter hardVideoFilter;
    private String recordPath;
    private int recordWidth;
    private int recordHeight;
    private long recordStart;

    public StreamLiveCameraView(Context context) {
        super(context);
    }

    public StreamLiveCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, StreamAVOption avOption) {
        // 预览画面的替身
        setBackgroundColor(Color.DKGRAY);
    }

    public void destroy() {
        isRecord = false;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void startRecord(String path, int width, int height) {
        recordPath = path;
        recordWidth = width;
        recordHeight = height;
        recordStart = SystemClock.elapsedRealtime();
        isRecord = true;
    }

    public String stopRecord() {
        isRecord = false;
        double secs = Math.max(1000, SystemClock.elapsedRealtime() - recordStart) / 1000.0;
        double scale = Math.min(1.0, 240.0 / Math.max(1, Math.min(recordWidth, recordHeight)));
        int w = Math.max(2, (int) Math.round(recordWidth * scale / 2) * 2);
        int h = Math.max(2, (int) Math.round(recordHeight * scale / 2) * 2);
        File parent = new File(recordPath).getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                    "-f", "lavfi", "-i", "color=c=" + (frontCamera ? "seagreen" : "steelblue") + ":s=" + w + "x" + h + ":r=25",
                    "-f", "lavfi", "-i", "anullsrc", "-t", String.format(Locale.US, "%.3f", secs),
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast", "-c:a", "aac", "-shortest", recordPath)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) Log.w("StreamLiveCameraView", "ffmpeg failed for " + recordPath);
        } catch (Exception e) {
            Log.w("StreamLiveCameraView", "ffmpeg failed for " + recordPath, e);
        }
        return recordPath;
    }

    public void swapCamera() {
        frontCamera = !frontCamera;
    }

    public void toggleFlashLight() {
        flashOn = !flashOn;
    }

    public void setHardVideoFilter(BaseHardVideoFilter filter) {
        hardVideoFilter = filter;
    }
}
