/*
 * Draws video frames from a SurfaceTexture onto this GLSurfaceView, using a GLES 2 program that
 * samples an external OES texture. init hands the SurfaceTexture to the caller, and each
 * onFrameAvailable requests a render. onDrawFrame, on the GL thread, attaches the texture on first
 * use, latches the newest frame with updateTexImage and draws a quad that fills the view.
 * mSurfaceTexture is shared between the main thread and the GL thread, while mAttached, mTexture
 * and mProgram are touched only on the GL thread.
 */
package com.ly.videoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用 GLES 2 把视频画面（外部 OES 纹理上的 SurfaceTexture）画满本 View。
 * init() 在主线程立即建好 SurfaceTexture 交给 IVideoSurface，GL 线程准备好后再把它接到自己的纹理上，
 * 所以没有 GL 的环境（如 Robolectric）里播放器也照样拿到 SurfaceTexture，只是不画。
 */
public class GlVideoView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Positions pass through in clip space. Texture coordinates are multiplied by the
     * SurfaceTexture's transform matrix so frames are sampled with the producer's orientation and
     * crop.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * Reading a SurfaceTexture image needs samplerExternalOES and the GL_OES_EGL_image_external
     * extension; a plain sampler2D cannot sample it.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /** 全屏四边形：x, y, s, t */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * volatile because init writes it on the main thread and onDrawFrame reads it on the GL
     * thread.
     */
    private volatile SurfaceTexture mSurfaceTexture;
    /**
     * Tells whether mSurfaceTexture is attached to mTexture in the current EGL context;
     * onSurfaceCreated resets it because a new context brings a new texture.
     */
    private boolean mAttached;
    private int mTexture;
    private int mProgram;
    /**
     * 4x4 column-major matrix that getTransformMatrix refills every frame.
     */
    private final float[] mTexMatrix = new float[16];
    /**
     * glVertexAttribPointer needs a direct, native-order buffer: 16 floats (4 vertices × x, y, s,
     * t), that is 64 bytes.
     */
    private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, which starts the GL thread with that context version.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Redraws happen only on requestRender: once after init and then once per new video frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * 创建视频流的 SurfaceTexture 并回调 onCreated（在调用线程，即主线程）
     */
    public void init(IVideoSurface videoSurface) {
        // The real GL texture is attached later, on the GL thread, in onDrawFrame.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        // The listener is set before the texture is handed out, so the first frame the player
        // produces already triggers a render.
        surfaceTexture.setOnFrameAvailableListener(this);
        // Stored before onCreated so that a render triggered from that callback already sees it.
        mSurfaceTexture = surfaceTexture;
        videoSurface.onCreated(surfaceTexture);
        // Starts a first draw so the attach step in onDrawFrame runs without waiting for a video
        // frame.
        requestRender();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May arrive on any thread; requestRender is allowed from any thread and only wakes the GL
        // thread.
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs each time the EGL context is created, including after it is lost, because GL
        // objects from an old context do not carry over.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
        // External textures allow only NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // A new context means the SurfaceTexture must be attached again to the new mTexture on the
        // next draw.
        mAttached = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole view, so the video is stretched to fill it whatever its
        // aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing first means the view shows black until a SurfaceTexture exists.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Reads the volatile field once so the whole frame works on the same instance.
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        if (surfaceTexture == null) return;
        if (!mAttached) {
            // init() 在主线程建的 SurfaceTexture 还没有 GL 上下文：先分离，再接到本线程的纹理上
            surfaceTexture.detachFromGLContext();
            surfaceTexture.attachToGLContext(mTexture);
            mAttached = true;
        }
        // Latches the newest frame into mTexture. This must run on the thread whose context the
        // texture is attached to.
        surfaceTexture.updateTexImage();
        // The matrix belongs to the frame just latched, so it is read after updateTexImage.
        surfaceTexture.getTransformMatrix(mTexMatrix);

        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        // The stride is 16 bytes (4 floats per vertex). Offset 0 reads x, y and offset 2 reads s,
        // t from the same buffer. The pointer starts at the buffer's current position, so it is
        // set before each call.
        mQuad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        // Texture unit 0 matches the value 0 given to the sTexture sampler below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
        // The strip order (-1,-1), (1,-1), (-1,1), (1,1) covers the whole view with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Creates and compiles a shader of the given type and returns its GL name for attaching to the
     * program.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
