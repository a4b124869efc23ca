// Stand-in for FFmpegCommand's call.IFFmpegCallBack (com.coder.ffmpeg, the 1.1.x Java API): written from this
// project's calls. FFmpegCommand delivers every callback on the main thread.
package com.coder.ffmpeg.call;

public interface IFFmpegCallBack {

    void onStart();

    /** 进度 0..100 */
    void onProgress(int progress);

    void onComplete();

    void onError(Throwable throwable);

    /** FFmpegCommand.exit() 停止了命令 */
    void onCancel();
}
