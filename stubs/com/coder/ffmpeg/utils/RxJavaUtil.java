// Stand-in for the RxJavaUtil that this project imports from com.coder.ffmpeg.utils: written from this project's
// calls (CutTimeActivity's thumbnail poll), on RxJava 2 and RxAndroid.
package com.coder.ffmpeg.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxJavaUtil {

    public interface OnRxLoopListener {
        /** 返回 false 时结束轮询 */
        Boolean takeWhile() throws Exception;

        void onExecute();

        void onError(Throwable e);

        void onFinish();
    }

    /**
     * 每 periodMs 在主线程执行一次 onExecute，第一次在 loop() 返回之后；takeWhile 为 false 时结束并回调 onFinish。
     */
    public static Disposable loop(long periodMs, final OnRxLoopListener listener) {
        return Observable.interval(periodMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .takeWhile(tick -> listener.takeWhile())
                .subscribe(tick -> listener.onExecute(), listener::onError, listener::onFinish);
    }
}
